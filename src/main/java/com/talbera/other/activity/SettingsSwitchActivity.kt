/*
 * Shows a single-choice list of up to four rows whose meaning depends on the "from" extra:
 * screenshot clarity or screen adaptation. onCreate reads that extra, then setupViews sets the
 * title and row texts, checks the row for the stored setting and wires each row to
 * onOptionSelected with its 0-based index. onOptionSelected writes the choice to MMKV under a key
 * chosen by the same source. It then re-checks the boxes through selectCheckBox and sets an OK
 * result carrying the source and index.
 */
package com.talbera.other.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.talbera.basic.helper.SettingUtil
import com.talbera.bizlibrary.uibase.activity.BaseTitleActivity
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.libutil.listener.OnNotDoubleClickListener
import com.talbera.other.R
import com.talbera.other.databinding.OtherActivitySettingsSwitchBinding

/**
 * @desc 按钮切换界面
 */
class SettingsSwitchActivity : BaseTitleActivity() {

    /**
     * Read by getContentLayout; as a lateinit it throws if read before onCreate assigns it.
     */
    private lateinit var viewBinding: OtherActivitySettingsSwitchBinding

    private var source: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inflated before super.onCreate so the binding already exists if the base class asks for
        // getContentLayout during its own onCreate.
        viewBinding = OtherActivitySettingsSwitchBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)

        // A missing extra becomes the text "null" through toString, which matches no source, so
        // setupViews configures no rows and onOptionSelected stores nothing.
        source = intent.getStringExtra("from").toString()
        setupViews()
    }

    override fun getContentLayout(): View {
        return viewBinding.root
    }

    /**
     * 设置界面
     */
    private fun setupViews() {
        val view = viewBinding
        val title: String
        // Sources other than these two leave row visibility and texts as the layout defines them;
        // the click listeners below are still attached.
        when (source) {
            "screenshots_articulation" -> {
                title = getString(R.string.other_settings_screenshots_articulation)
                setTitleBar(title)
                view.llSwitch1.visibility = View.VISIBLE
                view.llSwitch2.visibility = View.VISIBLE
                view.llSwitch3.visibility = View.VISIBLE
                view.llSwitch4.visibility = View.GONE
                view.tvItem1.text = getString(R.string.other_type_definition_default)
                view.tvItem2.text = getString(R.string.other_type_definition_ordinary)
                view.tvItem3.text = getString(R.string.other_type_definition_high)
                // The stored grade is used directly as a row index, so 0 to 2 check a visible row
                // and any value outside 0..3 leaves every box as it is.
                selectCheckBox(SettingUtil.getPreviewQualityGrade())
            }
            "screen_adaptation" -> {
                title = getString(R.string.other_settings_play_screen_adaptation)
                setTitleBar(title)

                // When supported there are three rows: full, replenish and close. Otherwise row 3
                // is hidden and close moves up to row 2, so index 1 means close in that layout.
                if (SettingUtil.isSupportScreenAdapter()) {
                    view.llSwitch3.visibility = View.VISIBLE
                    view.tvItem2.text = getString(R.string.other_type_screen_replenish)
                    view.tvItem3.text = getString(R.string.other_type_screen_close)
                } else {
                    view.llSwitch3.visibility = View.GONE
                    view.tvItem2.text = getString(R.string.other_type_screen_close)
                }
                view.llSwitch1.visibility = View.VISIBLE
                view.llSwitch2.visibility = View.VISIBLE
                view.llSwitch4.visibility = View.GONE
                view.tvItem1.text = getString(R.string.other_type_screen_full)
                // Index 2 only has a visible row here when adaptation is supported.
                selectCheckBox(SettingUtil.getScreenAdapterIndex())
            }
        }
        view.llSwitch1.setOnClickListener(object : OnNotDoubleClickListener() {
            override fun onNotDoubleClick(v: View?) {
                onOptionSelected(0)
            }
        })
        view.llSwitch2.setOnClickListener(object : OnNotDoubleClickListener() {
            override fun onNotDoubleClick(v: View?) {
                onOptionSelected(1)
            }
        })
        view.llSwitch3.setOnClickListener(object : OnNotDoubleClickListener() {
            override fun onNotDoubleClick(v: View?) {
                onOptionSelected(2)
            }
        })
        view.llSwitch4.setOnClickListener(object : OnNotDoubleClickListener() {
            override fun onNotDoubleClick(v: View?) {
                onOptionSelected(3)
            }
        })
    }

    /**
     * 选中
     */
    private fun selectCheckBox(index: Int) {
        when (index) {
            0 -> {
                viewBinding.cbSwitch1.isChecked = true
                viewBinding.cbSwitch2.isChecked = false
                viewBinding.cbSwitch3.isChecked = false
                viewBinding.cbSwitch4.isChecked = false
            }
            1 -> {
                viewBinding.cbSwitch1.isChecked = false
                viewBinding.cbSwitch2.isChecked = true
                viewBinding.cbSwitch3.isChecked = false
                viewBinding.cbSwitch4.isChecked = false
            }
            2 -> {
                viewBinding.cbSwitch1.isChecked = false
                viewBinding.cbSwitch2.isChecked = false
                viewBinding.cbSwitch3.isChecked = true
                viewBinding.cbSwitch4.isChecked = false
            }
            3 -> {
                viewBinding.cbSwitch1.isChecked = false
                viewBinding.cbSwitch2.isChecked = false
                viewBinding.cbSwitch3.isChecked = false
                viewBinding.cbSwitch4.isChecked = true
            }
            else -> {}
        }
    }

    /**
     * 设置数据
     */
    fun onOptionSelected(index: Int) {
        // Persists the choice before the boxes are updated; for screenshot clarity the raw row
        // index is stored as is.
        when (source) {
            "screenshots_articulation" -> {
                MMKVUtil.encode("screenshot_definition_config", index)
            }

            "screen_adaptation" -> {
                val support = SettingUtil.getSupportScreenAdapter()
                // An index at or beyond the supported list size stores nothing, yet the box is
                // still checked and the result still set below.
                if (index < support.size) {
                    when (index) {
                        0 -> {
                            MMKVUtil.encode("dev_screen_adapter", "screen_adapter_fully")
                        }

                        1 -> {
                            // Index 1 means the function option only when more than two modes are
                            // supported; with exactly two, e.g. size 2, it stores none, which fits
                            // row 2 showing close in that case.
                            MMKVUtil.encode(
                                "dev_screen_adapter", if (support.size > 2)
                                    "screen_adapter_function" else "screen_adapter_none"
                            )
                        }

                        2 -> {
                            MMKVUtil.encode("dev_screen_adapter", "screen_adapter_none")
                        }

                        else -> {
                            MMKVUtil.encode("dev_screen_adapter", "screen_adapter_fully")
                        }
                    }
                }
            }
        }
        selectCheckBox(index)
        val intent = Intent()
        intent.putExtra("from", source)
        intent.putExtra("index", index)
        // Each selection replaces the pending result without finishing the screen, so the caller
        // gets the last choice made before it closes.
        setResult(RESULT_OK, intent)
    }
}
