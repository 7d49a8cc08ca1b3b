/*
 * Robolectric tests that drive MainActivity's device page against the CloudServer returned by
 * TestServer.fresh(), which each test gets anew in setUp along with a cleared DeviceManager
 * current instance. open() stores a token in MMKV when logging in, builds the activity, then
 * blocks in loaded() until the server has counted enough instance-list requests and no
 * LoadingDialog fragment remains. Tests act through taps, dialog buttons and LiveDataBus posts,
 * then check the rendered rows and the server's live JSON through data() and requestCount().
 * tearDown destroys the controller that open() last assigned, so a test that never calls open()
 * fails there on the uninitialized lateinit.
 */
package com.talbera.device

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.talbera.TestServer
import com.talbera.basic.global.GlobalJumpUtil
import com.talbera.basic.global.HttpConfig
import com.talbera.bizlibrary.uibase.dialog.LoadingDialog
import com.talbera.bizlibrary.utils.LiveDataBus
import com.talbera.device.activity.MainActivity
import com.talbera.device.dialog.RenewalDialog
import com.talbera.idleMain
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.openSettings
import com.talbera.other.activity.WebActivity
import com.talbera.stub.CloudServer
import com.talbera.tap
import com.talbera.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import java.io.File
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
        // DeviceManager is reached through a static getInstance(), so its current instance
        // outlives a single activity; clearing it keeps a selection made by an earlier test from
        // being set when the next page starts.
        server = TestServer.fresh()
        DeviceManager.getInstance().currentInstance = null
    }

    /**
     * With loggedIn false both the token write and the wait are skipped: a logged-out page sends
     * no list request (pageFollowsLoginAndServer asserts zero), so loaded(1) could not be
     * satisfied.
     */
    private fun open(loggedIn: Boolean = true, intent: Intent = Intent(app, MainActivity::class.java)) {
        if (loggedIn) {
            // The server answers 401 to any /cpCgw/sub/ path whose token header differs from
            // user.token in its data, so this value has to match that entry for the list to load.
            MMKVUtil.encode("token", "stub-token-10001")
        }
        // Robolectric's setup() runs create, start, postCreate, resume and visible, so the page
        // has already started its first load when get() returns.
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

    /**
     * The count is cumulative within a test, since the server only adds to it: 1 after open, 2
     * after the next refresh or filter choice, 3 after another. Requiring no attached
     * LoadingDialog as well means assertions run after the loading indicator has been removed.
     */
    private fun loaded(listRequests: Int) = waitUntil {
        server.requestCount(LIST) >= listRequests && activity.supportFragmentManager.fragments.none { it is LoadingDialog }
    }

    private fun view(id: Int): View = activity.findViewById(id)

    /**
     * Idles the main looper for 50 ms so posted adapter updates and layout run first. Only
     * attached children are returned, so rows laid out off screen are not in the list.
     */
    private fun rows(): List<View> {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val list = view(R.id.rv_pad_list) as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names() = rows().map { it.findViewById<TextView>(R.id.tv_ins_name).text.toString() }

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    /**
     * nextStartedActivity removes the start from the application's queue, so each call reads a
     * different started activity.
     */
    private fun startedUrl() = shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL)

    @Test
    fun pageFollowsLoginAndServer() {
        open(loggedIn = false)
        assertEquals(emptyList<String>(), names())
        assertEquals("登录后查看云手机", text(R.id.tv_pad_empty))
        tap(view(R.id.iv_device_refresh))
        tap(view(R.id.tv_device_filtrate))
        // Neither the refresh nor the filter tap reached either endpoint while logged out, and the
        // filter dialog was not opened.
        assertEquals(0, server.requestCount(LIST) + server.requestCount(COUNT))
        assertNull(ShadowDialog.getLatestDialog())

        // No new activity is built here; only the token is stored before the refresh tap, and that
        // tap alone loads the list.
        MMKVUtil.encode("token", "stub-token-10001")
        tap(view(R.id.iv_device_refresh))
        loaded(1)
        assertEquals(listOf("云手机1", "云手机2", "游戏机"), names())
        // The filter label carries the count of all three instances in the server data.
        assertEquals("全部(3)", text(R.id.tv_device_filtrate))

        // data() returns the very object the endpoints read, so this rename shows up in the next
        // list response.
        server.data().getAsJsonArray("instances")[0].asJsonObject.addProperty("tagName", "办公机")
        tap(view(R.id.iv_device_refresh))
        loaded(2)
        assertEquals(listOf("办公机", "云手机2", "游戏机"), names())
    }

    /**
     * performItemClick with a null view still fires the dialog list's item-click listener, as a
     * real tap on that row would.
     */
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
        // Choosing a filter sends a second list request, hence loaded(2); position 2 leads to a
        // group holding only 游戏机.
        loaded(2)
        assertEquals(listOf("游戏机"), names())
        assertEquals("游戏(1)", text(R.id.tv_device_filtrate))
        assertEquals(View.VISIBLE, view(R.id.iv_filtrate_status_tip).visibility)

        // Position 0 returns to all groups, which also hides the filter tip.
        chooseFilter(0)
        loaded(3)
        assertEquals(listOf("云手机1", "云手机2", "游戏机"), names())
        assertEquals(View.GONE, view(R.id.iv_filtrate_status_tip).visibility)
    }

    @Test
    fun instancePageSelectsScrollsToTopAndLogsOut() {
        // A 400dp-tall screen cannot show all rows, so seeing the third instance selected needs a
        // scrolled list, which the first-visible-position check relies on.
        RuntimeEnvironment.setQualifiers("w360dp-h400dp")
        // The launch intent is taken from the application's started-activity queue and reused to
        // build the activity under test, so the page opens with instance 1003 requested.
        GlobalJumpUtil.launchMainInstancePage(openSettings(), 1003)
        open(intent = shadowOf(app).nextStartedActivity)
        val layout = (view(R.id.rv_pad_list) as RecyclerView).layoutManager as LinearLayoutManager
        val selected = rows().single { it.isSelected }
        assertEquals("游戏机", selected.findViewById<TextView>(R.id.tv_ins_name).text)
        assertEquals(1003L, DeviceManager.getInstance().currentInstance!!.instanceId)
        assertTrue(layout.findFirstVisibleItemPosition() > 0)

        // The page observes this LiveDataBus key; rows() idles the looper so the scroll back is
        // applied before the position is read.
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
        // The guide page is started after an asynchronous step, so the test waits for a queued
        // start before reading it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(server.baseUrl() + "h5/guide", startedUrl())

        // An empty adverts object makes the advert endpoint find no array for any position, and
        // orEmpty turns that null into an empty list, so after the refresh the entrance is hidden.
        server.data().add("adverts", JsonObject())
        tap(view(R.id.iv_device_refresh))
        loaded(2)
        waitUntil { view(R.id.iv_activity_entrance).visibility == View.GONE }
    }

    @Test
    fun screenshotsRefreshOnlyWhileOn() {
        open()
        val before = server.requestCount(SHOT)
        // Advances 10 s of looper time so a screenshot request is made; the wait then also needs
        // the loading dialog gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil { server.requestCount(SHOT) > before && activity.supportFragmentManager.fragments.none { it is LoadingDialog } }

        // The real-time sleeps let requests already in flight reach the server thread before the
        // count is sampled; 30 s of looper time after that must add none.
        LiveDataBus.get().with("purpose_screenshots_on_off").value = false
        Thread.sleep(200)
        idleMain()
        val off = server.requestCount(SHOT)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(200)
        assertEquals(off, server.requestCount(SHOT))
    }

    private fun selectFirst() {
        open()
        // The first row is instance 1001, which onServer() reads by default and the renewal URL
        // below carries.
        tap(rows()[0])
    }

    /**
     * Returns the live server object rather than a copy, so repeated calls inside waitUntil see
     * later endpoint changes; first() throws if the id is missing.
     */
    private fun onServer(id: Long = 1001) =
        server.data().getAsJsonArray("instances").map { it.asJsonObject }.first { it["instanceId"].asLong == id }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun answer(button: Int) {
        dialog().getButton(button).performClick()
        idleMain()
    }

    /**
     * Depth-first search of the view tree for the first EditText; null when there is none, which
     * the callers' !! turns into a failure.
     */
    private fun findEdit(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }

    @Test
    fun confirmedActionsChangeTheInstanceOnServer() {
        selectFirst()
        for ((row, field) in listOf(R.id.rl_item_side_restart to "restartTimes", R.id.rl_item_side_new_info to "deviceInfo",
            R.id.rl_item_side_factory_reset to "resetTimes")) {
            // Compared as strings so a missing counter (null) differs from a first value of 1;
            // deviceInfo gets a new random number on each request.
            val before = onServer()[field]?.toString()
            tap(view(row))
            // Cancelling first: the final request count of 3, one per action, shows the cancelled
            // dialogs sent nothing.
            answer(DialogInterface.BUTTON_NEGATIVE)
            tap(view(row))
            answer(DialogInterface.BUTTON_POSITIVE)
            waitUntil { onServer()[field]?.toString() != before }
        }
        // The factory reset is the last action in the loop, so its success toast is the one
        // awaited.
        waitUntil { ShadowToast.getTextOfLatestToast() == "恢复出厂设置成功" }
        assertEquals(1, onServer()["restartTimes"].asInt)
        assertEquals(3, server.requestCount("/cpCgw/sub/instance/restart") + server.requestCount("/cpCgw/sub/instance/newInfo") +
            server.requestCount("/cpCgw/sub/instance/reset"))
    }

    @Test
    fun renameRefusesEmptyAndMoveChangesGroup() {
        selectFirst()
        tap(view(R.id.rl_item_side_rename_mode))
        // A single space counts as an empty name and is refused with a toast.
        findEdit(dialog().window!!.decorView)!!.setText(" ")
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())

        tap(view(R.id.rl_item_side_rename_mode))
        findEdit(dialog().window!!.decorView)!!.setText("工作机")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { names().firstOrNull() == "工作机" }
        assertEquals("工作机", onServer()["tagName"].asString)

        tap(view(R.id.rl_item_side_group))
        // Item 1 of the group dialog moves the instance into groupId 2 on the server.
        dialog().listView.performItemClick(null, 1, 1)
        waitUntil { onServer()["groupId"].asLong == 2L }
    }

    @Test
    fun payIntegralAndRenewOpenTheirPages() {
        selectFirst()
        tap(view(R.id.cl_item_side_pay))
        // The purchase URL is built from HttpConfig.WEB_URL with no server call, so it is read at
        // once; the integral page comes later and from the server's base URL, so it is awaited.
        assertEquals(HttpConfig.WEB_URL + "purchase?channel=side_menu", startedUrl())
        tap(view(R.id.rl_item_side_integral))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(server.baseUrl() + "h5/integral", startedUrl())

        for ((row, page) in listOf(R.id.cl_renew to "renew", R.id.cl_upgrade to "upgrade")) {
            tap(view(R.id.rl_item_side_renew))
            // The renewal dialog is a child fragment of the fragment tagged DeviceFragment, so it
            // is looked up in that fragment's child manager; it is reopened for each page.
            val dialog = activity.supportFragmentManager.findFragmentByTag("DeviceFragment")!!
                .childFragmentManager.findFragmentByTag("RenewalDialog") as RenewalDialog
            assertEquals("续费/升级", dialog.requireView().findViewById<TextView>(R.id.tv_title).text)
            tap(dialog.requireView().findViewById(row))
            assertEquals(HttpConfig.WEB_URL + "$page?instanceIds=1001&source=renewal_dialog", startedUrl())
        }
    }

    @Test
    fun uploadSendsThePickedFileToTheInstance() {
        selectFirst()
        tap(view(R.id.rl_item_side_upload))
        // The upload row starts a GET_CONTENT picker for a result; receiveResult then hands back a
        // file Uri as if the user had picked it.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val file = File.createTempFile("notes", ".txt").apply { writeText("hello cloud") }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { onServer().getAsJsonArray("files")?.size() == 1 }
        val sent = onServer().getAsJsonArray("files")[0].asJsonObject
        assertEquals(file.name, sent["name"].asString)
        // "hello cloud" is 11 bytes in UTF-8, and the server counts the uploaded part's bytes.
        assertEquals(11, sent["size"].asInt)
    }

    @Test
    fun displayModeSwitchesAndIsKept() {
        open()
        tap(view(R.id.rl_item_side_display_mode))
        assertEquals(2, ((view(R.id.rv_pad_list) as RecyclerView).layoutManager as GridLayoutManager).spanCount)
        // Destroying here before open() means tearDown only destroys the second controller; the
        // two-column grid must survive the full recreation.
        controller.pause().stop().destroy()
        open()
        assertEquals(2, ((view(R.id.rv_pad_list) as RecyclerView).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun rowsOnlyToastWithoutInstance() {
        open()
        tap(view(R.id.rl_item_side_restart))
        assertEquals("请先选择云手机", ShadowToast.getTextOfLatestToast())
        // Only an AlertDialog would be a confirm prompt, so a null or other dialog passes.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        assertEquals(false, view(R.id.rl_item_side_restart).isEnabled)
    }

    /**
     * Paths as the server counts them in requestCount, keyed on the request URI path.
     */
    companion object {
        const val LIST = "/cpCgw/sub/instance/list"
        const val COUNT = "/cpCgw/sub/instance/count"
        const val SHOT = "/cpCgw/sub/instance/screenshot"
    }
}
