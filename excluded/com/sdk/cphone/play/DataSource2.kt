/*
 * Runs one cloud phone session over a WebSocket: it registers with login credentials, handles the
 * server's JSON commands and forwards each outcome to handleCallback as a MsgCode with a JSON or
 * empty payload. sendAuthMsg must run before startPlay, because it sets the server URL that
 * startPlay connects to. It also keeps the register packet, and setDisplayMsg keeps the display
 * packet, so reconnect can send both again. afterSend arms named timeouts when register or
 * startStream go out, and onMessageResp removes them when the matching reply arrives. stopStream
 * sets isStop, which later pullLicense and onPing replies check, and waits for afterSend to
 * confirm that stopStream was sent.
 */
package com.sdk.cphone.play

import android.util.Base64
import com.talbera.liblogger.core.LoggerUtils
import com.sdk.cphone.coresdk.Login2CloudParams
import com.sdk.cphone.coresdk.PlayParams
import com.sdk.cphone.coresdk.SensorUtil
import com.sdk.cphone.ws.WebSocket
import com.sdk.cphone.ws.packet.BaseProtocolPacket
import com.sdk.cphone.ws.packet.BaseProtocolPacketExt
import com.sdk.cphone.ws.packet.ICEPacket
import com.sdk.cphone.ws.packet.OnStopAVPacket
import com.sdk.cphone.ws.packet.PermissionStatusPacket
import com.sdk.cphone.ws.packet.RegisterPacket
import com.sdk.cphone.ws.packet.SdpPacket
import com.sdk.cphone.ws.packet.SystemEventPacket
import com.sdk.cphone.ws.vo.Candidate
import com.sdk.cphone.ws.vo.DisplayParam
import com.sdk.cphone.ws.vo.SystemEventData
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.InflaterInputStream
import kotlin.text.Charsets
import okio.ByteString
import org.json.JSONObject

/**
 *  WebSocket 连接和状态管理. 处理登录/鉴权逻辑.
 */
abstract class DataSource2 : WebSocket(), DataReceived {
    /**
     * Set by sendAuthMsg and kept so reconnect can push the same registration again; stays null
     * until sendAuthMsg runs.
     */
    private var registerPacket: RegisterPacket? = null
    /**
     * Last setPlayParams packet from setDisplayMsg, pushed again by reconnect; null means nothing
     * is replayed.
     */
    private var displayParamPacket: BaseProtocolPacket? = null
    private var serverUrl: String? = null
    /**
     * Created only on the first startPlay call; until then every timing?. write in this class is
     * skipped.
     */
    protected var timing: ControlPhaseTiming? = null
    /**
     * Made fresh by stopStream only when connected, and counted down by afterSend once the
     * stopStream packet is sent.
     */
    private var stopDownLatch: CountDownLatch? = null

    /**
     * With 1, a sendSdp payload is read as Base64 of zlib-deflated text. onRegister overwrites it
     * with the reply's sdpCompress, and optInt gives 0 when the field is absent, which turns
     * decompression off.
     */
    private var sdpCompress = 1

    override fun onConnectSuccess() {
        timing?.endTimeWebsocket = System.currentTimeMillis()
        handleCallback(
            MsgCode.CODE_CONNECT_SUCCESS, "{\"time\":${System.currentTimeMillis()}}"
        )
    }

    override fun connectTimeout() {
        handleCallback(
            MsgCode.CODE_CONNECT_TIMEOUT,
            "retryConnectFail"
        )
    }

    override fun retryConnectFail() {
        handleCallback(MsgCode.CODE_CONNECT_FAIL, "retryConnectFail")
    }

    override fun reconnect() {
        // Records how many retries the base WebSocket has made so far.
        timing?.reconnectionsWebsocket = retryConnectCount
        LoggerUtils.e(MODEL, TAG, "reconnect....")
        handleCallback(
            MsgCode.CODE_CONNECT_START_RETRY, "{\"time\":${System.currentTimeMillis()}}"
        )

        // Reconnects through the saved serverUrl, then queues the stored register and display
        // packets with sessionId set to null.
        startPlay()
        // 重新连接成功后回复register包
        registerPacket?.let {
            it.sessionId = null
            pushPacket(it)
        }
        displayParamPacket?.let {
            it.sessionId = null
            pushPacket(it)
        }

    }

