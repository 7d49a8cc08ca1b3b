/*
 * Default handling of the cloud-phone session callbacks, tied to one activity: connection progress
 * is only logged, and errors and some function events stop playback, show a dialog with the
 * message and code, and close the activity once it is confirmed. Start events for microphone,
 * camera and sensors are passed back to the control instance, and copied remote text is put on the
 * system clipboard. The control property must be assigned before any callback that uses it.
 */
package com.sdk.cphone.coresdk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.sdk.cphone.play.MsgCode
import com.talbera.libutil.uiutil.widget.ToastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 对于回调的处理，考虑到在实际应用场景之中可能会使用具体业务场景下的方案进行
 * 所以提供了CPhoneControlCallBack接口，开发者可以根据自己的需求，来实现接口，处理不同的回调
 * 这个类更多的是给出一个默认实现。
 */
internal class DefaultControlCallBack(
    private val activity: AppCompatActivity // 用于对话框弹出和activity销毁。
) : CPhoneControlCallBack {

    companion object {
        // 定义常量用于日志
        private const val TAG = "DefaultControlCallBack"
    }

    /**
     * Returns the host activity's lifecycle as this callback's own lifecycle.
     */
    override val lifecycle: Lifecycle
        get() = activity.lifecycle

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so stop,
     * audio, video and sensor handling all depend on it being set first.
     */
    lateinit var control: CPhoneControlInstance

    /**
     * Playback stops as soon as the dialog is requested, but the activity only finishes when the
     * user presses the button.
     */
    private fun showDialogAndExit(text: String, code: Int) {
        control.stopPlay()

        // The code is appended to the message, so error 5 with text "x" shows as "x(5)".
        AlertDialog.Builder(activity).setMessage("$text($code)").setPositiveButton(
            "确定"
        ) { dialog, _ ->
            dialog.dismiss()
            activity.finish() // 结束当前Activity
        }.show()
    }

    /**
     * 连接状态回调
     * @param code Int 连接状态码
     * @param message String 本次连接回报的消息
     */
    override fun onConnect(code: Int, message: String) {
        // Codes not listed here fall through without any log or action.
        when (code) {
            MsgCode.CODE_CONNECT_SUCCESS -> Log.i(TAG, "连接成功")
            MsgCode.CODE_CONNECT_START_RETRY -> Log.i(TAG, "开始重连.")
            MsgCode.CODE_CONNECT_REGISTER_SUCCESS -> Log.i(TAG, "认证成功")
            MsgCode.CODE_CONNECT_SDP_SUCCESS -> Log.i(TAG, "媒体协议建立成功.")
            MsgCode.CODE_FIRST_FRAME_TIME -> Log.i(TAG, "出现画面首帧.")
        }
    }

    /**
     * 连接异常回调
     * @param errorCode Int
     * @param errorMessage String
     * 错误消息扩展
     */
    override fun onError(errorCode: Int, errorMessage: String) {

        Log.w(TAG, "onError：错误码：${errorCode} ,错误消息: ${errorMessage}")
        // 弹窗提示并退出
        var msg: String = ""
        // Five different timeout codes share one message, and any code not matched gets the
        // generic connection message.
        when (errorCode) {
            MsgCode.CODE_STREAM_DEVICE_ERROR -> msg = "云手机状态异常，请稍后重试"
            // 该SDK的套餐已经过期
            MsgCode.CODE_STREAM_NO_PERM -> msg = "云手机订阅服务已到期，感谢您的使用"
            MsgCode.CODE_CONNECT_TIMEOUT, MsgCode.CODE_REGISTER_TIMEOUT, MsgCode.CODE_SDP_TIMEOUT,
            MsgCode.CODE_CANDIDATE_TIMEOUT, MsgCode.CODE_PULL_LICENSE_TIMEOUT -> msg =
                "云手机连接超时,请稍后重试"

            MsgCode.CODE_STREAM_TIME_EXPIRE -> msg = "云手机本次会话时长已达上限，请断开重新控制"
            MsgCode.CODE_STREAM_NUM_ERR -> msg = "云手机连接错误，请稍后重试"
            else -> msg = "云手机连接异常，请稍后重试"
        }

        // 主线程弹窗提醒并退出
        CoroutineScope(Dispatchers.Main).launch {
            // Building and showing the dialog is dispatched to the main thread here; onFunction
            // calls the same method directly on its calling thread.
            showDialogAndExit(msg, errorCode)
        }
    }

    /**
     * 功能事件回调
     * @param code Int 功能事件码
     * @param data String 本次事件回报的消息
     */
    override fun onFunction(code: Int, data: String) {
        when (code) {
            MsgCode.CODE_STREAM_BUMP_OFFLINE -> {
                Log.i(TAG, "云手机被踢下线")
                showDialogAndExit("云手机被其他客户端控制，若非本人操作，请及时修改密码", code)
            }

            MsgCode.CODE_STREAM_LONG_PERIOD -> {
                Log.i(TAG, "云手机长时间未操作")
                showDialogAndExit("由于您长时间未操作云手机，已将云手机画面连接断开", code)
            }

            // The literal code 300003 takes the same log, stop and exit path as the other
            // forced-disconnect events, with its own message.
            300003 -> {
                Log.i(TAG, "云手机被踢下线")
                showDialogAndExit("云手机已被共享方控制", code)
            }

            MsgCode.CODE_ON_SET_DISPLAY_PARAM -> {
                Log.i(TAG, "画质切换成功")
            }

            MsgCode.CODE_START_AUDIO -> {
                Log.i(TAG, "开启麦克风推流")
                // The event data string is forwarded unchanged to start the transfer.
                control.startAudioTrans(0, data)
            }

            MsgCode.CODE_START_VIDEO -> {
                Log.i(TAG, "开启摄像头推流")
                // The activity is passed twice, once for each of the two parameters that take it.
                control.startVideoTrans(0, activity, activity, data)
            }

            MsgCode.CODE_START_SENSORS -> {
                Log.i(TAG, "开启传感器数据获取")
                control.startSensorTrans(0, activity, data)
            }

            MsgCode.CODE_CLOUD_TEXT_DATA -> {
                Log.i(TAG, "远端复制文本")
                // 创建JSONObject
                try {
                    // 解析JSON字符串
                    val jsonObject = JSONObject(data)

                    // 从JSON对象中获取值
                    val clipData = jsonObject.optString("clipData")
                    // optString does not throw on a missing key, so only any value other than
                    // "cut" selects the copy message below.
                    val opMode = jsonObject.optString("opMode")

                    // 获取系统剪贴板
                    val clipboard =
                        activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                    // 创建新的ClipData对象
                    val clip = ClipData.newPlainText("text", clipData)

                    // 将ClipData对象设置为系统剪贴板的内容
                    clipboard.setPrimaryClip(clip)

                    // 处理结果，比如可以通过Toast显示出来
                    if (opMode == "cut") {
                        ToastHelper.show("剪切成功")
                    } else {
                        ToastHelper.show("复制成功")
                    }

                } catch (e: Exception) {
                    // Invalid JSON or a clipboard failure ends up here, so no toast is shown and
                    // the failure is only logged.
                    Log.e("PlaySDKCallback", "粘贴板错误", e)
                }
            }
        }
    }
}
