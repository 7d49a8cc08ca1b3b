/*
 * Robolectric tests for the redeem-code screens against the server from TestServer.fresh(), logged
 * in with the token written in setUp. They check that the menu opens the add and renewal screens,
 * that adding refuses empty and used codes before a fresh code creates a fourth instance, and that
 * renewal needs a chosen phone and then moves that phone's expiry by the code's days.
 */
package com.talbera.transaction

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talbera.TestServer
import com.talbera.device.activity.MainActivity
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.stub.CloudServer
import com.talbera.tap
import com.talbera.transaction.activity.RedeemCodeActivity
import com.talbera.transaction.activity.RedeemCodeAddActivity
import com.talbera.transaction.activity.RedeemCodeRenewalActivity
import com.talbera.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RedeemCodeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: CloudServer

    @Before
    fun setUp() {
        server = TestServer.fresh()
        MMKVUtil.encode("token", "stub-token-10001")
    }

    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    private fun instances() = server.data().getAsJsonArray("instances").map { it.asJsonObject }

    /**
     * The code field is set through the TextView type, and the confirm button sends it.
     */
    private fun confirm(activity: Activity, code: String) {
        activity.findViewById<TextView>(R.id.edit_code).text = code
        tap(activity.findViewById(R.id.confirmed))
    }

    /**
     * Server answers arrive asynchronously, so this waits until more than before toasts have been
     * shown; before is how many the test has seen so far.
     */
    private fun toastAfter(before: Int): String {
        waitUntil { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun menuRowsOpenAddAndRenewal() {
        val activity = open(RedeemCodeActivity::class.java)
        assertEquals("购买云手机", activity.findViewById<TextView>(R.id.tv_title_purchase).text)
        assertEquals("云手机续费", activity.findViewById<TextView>(R.id.tv_title_renew).text)
        tap(activity.findViewById(R.id.rl_exchange_add))
        assertEquals(RedeemCodeAddActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tap(activity.findViewById(R.id.rl_exchange_renewal))
        assertEquals(RedeemCodeRenewalActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun addRedeemsNewPhoneAndRefusesEmptyOrUsedCodes() {
        val activity = open(RedeemCodeAddActivity::class.java)
        assertEquals("请输入兑换码", activity.findViewById<TextView>(R.id.edit_code).hint)
        assertTrue(activity.findViewById<TextView>(R.id.tv_instruction_rule).text.contains("请通过云手机官方渠道获取兑换码"))

        confirm(activity, "")
        assertEquals("兑换码不能为空", ShadowToast.getTextOfLatestToast())
        // The empty code is refused with a toast on the spot, before any add request, so that
        // toast is the first one counted.
        assertEquals(0, server.requestCount("/cpCgw/sub/redeem/add"))

        confirm(activity, "NEW-30-0002")
        // NEW-30-0002 is already used in the data, so the server answers its used-code error and
        // the screen shows that message.
        assertEquals("兑换码已被使用", toastAfter(1))

        confirm(activity, "NEW-30-0001")
        assertEquals("添加成功", toastAfter(2))
        // The server appends the new instance with an id one above the highest existing one;
        // MainActivity is started with that id as EXTRA_INSTANCE_ID and this screen finishes.
        assertEquals(4, instances().size)
        assertTrue(activity.isFinishing)
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(instances().last()["instanceId"].asLong, main.getLongExtra(MainActivity.EXTRA_INSTANCE_ID, 0))
    }

    @Test
    fun renewalPicksPhoneFromServerAndAddsDays() {
        val activity = open(RedeemCodeRenewalActivity::class.java)
        confirm(activity, "REN-7-0001")
        // Confirming before a phone is chosen gives a toast, which is the first one counted.
        assertEquals("请选择云手机", ShadowToast.getTextOfLatestToast())

        tap(activity.findViewById(R.id.cphone_list))
        // The picker list fills from the server, so the test waits for all three items, then lays
        // the list out by hand before tapping the third row.
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter!!.itemCount == 3 }
        list.measure(0, 0)
        list.layout(0, 0, 600, 1000)
        tap(list.getChildAt(2))
        assertEquals("游戏机", activity.findViewById<TextView>(R.id.tv_ins_name).text)

        val expireBefore = instances()[2]["expireTime"].asLong
        confirm(activity, "REN-7-0001")
        assertEquals("续费成功", toastAfter(1))
        // The server adds days times one day to the later of expireTime and now; this phone has
        // not expired, so the difference is exactly 7 days, 604,800,000 ms.
        assertEquals(7L * 24 * 3600 * 1000, instances()[2]["expireTime"].asLong - expireBefore)
        assertEquals(1003L, shadowOf(activity).nextStartedActivity.getLongExtra(MainActivity.EXTRA_INSTANCE_ID, 0))
    }
}
