/*
 * Robolectric tests for the settings switch screen opened through openSettings with a page key.
 * They check which of the four check boxes is ticked, the value a tap stores in MMKV, and for
 * screenshot clarity the result the activity returns and the tick shown on reopening.
 */
package com.talbera.other

import android.app.Activity
import android.view.View
import com.talbera.basic.helper.SettingUtil
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.openSettings
import com.talbera.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsSwitchActivityTest {

    /**
     * States of the four check boxes in row order, so a list shows exactly which row is ticked.
     */
    private fun checks(a: Activity) = listOf(R.id.cb_switch1, R.id.cb_switch2, R.id.cb_switch3, R.id.cb_switch4)
        .map { a.findViewById<android.widget.CheckBox>(it).isChecked }

    @Test
    fun screenshotClarityRowIsStoredAndCheckedOnReopenSettings() {
        val activity = openSettings("screenshots_articulation")
        assertEquals(listOf(true, false, false, false), checks(activity))
        // Tapping the third row stores 2, so the stored index counts rows from zero; the activity
        // returns RESULT_OK with the page key and that index.
        tap(activity.findViewById(R.id.ll_switch3))
        assertEquals(listOf(false, false, true, false), checks(activity))
        assertEquals(2, MMKVUtil.decodeInt("screenshot_definition_config"))
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("screenshots_articulation", result.getStringExtra("from"))
        assertEquals(2, result.getIntExtra("index", -1))
        // A freshly opened screen ticks the stored row.
        assertEquals(listOf(false, false, true, false), checks(openSettings("screenshots_articulation")))
    }

    @Test
    fun screenAdaptationRowsFollowTheScreen() {
        // Under the test's default qualifiers the screen adapter is unsupported and the third row
        // is hidden.
        var activity = openSettings("screen_adaptation")
        assertFalse(SettingUtil.isSupportScreenAdapter())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_switch3).visibility)
        tap(activity.findViewById(R.id.ll_switch2))
        assertEquals("screen_adapter_none", MMKVUtil.decodeString("dev_screen_adapter"))

        // On a 360x800dp screen the adapter is supported; the same second row then stores a
        // different value, so the row-to-value mapping depends on the screen.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp")
        activity = openSettings("screen_adaptation")
        assertTrue(SettingUtil.isSupportScreenAdapter())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_switch3).visibility)
        assertEquals(listOf(false, false, true, false), checks(activity))
        tap(activity.findViewById(R.id.ll_switch2))
        assertEquals("screen_adapter_function", MMKVUtil.decodeString("dev_screen_adapter"))
    }
}
