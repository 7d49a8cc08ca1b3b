/*
 * Picks the list icon for an instance: productType 2 gets the vip icon, and a null bean or any
 * other type gets the normal one.
 */
package com.talbera.basic.helper

import com.talbera.basic.R
import com.talbera.basic.bean.InstanceBean

object InsHelper {
    /**
     * 实例种类的图标
     */
    @JvmStatic
    fun getGroupInsIcon(bean: InstanceBean?): Int {
        return if (bean?.productType == 2) R.mipmap.basic_ic_ins_vip else R.mipmap.basic_ic_ins_normal
    }
}
