/*
 * Base activity that places each subclass's main view inside a shared layout, makes the status bar
 * transparent, and keeps itself registered in ActivityBackStackManager while it lives. onCreate
 * injects router fields, inflates the base binding, sets up the status bar, adds the view from
 * initMainLayout to the content container and then registers; onDestroy unregisters. startLoad and
 * endLoad share loadingDialog and isShowLoading under a lock on the activity, so only one loading
 * dialog shows until endLoad clears it.
 */
package com.talbera.bizlibrary.uibase.activity

import android.graphics.Color
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.talbera.bizlibrary.R
import com.talbera.bizlibrary.databinding.BaseActivityBinding
import com.talbera.bizlibrary.manager.ActivityBackStackManager
import com.talbera.bizlibrary.uibase.dialog.LoadingDialog
import com.talbera.bizlibrary.utils.BaseActivityReflectUtil
import com.talbera.bizlibrary.widget.UIUtils
import com.talbera.libutil.commonutil.Clog
import com.therouter.TheRouter

abstract class BaseActivity2 : AppCompatActivity() {
    /**
     * Assigned in onCreate; because it is lateinit, any read before that throws.
     */
    private lateinit var baseViewBinding: BaseActivityBinding
    /**
     * Non-null only between a startLoad that shows a dialog and the next endLoad.
     */
    protected var loadingDialog : LoadingDialog?= null
    /**
     * Written only inside synchronized blocks; it stops a second dialog from stacking on the
     * first.
     */
    @Volatile
    private var isShowLoading: Boolean = false

    /**
     *  创建主界面View
     */
    abstract fun initMainLayout(): View

    /**
     * 设置透明状态栏
     */
    private fun setupStatusBar() {
        val currentApiVersion = VERSION.SDK_INT
        // On Lollipop and later, content is laid out under the status bar, and the bar is painted
        // with base_play_mask.
        if (currentApiVersion >= VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.base_play_mask)
            // From Marshmallow on, the colour is replaced with transparent and the
            // light-status-bar flag requests dark icons.
            if (currentApiVersion >= VERSION_CODES.M) {
                window.statusBarColor = Color.TRANSPARENT
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    /**
     * With no dialog showing, the safe call skips dismiss and only resets the state, so repeated
     * calls have no further effect.
     */
    open fun endLoad() {
        Clog.d("select_all", "endLoad")
        synchronized(this){
            loadingDialog?.dismiss()
            loadingDialog = null
            isShowLoading = false
        }
    }

    override fun onBackPressed() {
        // The first back press only hides an open soft keyboard; the activity finishes only when
        // the keyboard is already hidden.
        if (UIUtils.isSoftShowing(this)) {
            UIUtils.hideActivitySoftInput(this)//关闭键盘
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is built, so injected fields are set by the time initMainLayout
        // is called.
        TheRouter.inject(this)
        baseViewBinding = BaseActivityBinding.inflate(layoutInflater)
        setContentView(baseViewBinding.root)
        setupStatusBar()
        // The subclass view goes inside the base layout's layoutContent container, not directly
        // into the window.
        baseViewBinding.layoutContent.addView(initMainLayout())
        Clog.d("currentActivity", this::class.java.simpleName + " is onCreate")
        // Paired with unRegister in onDestroy.
        ActivityBackStackManager.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityBackStackManager.getInstance().unRegister(this)
    }

    override fun onResume() {
        super.onResume()
        // Skips the reflection-based buried call when the activity is already destroyed.
        if (isDestroyed) {
            return
        }
        BaseActivityReflectUtil.reflectBuried(this)
    }

    open fun startLoad() {
        Clog.d("select_all", "startLoad")
        synchronized(this) {
            // A call made while a dialog is already showing returns without creating another, so a
            // single endLoad clears it.
            if (isShowLoading) {
                return
            }
            loadingDialog = LoadingDialog()
            loadingDialog?.show(supportFragmentManager)
            isShowLoading = true
        }
    }

    open fun startLoad(hint: String?) {
        synchronized(this){
            if (isShowLoading){
                return
            }
            loadingDialog = LoadingDialog()
            // The hint must be non-null here because of the !! assertion; otherwise this matches
            // startLoad().
            loadingDialog?.setLoadingHint(hint!!)
            loadingDialog?.show(supportFragmentManager)
            isShowLoading = true
        }
    }
}
