/*
 * Binds a service entry to a list row, showing its name and copy text. Tapping the copy label puts
 * the name on the clipboard, then opens the app with package com.tencent.mm when it is installed,
 * or else only shows a toast.
 */
package com.talbera.other.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import butterknife.BindView

import com.talbera.basic.SingletonHolder
import com.talbera.bizlibrary.uibase.adapter.AdapterItem
import com.talbera.libutil.listener.OnNotDoubleClickListener
import com.talbera.libutil.sys.ApkUtil
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.talbera.other.R
import com.talbera.other.R2
import com.talbera.other.bean.ServiceBean

class ServiceItem : AdapterItem<ServiceBean> {
    /**
     * Filled by ButterKnife from the R2 ids, which is why initItemViews does nothing.
     */
    @BindView(R2.id.tv_name)
    lateinit var tvName: AppCompatTextView

    @BindView(R2.id.tv_copy)
    lateinit var tvCopy: AppCompatTextView

    override fun getLayoutResId(): Int {
        return R.layout.other_item_service
    }

    override fun initItemViews(itemView: View?) {
    }

    override fun onSetViews() {
    }

    override fun onUpdateViews(model: ServiceBean?, position: Int) {
        // A null model leaves the row as it was last bound.
        val bean = model ?: return
        tvName.text = bean.name
        tvCopy.text = bean.copy
        tvCopy.setOnClickListener(object : OnNotDoubleClickListener() {
            override fun onNotDoubleClick(v: View?) {
                // Passes bean.name, the text shown in tvName, not the copy label's text.
                launchVx(bean.name)
            }
        })
    }

    /**
     * Copies first so the text is on the clipboard whether or not the app is present, then either
     * starts that app's launcher activity with a toast or shows a different toast alone.
     */
    fun launchVx(vxNumber: String) {
        val clipboard: ClipboardManager =
            SingletonHolder.APPLICATION.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mData: ClipData = ClipData.newPlainText("text", vxNumber)
        clipboard.setPrimaryClip(mData)
        if (ApkUtil.isApkInstalled(
                SingletonHolder.APPLICATION, "com.tencent.mm"
            )
        ) {
            ToastHelper.show("已经将微信号复制到剪贴板")
            val intent = Intent()
            val cmp = ComponentName(
                "com.tencent.mm", "com.tencent.mm.ui.LauncherUI"
            )
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // Needed because startActivity is called on the application context, which is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            SingletonHolder.APPLICATION.startActivity(intent)
        } else {
            ToastHelper.show("未安装微信客户端, 已经将微信号复制到剪贴板")
        }
    }
}
