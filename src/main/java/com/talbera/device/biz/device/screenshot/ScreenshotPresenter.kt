/*
 * Polls instance screenshots on the main looper while switched on. Each run requests screenshots
 * for every instance in the host's list, writes the returned URLs into those instance objects and
 * asks the host to redraw. It then schedules itself again after INTERVAL. doScreenshotsOnOff
 * starts or stops the loop, and onDestroy stops it.
 */
package com.talbera.device.biz.device.screenshot

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.helper.SettingUtil
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.device.fragment.DeviceFragment
import kotlinx.coroutines.launch

/**
 * 实例截图：打开后按固定间隔重新获取每个实例的截图
 */
class ScreenshotPresenter : BaseFragBizPresenter<DeviceFragment>() {
    private val handler = Handler(Looper.getMainLooper())
    private val refresh = object : Runnable {
        override fun run() {
            fetchScreenshots()
            // Reposts itself, so the loop repeats every 10 seconds until its callbacks are
            // removed. An empty list skips the fetch but not the repost.
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun doScreenshotsOnOff(onOff: Boolean) {
        // Clearing first keeps a single loop even if it is switched on twice. Switching on fetches
        // at once rather than after a delay.
        handler.removeCallbacks(refresh)
        if (onOff) {
            handler.post(refresh)
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(refresh)
    }

    private fun fetchScreenshots() {
        // toList copies the list but not its elements, so this run ignores later list changes
        // while screenshotUrl writes still reach the shown instances.
        val instances = mHostFragment.mInstanceList.toList()
        if (instances.isEmpty()) {
            return
        }
        // Example: instances 12 and 34 give the id string 12,34.
        val ids = instances.joinToString(",") { it.instanceId.toString() }
        mHostFragment.lifecycleScope.launch {
            val result = BasicApiManager.request { getScreenshots(ids, SettingUtil.getPreviewQualityGrade()) }
            // URLs are applied even when the result reports failure, but only success triggers a
            // redraw. Shots for ids missing from the snapshot are ignored.
            result.data?.forEach { shot ->
                instances.firstOrNull { it.instanceId == shot.instanceId }?.screenshotUrl = shot.url
            }
            if (result.isSuccess()) {
                mHostFragment.onPagerDataUpdated()
            }
        }
    }

    companion object {
        const val INTERVAL = 10_000L
    }
}
