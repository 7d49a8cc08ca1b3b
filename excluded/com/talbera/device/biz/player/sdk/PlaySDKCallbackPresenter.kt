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
import org.json.JSONObject

class PlaySDKCallbackPresenter : BaseActBizPresenter<PlayerActivity, BaseActBizModel<*>>(),
    CPhoneControlCallBack {

    override fun getLifecycle(): Lifecycle {
        return mHostActivity.lifecycle
    }

    var clarityPending = false

    override fun onConnect(code: Int, message: String) {
        Clog.d("PlaySDKCallback", "onConnect：连接码：$code ,连接消息: $message")
        // Only code 500004 acts here; other codes are just logged. message must parse to a JSON
        // object, or fromJson/asJsonObject throws.
        if (code == 500004) {
            mHostActivity.hideLoading()
            mHostActivity.updateUIAndDataState()
            mHostActivity.changePlayState(1)//连接成功
            val playerBean =
                Gson().fromJson(message, JsonElement::class.java).asJsonObject.apply {
                    // With no mInstanceBean, both added properties are JSON null.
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
        // Every code, listed or not, currently maps to 804002; only errorTip differs by code.
        val tinyIdToShow = when (errorCode) {
            502003, 502004, 502005, 502006, 502008 -> 804002
            502007,
            -> 804002
            101022,
            -> 804002
            300403, -> 804002
            102006, -> 804002
            101005, -> 804002
            else -> 804002
        }
        val errorTip = when (errorCode) {
            102006 -> {
                "云手机状态异常，请稍后重试"
            }
            502003, 502004, 502005, 502006, 502008 -> {
                "连接超时，请稍后重试"
            }
            502007 -> {
                "云手机遇到错误，暂时不可用"
            }
            300403 -> {
                "云手机连接异常"
            }
            // 用户套餐过期
            101005 -> {
                "云手机订阅服务已到期，感谢您的使用"
            }
            // 会话时长到达上限
            101022 -> {
                "云手机本次会话时长已达上限，请断开重新控制"
            }

            else -> {
                "连接错误，请稍后重试"
            }
        }
        // The raw SDK code is passed along with the mapped id and the tip.
        mHostActivity.showErrorDialog(errorCode, tinyIdToShow, errorTip)
    }

    override fun onFunction(code: Int, obj: String) {
        Clog.d("PlaySDKCallback", "onFunction：功能码：$code ,功能消息: $obj")
        when (code) {
            500005 -> {
                // 接收到切换清晰度成功的回调
                if (clarityPending) {
                    mHostActivity.clarityToggleSuccesses()
                    clarityPending = false
                }
            }

            300001 -> {
                // Both 300001 and 300002 use 804001, not the 804002 used by onError.
                mHostActivity.showErrorDialog(code, 804001, "云手机被其他客户端控制，若非本人操作，请及时修改密码")
            }

            300002 -> {
                mHostActivity.showErrorDialog(
                    code, 804001,
                    "由于您长时间未操作云手机，已将云手机画面连接断开"
                )
            }

            // 处理音频权限回调
            500006 -> {
                // Permission layers: a user-level switch that is off blocks everything. Otherwise
                // an enabled group switch is enough, and the instance switch is checked only when
                // the group switch is off. Keys that are absent count as enabled.
                val currentUserId = MMKVUtil.decodeLong("userId")
                val keyAudioWithUserId = "switch_permission_microphone$currentUserId"

                // 检查当前用户是否启用音频功能
                if (!MMKVUtil.decodeBoolean(keyAudioWithUserId, true)) {
                    return
                }

                // 检查组级别开关
                val keyWithGroupId = keyAudioWithUserId + mHostActivity.mInstanceBean?.groupId
                val isGroupEnabled = MMKVUtil.decodeBoolean(keyWithGroupId, true)
                // An enabled group switch overrides a disabled instance switch.
                if (isGroupEnabled) {
                    mHostActivity.startAudioTrans(obj)
                    return
                }

                // 如果组级别开关关闭，则检查实例级别开关
                val keyWithInstanceId = keyAudioWithUserId + mHostActivity.mInstanceBean?.instanceId
                val isInstanceEnabled = MMKVUtil.decodeBoolean(keyWithInstanceId, true)
                if (isInstanceEnabled) {
                    mHostActivity.startAudioTrans(obj)
                    return
                }
            }

            // 处理相机权限回调
            500008 -> {
                // Same user, group, then instance layering as the audio case, with camera keys.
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
            500009 -> {
                // Same layering again, with focus_induction keys.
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
            500010 -> {
                // obj wraps a "data" string that is itself JSON, so it is parsed twice. A missing
                // field or bad JSON throws out of onFunction, because this case has no try/catch.
                val jsonObject: JsonObject =
                    Gson().fromJson(obj, JsonObject::class.java)
                val data: String = jsonObject.get("data").asString
                val bean = Gson().fromJson(data, PowerPermissionStateBean::class.java)
                // Only status 2 (control lost) and 4 (control gained) act; other statuses are
                // ignored.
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
            500012 -> {
                try {
                    val jsonObject: JsonObject =
                        Gson().fromJson(obj, JsonObject::class.java)
                    val data: String = jsonObject.get("data").asString
                    val bean = Gson().fromJson(data, PowerStateBean::class.java)
                    // The tip appears only when isRevoke is 1. Controllability is updated either
                    // way.
                    if (bean.isRevoke() == 1) {
                        mHostActivity.powerTip()
                    }
                    mHostActivity.setControllable(bean.isControl() == 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 同步云机粘贴板上的内容到本地
            500018 -> {
                try {
                    val info = JSONObject(obj)
                    // optString returns "" for a missing key, so missing clipData puts empty text
                    // on the clipboard. Any opMode other than "cut" shows the copy toast.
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
                    Clog.e("PlaySDKCallback", "粘贴板板错误", e)
                }
            }
        }
    }
}
