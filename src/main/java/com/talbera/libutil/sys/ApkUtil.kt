/*
 * Asks the package manager for the package's info: if it is found, the result is true;
 * NameNotFoundException or a null context gives false.
 */
package com.talbera.libutil.sys

import android.content.Context
import android.content.pm.PackageManager

object ApkUtil {
    /**
     * 是否安装了该包名的应用
     */
    @JvmStatic
    fun isApkInstalled(context: Context?, packageName: String): Boolean {
        return try {
            context?.packageManager?.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
