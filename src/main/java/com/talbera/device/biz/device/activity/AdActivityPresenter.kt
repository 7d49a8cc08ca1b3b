/*
 * Rotates activity adverts in the host fragment's entrance view. getAdActivityData replaces the
 * advert list from the server, shows the first advert and starts the timer. The timer runnable
 * advances the index, shows that advert and restarts itself. All list and index changes happen on
 * the main thread, so a rotation never interleaves with a reload.
 */
package com.talbera.device.biz.device.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.view.SimpleDraweeView
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.AdvertBean
import com.talbera.basic.datasource.AdDataSource
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.device.fragment.DeviceFragment
import com.talbera.other.activity.WebActivity
import kotlinx.coroutines.launch

/**
 * 设备页的活动入口：有活动时显示，定时轮换到下一个
 */
class AdActivityPresenter : BaseFragBizPresenter<DeviceFragment>() {
    private val adverts = ArrayList<AdvertBean>()
    private var index = 0
    private val handler = Handler(Looper.getMainLooper())
    private val next = Runnable {
        // Cyclic step: with three adverts, index 2 wraps to 0. resetTimer posts this runnable only
        // while more than one advert is held.
        index = (index + 1) % adverts.size
        showAdvert()
        resetTimer()
    }

    fun getAdActivityData() {
        // Runs in the host's lifecycleScope, so the request is cancelled along with the host.
        mHostFragment.lifecycleScope.launch {
            val result = BasicApiManager.request { AdDataSource().getAdvertList(POSITION) }
            adverts.clear()
            // A null list from the server counts as empty, which hides the entrance and stops
            // rotation.
            adverts.addAll(result.data.orEmpty())
            index = 0
            showAdvert()
            resetTimer()
        }
    }

    private fun showAdvert() {
        val entrance = mHostFragment.ivActivityEntrance
        val advert = adverts.getOrNull(index)
        // An out-of-range index, including one into an empty list, hides the entrance.
        entrance.visibility = if (advert == null) View.GONE else View.VISIBLE
        if (advert != null) {
            (entrance as? SimpleDraweeView)?.setImageURI(advert.imgUrl)
            entrance.contentDescription = advert.title
        }
    }

    fun clickAdActivity() {
        // Opens the link of the advert now shown. Does nothing when there is no advert or it has
        // no link.
        adverts.getOrNull(index)?.linkUrl?.let { WebActivity.start(mHostFragment.requireActivity(), it) }
    }

    /**
     * 重新开始轮换计时
     */
    fun resetTimer() {
        // Removing first keeps at most one pending rotation, so repeated calls restart the
        // five-second wait rather than stacking timers.
        handler.removeCallbacks(next)
        // With zero or one advert nothing rotates, and the entrance stays on what showAdvert set.
        if (adverts.size > 1) {
            handler.postDelayed(next, ROTATE_INTERVAL)
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(next)
    }

    companion object {
        const val POSITION = "device_page"
        private const val ROTATE_INTERVAL = 5_000L
    }
}
