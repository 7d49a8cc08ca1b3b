/*
 * Hosts the device page fragment and relays requests to select an instance. An instance id in a
 * launch or new intent is held as pending and marks the device list for refresh. When the fragment
 * reports the list loaded, the id is posted once on the call_selected_device key. Resume and pause
 * post true and false on the purpose_screenshots_on_off key.
 */
package com.talbera.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talbera.basic.listener.MainPageListener
import com.talbera.bizlibrary.uibase.activity.BaseActivity2
import com.talbera.bizlibrary.utils.GlobalUtil
import com.talbera.bizlibrary.utils.LiveDataBus
import com.talbera.device.R
import com.talbera.device.fragment.DeviceFragment

/**
 * 主页面：承载设备页
 */
class MainActivity : BaseActivity2(), MainPageListener {

    /** 设备页拿到实例后要选中的实例 */
    private var pendingInstanceId: Long? = null

    override fun initMainLayout(): View = layoutInflater.inflate(R.layout.device_activity_main, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment under its tag, so it is
        // reused rather than added twice. commitNow attaches a new fragment before the callback is
        // set.
        val fragment = supportFragmentManager.findFragmentByTag(TAG_DEVICE) as? DeviceFragment
            ?: DeviceFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.fl_main_content, it, TAG_DEVICE).commitNow()
            }
        // Set on every creation, so a restored fragment calls back into this activity rather than
        // into an earlier one.
        fragment.setMainCallback(this)
        takeInstanceId(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        takeInstanceId(intent)
    }

    private fun takeInstanceId(intent: Intent) {
        // 0 is the default when the extra is absent, so only a nonzero id counts. A later intent
        // with an id replaces an earlier pending one.
        val instanceId = intent.getLongExtra(EXTRA_INSTANCE_ID, 0)
        if (instanceId != 0L) {
            pendingInstanceId = instanceId
            // InstancePresenter reads this flag on resume to reload the list.
            GlobalUtil.needRefreshDevice = true
        }
    }

    override fun onDeviceListLoaded() {
        pendingInstanceId?.let {
            // Cleared before posting, so each id is delivered at most once even if the list loads
            // again.
            pendingInstanceId = null
            LiveDataBus.get().with("call_selected_device").value = it
        }
    }

    override fun onResume() {
        super.onResume()
        LiveDataBus.get().with("purpose_screenshots_on_off").value = true
    }

    override fun onPause() {
        // Setting value directly must happen on the main thread, which is where lifecycle
        // callbacks run.
        LiveDataBus.get().with("purpose_screenshots_on_off").value = false
        super.onPause()
    }

    companion object {
        const val EXTRA_INSTANCE_ID = "instance_id"
        private const val TAG_DEVICE = "DeviceFragment"
    }
}
