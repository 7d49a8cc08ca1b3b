/*
 * Receives CPhoneControlCallBack events from the cloud-phone SDK and turns them into
 * PlayerActivity calls. onConnect acts only on the first-frame code: it marks playback as started
 * and reports the frame payload. onError maps error codes to a message for the error dialog.
 * onFunction dispatches function codes: clarity-change confirmation, forced-disconnect dialogs,
 * MMKV-gated audio, camera and sensor forwarding, control-permission changes and clipboard sync.
 * clarityPending is the only state, and outside code must set it before a clarity change for the
 * confirmation to reach the activity.
 */
package com.talbera.device.biz.player.sdk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.Lifecycle
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.helper.report.EventTrackingHelper
import com.talbera.bizlibrary.uibase.mvp.biz.BaseActBizModel
import com.talbera.bizlibrary.uibase.mvp.biz.BaseActBizPresenter
import com.talbera.device.activity.PlayerActivity
import com.talbera.device.bean.PowerPermissionStateBean
import com.talbera.device.bean.PowerStateBean
import com.talbera.libutil.commonutil.Clog
import com.talbera.libutil.commonutil.MMKVUtil
import com.talbera.libutil.uiutil.widget.ToastHelper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sdk.cphone.coresdk.CPhoneControlCallBack
import com.sdk.cphone.play.MsgCode
import org.json.JSONObject

