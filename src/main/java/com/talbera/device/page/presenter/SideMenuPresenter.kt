/*
 * Handles side menu actions for the instance DeviceManager holds as current. Purchase and integral
 * open pages directly. The other actions first require a current instance and show a toast when
 * there is none. They may then confirm or ask for input in a dialog, and call the server through
 * request, which shows the outcome and runs a follow-up only on success. Upload goes through a
 * content picker registered at creation, reads the chosen file and sends it as multipart. The
 * display mode toggle saves the choice that PagePresenter reads when it starts.
 */
package com.talbera.device.page.presenter

import android.net.Uri
import android.provider.OpenableColumns
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.api.BasicApiService
import com.talbera.basic.bean.ApiBaseResult
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.global.GlobalJumpUtil
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter
import com.talbera.device.DeviceManager
import com.talbera.device.R
import com.talbera.device.dialog.RenewalDialog
import com.talbera.device.fragment.DeviceFragment
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.libutil.uiutil.widget.ToastHelper
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 侧边菜单的功能：针对当前实例的操作由服务器完成
 */
class SideMenuPresenter : BaseFragBizPresenter<DeviceFragment>() {
    private lateinit var pickFile: ActivityResultLauncher<String>

    override fun onCreate() {
        // Registered in onCreate because activity result launchers must be registered before the
        // fragment is started.
        pickFile = mHostFragment.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            val instance = DeviceManager.getInstance().currentInstance
            if (uri != null && instance != null) {
                upload(instance, uri)
            }
        }
    }

    override fun onViewCreated() {
        mHostFragment.run {
            // The purchase and renew titles join a string resource with fixed text.
            tvTitlePurchase.text = getString(R.string.var_function_purchase) + "云手机"
            tvTitleRenew.text = "云手机" + getString(R.string.var_function_renew)
        }
    }

    /**
     * 当前实例，没有时提示先选择
     */
    private fun currentInstance(): InstanceBean? {
        // Returns the current instance, or shows a prompt and returns null, so callers can stop
        // with ?: return.
        return DeviceManager.getInstance().currentInstance ?: run {
            ToastHelper.show("请先选择云手机")
            null
        }
    }

    /**
     * Launched in the host's lifecycleScope, so the call is cancelled if the host is destroyed
     * before the response.
     */
    private fun request(done: String, call: suspend BasicApiService.() -> ApiBaseResult<Any>, then: () -> Unit = {}) {
        mHostFragment.lifecycleScope.launch {
            val result = BasicApiManager.request(call)
            // Success shows the given text and failure shows the server's message. then runs only
            // on success.
            ToastHelper.show(if (result.isSuccess()) done else result.message)
            if (result.isSuccess()) {
                then()
            }
        }
    }

    private fun confirm(action: String, call: suspend BasicApiService.(Long) -> ApiBaseResult<Any>) {
        val instance = currentInstance() ?: return
        // Shared by restart, new info and factory reset: check the current instance, confirm by
        // its tag name, then call the given API with its id. The instance is captured when the
        // dialog opens, and its id must be non-null.
        AlertDialog.Builder(mHostFragment.requireContext())
            .setTitle("确定${action}「${instance.tagName}」吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> request("${action}成功", { call(instance.instanceId!!) }) }
            .show()
    }

    fun clickPay() {
        GlobalJumpUtil.launchPurchase(mHostFragment.requireActivity(), "side_menu")
    }

    fun clickIntegral() {
        GlobalJumpUtil.launchWebLink(mHostFragment.requireActivity(), "integral")
    }

    fun clickRenew() {
        // The dialog builds its own arguments from the instance before it is shown.
        val instance = currentInstance() ?: return
        val dialog = RenewalDialog()
        dialog.arguments = dialog.buildArguments(instance)
        dialog.show(mHostFragment.childFragmentManager, "RenewalDialog")
    }

    fun clickRestart() = confirm("重启") { restartInstance(it) }

    fun clickNewInfo() = confirm("一键新机") { newInstanceInfo(it) }

    fun clickFactoryReset() = confirm("恢复出厂设置") { factoryResetInstance(it) }

    fun clickUpload() {
        // Only checks that an instance is selected. The picker callback reads the current instance
        // again when the file comes back.
        currentInstance() ?: return
        pickFile.launch("*/*")
    }

    private fun upload(instance: InstanceBean, uri: Uri) {
        val context = mHostFragment.requireContext()
        // The file name is the provider's display name if there is one, else the uri's last path
        // segment, else the literal file.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
        // Reads the whole file into memory. If the stream cannot be opened, the upload stops
        // without a message.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        val part = MultipartBody.Part.createFormData("file", name, bytes.toRequestBody("application/octet-stream".toMediaType()))
        // The instance id is sent as its own text part next to the file part.
        val instanceId = instance.instanceId.toString().toRequestBody("text/plain".toMediaType())
        request("上传成功", { uploadFile(instanceId, part) })
    }

    fun clickGroup() {
        val instance = currentInstance() ?: return
        // Dialog rows follow the order of the host's group list, so which indexes straight into
        // it.
        val groups = mHostFragment.getGroupList()
        AlertDialog.Builder(mHostFragment.requireContext())
            .setTitle("移动到分组")
            .setItems(groups.map { it.groupName }.toTypedArray()) { _, which ->
                val group = groups[which]
                // A successful move is followed by deviceDataRefresh on the host; a failed one
                // only shows the message.
                request("已移动到「${group.groupName}」", { moveInstance(instance.instanceId!!, group.groupId) }) {
                    mHostFragment.deviceDataRefresh()
                }
            }
            .show()
    }

    /**
     * 大图与宫格之间切换，记住选择
     */
    fun clickDisplayMode() {
        // Toggle: a saved grid switches to large, and large or no saved value switches to grid.
        val path = if (MMKVUtil.decodeString(PagePresenter.KEY_DISPLAY_MODE, PagePresenter.PATH_LARGE) == PagePresenter.PATH_GRID) {
            PagePresenter.PATH_LARGE
        } else {
            PagePresenter.PATH_GRID
        }
        // Saved before switching, so PagePresenter picks the same mode when it is created again.
        MMKVUtil.encode(PagePresenter.KEY_DISPLAY_MODE, path)
        mHostFragment.changeFragment(path)
    }

    fun clickRenameMode() {
        val instance = currentInstance() ?: return
        val input = EditText(mHostFragment.requireContext())
        input.setText(instance.tagName)
        AlertDialog.Builder(mHostFragment.requireContext())
            .setTitle("重命名")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val name = input.text.toString().trim()
                // The input is trimmed, so a name of only spaces is rejected without calling the
                // server.
                if (name.isEmpty()) {
                    ToastHelper.show("名称不能为空")
                } else {
                    // Only a successful rename triggers refreshInstances on the host.
                    request("修改成功", { renameInstance(instance.instanceId!!, name) }) { mHostFragment.refreshInstances() }
                }
            }
            .show()
    }
}