    override fun onRetryConnectSuccess() {
        handleCallback(MsgCode.CODE_RETRY_CONNECT_SUCCESS, "retryConnectSuccess")
    }

    /**
     * Runs for each sent packet and switches on its cmdCode to stamp phase times, arm timeouts or
     * release stopStream; other commands pass through untouched.
     */
    override fun afterSend(packet: BaseProtocolPacket) {
        when (packet.cmdCode) {
            "onSendSdp" -> {  //onSendSdp
                timing?.endTimeSDP = System.currentTimeMillis()
            }

            "sendCandidate" -> {  //sendCandidate
                timing?.endTimeCandidate = System.currentTimeMillis()
                // Sending a candidate counts as finishing negotiation here, so first-frame
                // tracking restarts and CODE_CONNECT_SDP_SUCCESS is reported with an empty
                // payload.
                resetFirstFrameState()
                handleCallback(MsgCode.CODE_CONNECT_SDP_SUCCESS, "")
            }

            "register" -> {
                // Armed only once the register packet is actually sent. The onRegister reply
                // removes it; otherwise CODE_REGISTER_TIMEOUT is reported.
                createTimeoutTask(TIMEOUT_TASK_REGISTER, REGISTER_TIMEOUT) {
                    handleCallback(
                        MsgCode.CODE_REGISTER_TIMEOUT, ""
                    )
                }
            }

            "startStream" -> {
                // One startStream arms two independent timeouts. The first sendSdp clears one and
                // the first sendCandidate clears the other, so each can fail on its own with
                // CODE_SDP_TIMEOUT or CODE_CANDIDATE_TIMEOUT.
                createTimeoutTask(TIMEOUT_TASK_SDP, SDP_TIMEOUT) {
                    handleCallback(
                        MsgCode.CODE_SDP_TIMEOUT, ""
                    )
                }
                createTimeoutTask(TIMEOUT_TASK_CANDIDATE, CANDIDATE_TIMEOUT) {
                    handleCallback(
                        MsgCode.CODE_CANDIDATE_TIMEOUT, ""
                    )
                }
            }

            "stopStream" -> {
                // Releases the wait in stopStream; the latch is null if stopStream was not called
                // while connected, and then nothing happens.
                stopDownLatch?.countDown()
            }
        }
    }

    /**
     * Packets go out unchanged.
     */
    override fun beforeSend(packet: BaseProtocolPacket): BaseProtocolPacket {
        return packet
    }