class PlaySDKCallbackPresenter : BaseActBizPresenter<PlayerActivity, BaseActBizModel<*>>(),
    CPhoneControlCallBack {

    /**
     * Hands the SDK the host activity's lifecycle as the lifecycle of this callback.
     */
    override fun getLifecycle(): Lifecycle {
        return mHostActivity.lifecycle
    }

    /**
     * Public and never set to true in this file. It is cleared after the first
     * CODE_ON_SET_DISPLAY_PARAM, so each pending clarity change reports success at most once.
     */
    var clarityPending = false

    override fun onConnect(code: Int, message: String) {
        Clog.d("PlaySDKCallback", "onConnect：连接码：$code ,连接消息: $message")
        // Only CODE_FIRST_FRAME_TIME acts here; other codes are just logged. message must parse to a JSON
        // object, or fromJson/asJsonObject throws.
        if (code == MsgCode.CODE_FIRST_FRAME_TIME) {
            mHostActivity.hideLoading()
            mHostActivity.updateUIAndDataState()
            mHostActivity.changePlayState(1)//连接成功
            // The SDK payload is copied into a JsonObject and gets the current instance's id and
            // tag name. It is then logged and sent as the play_first_frame_time event.
            val playerBean =
                Gson().fromJson(message, JsonElement::class.java).asJsonObject.apply {
                    addProperty("instanceId", mHostActivity.mInstanceBean?.instanceId)
                    addProperty("instanceName", mHostActivity.mInstanceBean?.tagName)
                }
            Clog.d("PlaySDKCallback", "拿到第一帧：$playerBean")
            // 播放首帧上报
            EventTrackingHelper.reportInfo("play_first_frame_time", playerBean)
        }
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        Clog.d("PlaySDKCallback", "onError：错误码：$errorCode ,错误消息: $errorMsg")
        val tinyIdToShow = when (errorCode) {
            MsgCode.CODE_CONNECT_TIMEOUT, MsgCode.CODE_REGISTER_TIMEOUT, MsgCode.CODE_SDP_TIMEOUT,
            MsgCode.CODE_CANDIDATE_TIMEOUT, MsgCode.CODE_PULL_LICENSE_TIMEOUT -> 804002
            502007,
            -> 804002
            MsgCode.CODE_STREAM_TIME_EXPIRE,
            -> 804002
            MsgCode.CODE_STREAM_NUM_ERR, -> 804002
            MsgCode.CODE_STREAM_DEVICE_ERROR, -> 804002
            MsgCode.CODE_STREAM_NO_PERM, -> 804002
            else -> 804002
        }
        // Timeout codes share one message, 502007 is matched as a literal, and every unlisted code
        // falls to the generic retry text.
        val errorTip = when (errorCode) {
            MsgCode.CODE_STREAM_DEVICE_ERROR -> {
                "云手机状态异常，请稍后重试"
            }
            MsgCode.CODE_CONNECT_TIMEOUT, MsgCode.CODE_REGISTER_TIMEOUT, MsgCode.CODE_SDP_TIMEOUT,
            MsgCode.CODE_CANDIDATE_TIMEOUT, MsgCode.CODE_PULL_LICENSE_TIMEOUT -> {
                "连接超时，请稍后重试"
            }
            502007 -> {
                "云手机遇到错误，暂时不可用"
            }
            MsgCode.CODE_STREAM_NUM_ERR -> {
                "云手机连接异常"
            }
            // 用户套餐过期
            MsgCode.CODE_STREAM_NO_PERM -> {
                "云手机订阅服务已到期，感谢您的使用"
            }
            // 会话时长到达上限
            MsgCode.CODE_STREAM_TIME_EXPIRE -> {
                "云手机本次会话时长已达上限，请断开重新控制"
            }

            else -> {
                "连接错误，请稍后重试"
            }
        }
        // Connection errors from onError and forced disconnects from onFunction both end in this
        // dialog.
        mHostActivity.showErrorDialog(errorCode, tinyIdToShow, errorTip)
    }

    override fun onFunction(code: Int, obj: String) {
        Clog.d("PlaySDKCallback", "onFunction：功能码：$code ,功能消息: $obj")
        when (code) {
            MsgCode.CODE_ON_SET_DISPLAY_PARAM -> {
                // 接收到切换清晰度成功的回调
                if (clarityPending) {
                    mHostActivity.clarityToggleSuccesses()
                    clarityPending = false
                }
            }

            MsgCode.CODE_STREAM_BUMP_OFFLINE -> {
                // Both CODE_STREAM_BUMP_OFFLINE and CODE_STREAM_LONG_PERIOD use 804001, not the 804002 used by onError.
                mHostActivity.showErrorDialog(code, 804001, "云手机被其他客户端控制，若非本人操作，请及时修改密码")
            }

            MsgCode.CODE_STREAM_LONG_PERIOD -> {
                mHostActivity.showErrorDialog(
                    code, 804001,
                    "由于您长时间未操作云手机，已将云手机画面连接断开"
                )
            }

            // 处理音频权限回调
            MsgCode.CODE_START_AUDIO -> {
                // Three switches are checked in order: user, group, then instance, and each
                // defaults to true when the key is absent. Keys are plain concatenations. With
                // userId 42 the user key is switch_permission_microphone42, and group 7 makes
                // switch_permission_microphone427. A null mInstanceBean appends the text null.
                val currentUserId = MMKVUtil.decodeLong("userId")
                val keyAudioWithUserId = "switch_permission_microphone$currentUserId"

                // 检查当前用户是否启用音频功能
                if (!MMKVUtil.decodeBoolean(keyAudioWithUserId, true)) {
                    return
                }

                // 检查组级别开关
                val keyWithGroupId = keyAudioWithUserId + mHostActivity.mInstanceBean?.groupId
                val isGroupEnabled = MMKVUtil.decodeBoolean(keyWithGroupId, true)
                // An enabled group switch is enough, so the instance switch matters only when the
                // group switch is off.
                if (isGroupEnabled) {
                    mHostActivity.startAudioTrans(obj)
                    return
                }

                // 如果组级别开关关闭，则检查实例级别开关
                val keyWithInstanceId = keyAudioWithUserId + mHostActivity.mInstanceBean?.instanceId
                val isInstanceEnabled = MMKVUtil.decodeBoolean(keyWithInstanceId, true)
                // If both the group and instance switches are off, nothing is forwarded and
                // nothing is logged, unlike the camera and sensor branches.
                if (isInstanceEnabled) {
                    mHostActivity.startAudioTrans(obj)
                    return
                }
            }

            // 处理相机权限回调
            MsgCode.CODE_START_VIDEO -> {
                // Uses the same user, group and instance order as audio, but with the camera key
                // prefix and a log line for each outcome.
                val currentUserId = MMKVUtil.decodeLong("userId")
                val keyCameraWithUserId = "switch_permission_camera$currentUserId"

                // 检查当前用户是否启用相机功能
                if (!MMKVUtil.decodeBoolean(keyCameraWithUserId, true)) {
                    return
                }

                // 检查组级别开关
                val keyWithGroupId = keyCameraWithUserId + mHostActivity.mInstanceBean?.groupId
                val isGroupEnabled = MMKVUtil.decodeBoolean(keyWithGroupId, true)
                if (isGroupEnabled) {
                    Clog.d("PlaySDKCallback", "摄像头开启")
                    mHostActivity.startVideoTrans(obj)
                    return
                }
                // 如果组级别开关关闭，则检查实例级别开关
                val keyWithInstanceId = keyCameraWithUserId + mHostActivity.mInstanceBean?.instanceId
                if (MMKVUtil.decodeBoolean(keyWithInstanceId, true)) {
                    Clog.d("PlaySDKCallback", "摄像头开启")
                    mHostActivity.startVideoTrans(obj)
                    return
                }
                Clog.d("PlaySDKCallback", "摄像头未开启")
            }

            // 处理传感器权限回调
            MsgCode.CODE_START_SENSORS -> {
                // Uses the same three-level gating with the focus-induction prefix, and forwards
                // the payload to startSensorTrans.
                val currentUserId = MMKVUtil.decodeLong("userId")
                val keyFocusInductionWithUserId = "switch_permission_focus_induction$currentUserId"

                // 检查当前用户是否启用传感器功能
                if (!MMKVUtil.decodeBoolean(keyFocusInductionWithUserId, true)) {
                    return
                }
                // 检查组级别开关
                val keyWithGroupId =
                    keyFocusInductionWithUserId + mHostActivity.mInstanceBean?.groupId
                val isGroupEnabled = MMKVUtil.decodeBoolean(keyWithGroupId, true)
                if (isGroupEnabled) {
                    Clog.d("PlaySDKCallback", "传感器功能开启")
                    mHostActivity.startSensorTrans(obj)
                    return
                }
                // 如果组级别开关关闭，则检查实例级别开关
                val keyWithInstanceId =
                    keyFocusInductionWithUserId + mHostActivity.mInstanceBean?.instanceId
                if (MMKVUtil.decodeBoolean(keyWithInstanceId, true)) {
                    Clog.d("PlaySDKCallback", "传感器功能开启")
                    mHostActivity.startSensorTrans(obj)
                    return
                }
                Clog.d("PlaySDKCallback", "传感器功能未开启")
            }

            // 控制权回调
            MsgCode.CODE_PERMISSION_STATUS -> {
                // The payload is a JSON object whose data field is a string holding a second JSON
                // document, so it is parsed twice. There is no try here, so a malformed payload
                // throws out of onFunction.
                val jsonObject: JsonObject =
                    Gson().fromJson(obj, JsonObject::class.java)
                val data: String = jsonObject.get("data").asString
                val bean = Gson().fromJson(data, PowerPermissionStateBean::class.java)
                // Status 2 shows the lost-control tip, disables input and calls losePower. Status
                // 4 re-enables input and shows a toast. Every other status is ignored.
                when (bean.status) {
                    2 -> {
                        mHostActivity.losePowerTip()
                        mHostActivity.setControllable(false)
                        mHostActivity.losePower()
                    }
                    4 -> {
                        mHostActivity.setControllable(true)
                        ToastHelper.show("已获得控制权")
                    }
                }
            }

            // 控制权状态通知
            MsgCode.CODE_AUTH_STATUS -> {
                // Same nested data layout as CODE_PERMISSION_STATUS, but parse failures are caught
                // and only printed.
                try {
                    val jsonObject: JsonObject =
                        Gson().fromJson(obj, JsonObject::class.java)
                    val data: String = jsonObject.get("data").asString
                    val bean = Gson().fromJson(data, PowerStateBean::class.java)
                    // The revoke tip is shown before controllability is updated. Controllability
                    // is enabled only when isControl() returns 1.
                    if (bean.isRevoke() == 1) {
                        mHostActivity.powerTip()
                    }
                    mHostActivity.setControllable(bean.isControl() == 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 同步云机粘贴板上的内容到本地
            MsgCode.CODE_CLOUD_TEXT_DATA -> {
                try {
                    // optString yields an empty string for a missing field, so a payload without
                    // clipData sets an empty clip. Any opMode other than cut shows the copy toast.
                    val info = JSONObject(obj)
                    val text = info.optString("clipData")
                    val mode = info.optString("opMode")
                    val clipboardManager =
                        mHostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text))
                    if (mode == "cut") {
                        ToastHelper.show("剪切成功")
                    } else {
                        ToastHelper.show("复制成功")
                    }
                } catch (e: Exception) {
                    // Failures are logged here, so a bad clipboard payload does not escape the SDK
                    // callback.
                    Clog.e("PlaySDKCallback", "粘贴板板错误", e)
                }
            }
        }
    }
}
