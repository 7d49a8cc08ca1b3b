/*
 * Fragment base class that gets its ViewBinding from getViewBinding in onCreateView and drives
 * subclass hooks from the lifecycle. initView and initObserver run once the view exists, and
 * initData runs on every resume. The setActivityResult helpers pass a result to the host activity
 * only while it is alive. A loading dialog guarded by a lock on the fragment ensures only one is
 * shown until endLoad.
 */
package com.talbera.bizlibrary.uibase.fragment

import android.content.Intent
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.talbera.bizlibrary.uibase.dialog.LoadingDialog
import com.talbera.libutil.commonutil.Clog

/**
 * Description: 基于ViewBinding的Fragment基类
 */
abstract class BaseViewBindingFragment<T : ViewBinding> : Fragment() {
    /**
     * Assigned in onCreateView; because it is lateinit, any read before that throws.
     */
    open lateinit var mBinding: T
    /**
     * Set to true in onViewCreated before the init hooks run, and never reset in this class.
     */
    open var isViewInit: Boolean = false
    private var loadingDialog : LoadingDialog?= null
    @Volatile
    private var isShowLoading: Boolean = false

    /**
     * Called from onCreateView; the root of the returned binding becomes the fragment's view.
     */
    protected abstract fun getViewBinding(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Clog.d("AppLauncher", "onCreate：${this.javaClass.simpleName}")
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = getViewBinding()
        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so initData must tolerate repeated calls.
        initData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initView and initObserver so that both see it as true.
        isViewInit = true
        initView()
        initObserver()
        Clog.d("ProductFragment", "onViewCreated")
    }

    /**
     * 初始化View
     */
    abstract fun initView()
    /**
     * 初始化数据
     */
    abstract fun initData()
    /**
     * 初始化观察者
     */
    abstract fun initObserver()

    /**
     * Delegates with a null Intent.
     */
    protected open fun setActivityResult(resultCode: Int) {
        setActivityResult(resultCode, null)
    }

    protected open fun setActivityResult(resultCode: Int, intent: Intent?){
        val activity = activity
        // With no host activity, a finishing one, or a destroyed one, the result is dropped
        // silently.
        activity?: return
        if (activity.isFinishing) {
            return
        }
        // Activity.isDestroyed exists only from API 17, hence the version gate.
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed) {
                return
            }
        }
        activity.setResult(resultCode, intent)
    }

    open fun startLoad() {
        Clog.d("select_all", "startLoad")
        synchronized(this){
            // Returns without showing anything when a dialog is already up or the fragment has no
            // FragmentManager yet.
            if (isShowLoading || fragmentManager == null){
                return
            }
            loadingDialog = LoadingDialog()
            loadingDialog?.show(fragmentManager!!)
            isShowLoading = true
        }
    }

    open fun startLoad(hint: String?){
        synchronized(this){
            if (isShowLoading || fragmentManager == null){
                return
            }
            loadingDialog = LoadingDialog()
            // The hint must be non-null because of the !! assertion.
            loadingDialog?.setLoadingHint(hint!!)
            loadingDialog?.show(fragmentManager!!)
            isShowLoading = true
        }
    }

    open fun endLoad() {
        Clog.d("select_all", "endLoad")
        synchronized(this){
            // Clears the dialog and the flag together, so the next startLoad can show a fresh
            // dialog.
            loadingDialog?.dismiss()
            loadingDialog = null
            isShowLoading = false
        }
    }
}
