package com.talbera.device

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.talbera.TestServer
import com.talbera.basic.global.GlobalJumpUtil
import com.talbera.bizlibrary.uibase.dialog.LoadingDialog
import com.talbera.bizlibrary.utils.LiveDataBus
import com.talbera.device.activity.MainActivity
import com.talbera.idleMain
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.openSettings
import com.talbera.other.activity.WebActivity
import com.talbera.stub.CloudServer
import com.talbera.tap
import com.talbera.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class DevicePageTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: CloudServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server = TestServer.fresh()
    }

    private fun open(loggedIn: Boolean = true, intent: Intent = Intent(app, MainActivity::class.java)) {
        if (loggedIn) {
            MMKVUtil.encode("token", "stub-token-10001")
        }
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        if (loggedIn) {
            loaded(1)
        }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun loaded(listRequests: Int) = waitUntil {
        server.requestCount(LIST) >= listRequests && activity.supportFragmentManager.fragments.none { it is LoadingDialog }
    }

    private fun view(id: Int): View = activity.findViewById(id)

    private fun rows(): List<View> {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val list = view(R.id.rv_pad_list) as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names() = rows().map { it.findViewById<TextView>(R.id.tv_ins_name).text.toString() }

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun startedUrl() = shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL)

    @Test
    fun pageFollowsLoginAndServer() {
        open(loggedIn = false)
        assertEquals(emptyList<String>(), names())
        assertEquals("登录后查看云手机", text(R.id.tv_pad_empty))
        tap(view(R.id.iv_device_refresh))
        tap(view(R.id.tv_device_filtrate))
        assertEquals(0, server.requestCount(LIST) + server.requestCount(COUNT))
        assertNull(ShadowDialog.getLatestDialog())

        MMKVUtil.encode("token", "stub-token-10001")
        tap(view(R.id.iv_device_refresh))
        loaded(1)
        assertEquals(listOf("云手机1", "云手机2", "游戏机"), names())
        assertEquals("全部(3)", text(R.id.tv_device_filtrate))

        server.data().getAsJsonArray("instances")[0].asJsonObject.addProperty("tagName", "办公机")
        tap(view(R.id.iv_device_refresh))
        loaded(2)
        assertEquals(listOf("办公机", "云手机2", "游戏机"), names())
    }

    private fun chooseFilter(position: Int) {
        tap(view(R.id.tv_device_filtrate))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, position, position.toLong())
        idleMain()
    }

    @Test
    fun filterDialogChoosesGroup() {
        open()
        chooseFilter(2)
        loaded(2)
        assertEquals(listOf("游戏机"), names())
        assertEquals("游戏(1)", text(R.id.tv_device_filtrate))
        assertEquals(View.VISIBLE, view(R.id.iv_filtrate_status_tip).visibility)

        chooseFilter(0)
        loaded(3)
        assertEquals(listOf("云手机1", "云手机2", "游戏机"), names())
        assertEquals(View.GONE, view(R.id.iv_filtrate_status_tip).visibility)
    }

    @Test
    fun instancePageSelectsScrollsToTopAndLogsOut() {
        RuntimeEnvironment.setQualifiers("w360dp-h400dp")
        GlobalJumpUtil.launchMainInstancePage(openSettings(), 1003)
        open(intent = shadowOf(app).nextStartedActivity)
        val layout = (view(R.id.rv_pad_list) as RecyclerView).layoutManager as LinearLayoutManager
        val selected = rows().single { it.isSelected }
        assertEquals("游戏机", selected.findViewById<TextView>(R.id.tv_ins_name).text)
        assertEquals(1003L, DeviceManager.getInstance().currentInstance!!.instanceId)
        assertTrue(layout.findFirstVisibleItemPosition() > 0)

        LiveDataBus.get().with("purpose_to_top").value = true
        rows()
        assertEquals(0, layout.findFirstVisibleItemPosition())

        LiveDataBus.get().with("Logout").value = true
        assertEquals(emptyList<String>(), names())
        assertEquals("登录后查看云手机", text(R.id.tv_pad_empty))
    }

    @Test
    fun advertEntranceAndGuide() {
        open()
        assertEquals(View.VISIBLE, view(R.id.iv_activity_entrance).visibility)
        tap(view(R.id.iv_activity_entrance))
        assertEquals(server.baseUrl() + "h5/activity/1", startedUrl())

        tap(view(R.id.tv_newbie_guide))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(server.baseUrl() + "h5/guide", startedUrl())

        server.data().add("adverts", JsonObject())
        tap(view(R.id.iv_device_refresh))
        loaded(2)
        waitUntil { view(R.id.iv_activity_entrance).visibility == View.GONE }
    }

    @Test
    fun screenshotsRefreshOnlyWhileOn() {
        open()
        val before = server.requestCount(SHOT)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil { server.requestCount(SHOT) > before && activity.supportFragmentManager.fragments.none { it is LoadingDialog } }

        LiveDataBus.get().with("purpose_screenshots_on_off").value = false
        Thread.sleep(200)
        idleMain()
        val off = server.requestCount(SHOT)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(200)
        assertEquals(off, server.requestCount(SHOT))
    }

    companion object {
        const val LIST = "/cpCgw/sub/instance/list"
        const val COUNT = "/cpCgw/sub/instance/count"
        const val SHOT = "/cpCgw/sub/instance/screenshot"
    }
}