    override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
        // The base class sees the text first; the command handling follows in onMessageResp.
        super.onMessage(webSocket, text)
        onMessageResp(text)
    }

    /**
     * Parses the frame as JSON and switches on cmdCode. Empty text is ignored, parse errors are
     * only logged, and a missing cmdCode reads as "" and reaches the unknown-command branch.
     */
    fun onMessageResp(text: String) {
        if (text.isNotEmpty()) {
            Result.runCatching {
                JSONObject(text)
            }.onSuccess { json ->
                when (json.optString("cmdCode")) {
                    "pullLicense" -> {
                        // The pending license wait ends whether or not the stream is started;
                        // after stopStream the push is only logged.
                        removeTimeoutTask(TIMEOUT_TASK_PULL_LICENSE)
                        if (!isStop) {
                            pushPacket(BaseProtocolPacket("startStream"))
                        } else {
                            LoggerUtils.w(MODEL, TAG, "stopStream, ignore pullLicense.")
                        }
                    }

                    "onRegister" -> {
                        removeTimeoutTask(TIMEOUT_TASK_REGISTER)
                        timing?.endTimeRegister = System.currentTimeMillis()
                        val errCode = json.optInt("errCode")
                        val errorMsg = json.optString("errorMsg")
                        if (errCode == 0) {
                            // CODE_AUTH_STATUS carries the full reply wrapped under "data".
                            // CODE_CONNECT_REGISTER_SUCCESS follows with an empty payload.
                            JSONObject().also {
                                it.put("data", json)
                                handleCallback(
                                    MsgCode.CODE_AUTH_STATUS, it.toString()
                                )
                            }

                            handleCallback(MsgCode.CODE_CONNECT_REGISTER_SUCCESS, "")
                            // banStart 0, or absent, starts the stream at once. Any other value
                            // waits up to PULL_LICENSE_TIMEOUT for a pullLicense push, else
                            // CODE_PULL_LICENSE_TIMEOUT.
                            val hasLicense = json.optInt("banStart") == 0
                            // Read before the stream starts, so the first sendSdp reply uses this
                            // session's setting.
                            sdpCompress = json.optInt("sdpCompress")
                            if (hasLicense) {
                                pushPacket(BaseProtocolPacket("startStream"))
                            } else {
                                // 等服务器下发 pullLicense
                                LoggerUtils.w(MODEL, TAG, "waiting for pullLicense.")
                                createTimeoutTask(TIMEOUT_TASK_PULL_LICENSE, PULL_LICENSE_TIMEOUT) {
                                    handleCallback(MsgCode.CODE_PULL_LICENSE_TIMEOUT, "")
                                }
                            }
                            val version = json.optLong("version", 0L)
                            LoggerUtils.i(MODEL, TAG, "Stream version:$version ")
                            // Threshold on the server's reported version: 1000006 opens the data
                            // channel, while 1000005 or an absent field (0) stays on the
                            // WebSocket.
                            if (version >= 1_000_006) {
                                LoggerUtils.i(MODEL, TAG, "use DataChannel..")
                                openDataChannel()
                            } else {
                                LoggerUtils.i(MODEL, TAG, "use websocket..")
                            }

                        } else {
                            handleCallback(MsgCode.CODE_ON_REGISTER_FAIL, errorMsg)
                        }
                    }

                    "sendSdp" -> {
                        // The SDP timeout is cleared as soon as the reply arrives, even if the SDP
                        // later turns out empty or cannot be decoded.
                        removeTimeoutTask(TIMEOUT_TASK_SDP)
                        var sdp = json.optString("sdp")
                        if (sdp.isNotEmpty()) {
                            // Base64-decodes, inflates the bytes and reads them as UTF-8. A decode
                            // failure returns from onMessageResp without creating an answer.
                            if(sdpCompress == 1){// 解压sdp
                                val decodeResult = runCatching {
                                    Base64.decode(sdp, Base64.DEFAULT)
                                }
                               if (decodeResult.isSuccess){
                                   val compressed = decodeResult.getOrNull()
                                   if(compressed != null){
                                       InflaterInputStream(compressed.inputStream()).use { inflaterStream ->
                                           ByteArrayOutputStream().use { outputStream ->
                                               inflaterStream.copyTo(outputStream)
                                               sdp =   outputStream.toByteArray().toString(Charsets.UTF_8)
                                               LoggerUtils.i(MODEL, TAG, "unzip sdp: $sdp")
                                           }
                                       }
                                   } else {
                                       return
                                   }

                               }else{
                                   LoggerUtils.e(MODEL, TAG, "unzip sdp fail!")
                                   return
                               }
                            }
                            // createAnswer gets plain SDP text in both the compressed and
                            // uncompressed cases.
                            createAnswer(sdp)
                        } else {
                            LoggerUtils.e(MODEL, TAG, "SDP is empty!")
                        }
                    }

                    "sendCandidate" -> {
                        // The candidate string goes on as received; an absent field arrives as "".
                        removeTimeoutTask(TIMEOUT_TASK_CANDIDATE)
                        val candidate = json.optString("candidate")
                        onWebrtcCandidate(candidate)
                    }

                    //push消息
                    "systemEvent" -> {
                        // Only a clipboard change with resultCode 0 and non-empty clipData is
                        // forwarded, and the whole data object is the payload without a "data"
                        // wrapper. A missing data object is dropped silently; other opTypes or
                        // result codes are logged.
                        val payload = json.optJSONObject("data")
                        if (payload != null) {
                            val opType = payload.optString("opType")
                            val resultCode = payload.optInt("resultCode")
                            if (opType == "clipboardChanaged" && resultCode == 0) {
                                val clipData = payload.optString("clipData")
                                if (clipData.isNotEmpty()) {
                                    LoggerUtils.i(MODEL, TAG, "Place on system clipboard:$clipData")

                                    val clipStr = payload.toString()
                                    handleCallback(MsgCode.CODE_CLOUD_TEXT_DATA, clipStr)
                                }
                            } else {
                                LoggerUtils.e(MODEL, TAG, "unknown opType:$text")
                            }
                        }
                    }

                    "onPing" -> {  //onPing
                        // Each server ping reply triggers execPingTask unless the stream has been
                        // stopped.
                        if (!isStop) {
                            execPingTask()
                        } else {
                            LoggerUtils.e(MODEL, TAG, "stopStream, ignore onPing.")
                        }
                    }

                    "onError" -> {  //onError
                        // The server's errCode is used directly as the callback code; when absent
                        // it is 0.
                        val errCode = json.optInt("errCode")
                        val errorMsg = json.optString("errorMsg")
                        handleCallback(errCode, errorMsg)
                    }

                    //APP CMD
                    "startAV" -> {
                        // startAV and stopAV forward the whole reply wrapped under "data"; only
                        // the callback code depends on mode.
                        val mode = json.optInt("mode")
                        val newJson = JSONObject()
                        newJson.put("data", json)
                        // mode 1 is audio, every other mode video. stopAV below maps the same
                        // way.
                        handleCallback(
                            if (mode == 1) MsgCode.CODE_START_AUDIO else MsgCode.CODE_START_VIDEO,
                            newJson.toString()
                        )
                    }

                    "stopAV" -> {
                        val mode = json.optInt("mode")
                        val newJson = JSONObject()
                        newJson.put("data", json)
                        handleCallback(
                            if (mode == 1) MsgCode.CODE_CLOSE_AUDIO else MsgCode.CODE_CLOSE_VIDEO,
                            newJson.toString()
                        )
                    }

                    "startSensors" -> {
                        // Only the sensor type is forwarded. For example, type 3 produces
                        // {"data":{"type":3}} under CODE_START_SENSORS.
                        val type = json.optInt("type")

                        val sensorData = JSONObject()
                        sensorData.put("type", type)
                        val newJson = JSONObject()
                        newJson.put("data", sensorData)
                        handleCallback(MsgCode.CODE_START_SENSORS, newJson.toString())
                    }

                    "endSensors" -> {
                        val type = json.optInt("type")
                        // Stopping is done here directly, with no callback to the app.
                        SensorUtil.stopSensor(type)
                    }

                    //push消息
                    "permissionStatus" -> {
                        // The whole push is forwarded, wrapped under "data".
                        val newJson = JSONObject()
                        newJson.put("data", json)
                        handleCallback(
                            MsgCode.CODE_PERMISSION_STATUS,
                            newJson.toString()
                        )
                    }

                    "onSetPlayParams" -> {
                        val errCode = json.optInt("errCode")
                        val errorMsg = json.optString("errorMsg")
                        // Only success reaches the app; a non-zero errCode is logged and produces
                        // no callback.
                        if (errCode == 0) {
                            val newJson = JSONObject()
                            newJson.put("data", json)
                            handleCallback(MsgCode.CODE_ON_SET_DISPLAY_PARAM, newJson.toString())
                        } else {
                            LoggerUtils.e(MODEL, TAG, "set display fail!")
                        }
                    }

                    else -> {
                        LoggerUtils.e(MODEL, TAG, "unknown cmd:$text")
                    }
                }
            }.onFailure {
                LoggerUtils.e(MODEL, TAG, "JSON parser error:$it")
            }
        }
    }

    override fun onMessage(webSocket: okhttp3.WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        val data= bytes.toByteArray();
        // Binary frames skip JSON handling and go to postBinaryFromNative as raw bytes.
        postBinaryFromNative(data)
    }

    /**
     * Must run before startPlay: it fills serverUrl and stores the register packet that reconnect
     * sends again.
     */
    fun sendAuthMsg(params: Login2CloudParams) {
        //从登录获取信息
        serverUrl =
            params.protocol + "://" + params.gateWay + ":" + params.port
        val packet = RegisterPacket().apply {
            userId = params.userId
            insId = params.insId
            token = params.token
            noOpsTime = params.noOpsTime
            version = getSdkVersionToLong()
        }
        registerPacket = packet
        pushPacket(packet)
    }

    private fun getSdkVersionToLong(): Long {
        var result: Long = 0
        val version = "1.0.815.20"
        val elements = version.split(".")
        if (elements.isNotEmpty()) {
            result += elements[0].toLong() * 1000000
        }
        if (elements.size > 1) {
            result += elements[1].toLong() * 1000
        }
        if (elements.size > 2) {
            result += elements[2].toLong()
        }
        return result
    }

    /**
     * Stored as displayParamPacket, so a reconnect applies the same play settings again.
     */
    fun setDisplayMsg(playParams: PlayParams) {
        val packet = BaseProtocolPacketExt("setPlayParams")
        packet.params = DisplayParam().apply {
            resolutionLevel = playParams.resolutionLevel
            playAudio = playParams.playAudio
            // enctype is 10 when h265 is requested, otherwise 2.
            enctype = if (playParams.h265) 10 else 2
        }
        displayParamPacket = packet
        pushPacket(packet)

    }


    /**
     * Queues an OnStopAVPacket carrying the given mode.
     */
    fun sendOnStopAV(mode: Int) {
        val packet = OnStopAVPacket()
        packet.mode = mode
        pushPacket(packet)
    }

    /**
     * Queues a PermissionStatusPacket carrying the given status.
     */
    fun sendPermissionStatus(permission: Int) {
        val packet = PermissionStatusPacket()
        packet.status = permission
        pushPacket(packet)
    }

    /**
     * Only type 0 is handled; any other type is logged and nothing is sent. The text goes out as a
     * clipboard_copy event with the paste flag.
     */
    fun sendText(type: Int, str: String, paste: Boolean) {
        if (type != 0) {
            LoggerUtils.e(MODEL, TAG, "not support sendText type:$type")
            return
        }

        val packet = SystemEventPacket()
        packet.data = SystemEventData().apply {
            opType = "clipboard_copy"
            this.text = str
            this.paste = paste
        }
        pushPacket(packet)
    }

    /**
     * isStop is set first, so a pullLicense or onPing reply that arrives later is ignored. When
     * connected, the calling thread blocks for up to 5 seconds until afterSend confirms that
     * stopStream was sent. A timeout or interrupt still falls through to destroyConnect.
     */
    fun stopStream() {
        LoggerUtils.i(MODEL, TAG, "stopStream ${this.sessionId}, change isStop = true")
        this.isStop = true
        if (this.isConnected()) {
            stopDownLatch = CountDownLatch(1)
            pushPacket(BaseProtocolPacket("stopStream"))
            pushPacket(BaseProtocolPacket("closeChannel"))
            try {
                stopDownLatch?.await(5L, TimeUnit.SECONDS)
                LoggerUtils.i(MODEL, TAG, "after send stopStream")
            } catch (e: InterruptedException) {
                LoggerUtils.e(MODEL, TAG, "stopStream await error:$e")
            }
        }
        destroyConnect()
    }

    /**
     * timing is created only on the first call, so the WebSocket start time stays that of the
     * first connect across reconnects.
     */
    open fun startPlay() {
        LoggerUtils.i(MODEL, TAG, "start play url:$serverUrl")
        if (serverUrl.isNullOrEmpty()) {
            LoggerUtils.e(MODEL, TAG, "serverUrl is null")
            return
        }
        if (timing == null) {
            timing = ControlPhaseTiming()
            timing!!.startTimeWebsocket = System.currentTimeMillis()
        }
        createConnect(serverUrl!!)
    }

    /**
     * Sends any command name with a raw string as params; params defaults to null.
     */
    fun sendJson(cmd: String, params: String? = null) {
        val packet = BaseProtocolPacketExt(cmd)
        packet.params = params
        pushPacket(packet)
    }

    fun sendWebrtcCandidate(sdpMid: String, sdpMLineIndex: Int, candidate: String) {
        val packet = ICEPacket()
        // The Candidate constructor takes candidate, index and mid, the reverse of this method's
        // parameter order.
        packet.candidate = Candidate(candidate, sdpMLineIndex, sdpMid)
        pushPacket(packet)
    }

    fun sendWebrtcSdp(sdp: String) {
        val packet = SdpPacket()
        packet.sdp = sdp
        pushPacket(packet)
    }

    /**
     * Each of the four waits is 10000 ms. The task names are public keys shared by
     * createTimeoutTask and removeTimeoutTask, so arming and clearing must use the same name.
     */
    companion object {
        private const val TAG: String = "WebSocket"
        private const val MODEL: String = "KT"
        private const val REGISTER_TIMEOUT: Long = 10_000
        const val TIMEOUT_TASK_REGISTER = "registerTimeout"
        private const val SDP_TIMEOUT: Long = 10_000
        const val TIMEOUT_TASK_SDP = "sdpTimeout"
        private const val CANDIDATE_TIMEOUT: Long = 10_000
        const val TIMEOUT_TASK_CANDIDATE = "candidateTimeout"
        private const val PULL_LICENSE_TIMEOUT: Long = 10_000
        const val TIMEOUT_TASK_PULL_LICENSE = "pullLicenseTimeout"
    }
}
