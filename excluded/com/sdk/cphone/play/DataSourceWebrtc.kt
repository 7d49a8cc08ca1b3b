/*
 * Connects a WebRTC session to the control connection. SDP offers and ICE candidates that arrive
 * before a client exists are cached, then replayed once preControl builds a client on a
 * SurfaceViewRenderer. The client's answer and local candidates go back through the base class.
 * Touch, key, sensor and start-reply input is packed into protocol packets and sent over the
 * WebSocket until openDataChannel moves it to the data channel. A handler thread created in
 * startPlay re-requests a keyframe each second until the first frame renders. stopWebrtcClient
 * tears the thread and client down, and reconnect rebuilds them.
 */
package com.sdk.cphone.play

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.talbera.liblogger.core.LoggerUtils
import com.google.gson.Gson
import com.sdk.cphone.base.utils.CommonUtils
import com.sdk.cphone.play.webrtc.HandlerTouchEvent
import com.sdk.cphone.play.webrtc.client.IWebRtc
import com.sdk.cphone.play.webrtc.client.WebRtcClient
import com.sdk.cphone.videorender.webrtc.widget.IView
import com.sdk.cphone.videorender.webrtc.widget.WebRtcViewRender
import com.sdk.cphone.ws.packet.BaseProtocolPacket
import com.sdk.cphone.ws.packet.KeyEventPacket
import com.sdk.cphone.ws.packet.OnStartAVPacket
import com.sdk.cphone.ws.packet.OnStartSensorsPacket
import com.sdk.cphone.ws.packet.SensorsPacket
import com.sdk.cphone.ws.packet.TouchPacket
import com.sdk.cphone.ws.vo.TouchEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.SurfaceViewRenderer
import org.webrtc.custom.WsVideoDataChannel

/**
 * Acts as the client's IWebRtc callback, the renderer's IView touch and frame target, and the data
 * channel's observer.
 */
class DataSourceWebrtc constructor(val callback: DataSourceCallBack
) : DataSource2(), IWebRtc, IView, DataChannel.Observer {

    companion object {
        private const val TAG = "DataSourceWebrtc"

        /**
         * reconnect calls this again before preControl, so a new client is always built after it.
         */
        fun init(context: Application) {
            WebRtcClient.init(context)
        }
    }

    /**
     * Raw JSON candidates received while no client exists, guarded by the instance lock.
     */
    private val candidates = ArrayList<String>()
    private var isIceConnected = false

    /**
     * Remote offer kept until a client can answer it; null once consumed or after
     * stopWebrtcClient.
     */
    private var sdp: String? = null
    private var mWebRtcClient: WebRtcClient? = null
    private var mSurfaceViewRenderer: SurfaceViewRenderer? = null

    private var lastReceiveFrameTime: Long = 0

    /**
     * Read by runnable on iFrameThread and written from callbacks on other threads, hence
     * volatile.
     */
    @Volatile
    private var isFirstReceiveSteam = false

    private var iceReconnectNum = 0

    /**
     * Becomes 0 once a custom video source is added and is reported as mediaModel in the
     * first-frame timing.
     */
    private var videoModel = 1

    var surface: View? = null

    private var iFrameThread: HandlerThread? = null

    private var iFrameHandle: Handler? = null

    /**
     * Goes false after a WebSocket reconnect succeeds and true again at the next first frame;
     * while false, MotionEvents are dropped.
     */
    @Volatile
    private var enableTouch = true

    //数据包是否通过Websocket发送, DataChannel打开后改为false
    private var sendTouchUseWs = true

    /**
     * Runs on iFrameThread and re-arms itself, so a keyframe is requested every 1000 ms until a
     * frame renders or playback stops.
     */
    val runnable = Runnable {
        if (!isFirstReceiveSteam && !this.isStop()) {
            requestIFrame()
            LoggerUtils.i("KT", TAG, "拉流超时, 召唤i帧:$sessionId, isStop:${this.isStop()}")
            monitoringStreamTimeout()
        }
    }

    /**
     * 检测1000ms内是否收到首帧
     */
    private fun monitoringStreamTimeout() {
        if (!this.isStop()) {
            iFrameHandle?.apply {
                // Clearing first means repeated arming never leaves more than one pending
                // runnable.
                removeCallbacksAndMessages(null)
                postDelayed(runnable, 1000 * 1)
            }
        }
    }

    /**
     * 创建client, 并处理已缓存的sdp和candidate
     */
    private fun onCreateWebrtcClient(num: Int) {
        // The class-wide lock serializes creation against stopWebrtcClient across every instance.
        synchronized(DataSourceWebrtc::class.java) {
            LoggerUtils.i("KT", TAG, "onCreateWebrtcClient num: $num")
            // With no renderer and no client, nothing is created here and the cache is kept for a
            // later call; an existing client is reused.
            if (mSurfaceViewRenderer != null && mWebRtcClient == null) {
                mWebRtcClient = WebRtcClient(this)
                mWebRtcClient?.run {
                    setDataChannelObserver(this@DataSourceWebrtc)
                    lastReceiveFrameTime = -1
                }
            }
            mWebRtcClient?.onCreate(CommonUtils.sApplication, null)
            mSurfaceViewRenderer?.let {
                mWebRtcClient?.setSurface(it)
            }
            isIceConnected = false
            // The cached SDP is replayed before the candidates so the answer exists before
            // candidates are added. Every cached candidate is replayed, in arrival order.
            sdp?.apply {
                if (this.isNotEmpty()) {
                    onWebrtcSdp(this)
                }
            }
            synchronized(this) {
                // A copy is iterated because removal changes the list. onWebrtcCandidate adds each
                // value back and removes it again, since a client now exists, so the cache ends
                // empty.
                candidates.toList().forEach {
                    candidates.remove(it)
                    if (it.isNotEmpty()) {
                        onWebrtcCandidate(it)
                    }
                }
            }
        }
    }

    private fun requestIFrame() {
        if (!this.isStop()) {
            sendJson("requestKeyframe")
        }
    }

    private fun stopIFrameTask() {
        try {
            Log.i(TAG, "停止请求i帧任务.$sessionId")
            iFrameHandle?.removeCallbacksAndMessages(null)
            // The handler runs on iFrameThread's looper, so this and the next quit act on the same
            // thread; join then waits at most 1000 ms, and an interruption is only logged.
            iFrameHandle?.looper?.quitSafely()
            iFrameHandle = null
            iFrameThread?.quitSafely()
            iFrameThread?.join(1000)
            iFrameThread = null
        } catch (e: InterruptedException) {
            Log.e(TAG, "停止i帧任务失败.")
        }
    }

    /**
     * Over the data channel the session id is stamped first, as an empty string if null; with no
     * client the packet is dropped.
     */
    private fun submitPacket(packet: BaseProtocolPacket) {
        if (sendTouchUseWs) {
            pushPacket(packet)
        } else {
            packet.setSessionId(sessionId ?: "")
            mWebRtcClient?.pushPacket(packet)
        }
    }

    /**
     * The mode changes to 0 even when no client exists to take the source.
     */
    fun addCustomVideoSource(width: Int, height: Int, fps: Int, wsVideoDataChannel: WsVideoDataChannel) {
        videoModel = 0
        mWebRtcClient?.addCustomVideoSource(width, height, fps, wsVideoDataChannel)
    }

    override fun createAnswer(sdp: String) {
        mWebRtcClient?.createAnswer(sdp)
    }

    /**
     * Every code is forwarded; only the reconnect-success code also turns touch off.
     */
    override fun handleCallback(code: Int, obj: String) {
        if (code == MsgCode.CODE_RETRY_CONNECT_SUCCESS) {
            LoggerUtils.i("KT", TAG, "Websocket重连成功, 禁用触控事件")
            enableTouch = false
        }
        callback.handleCallback(code, obj)
    }

    override fun onFirstFrameRendered() {
        timing?.run {
            endTimeFirstFrame = System.currentTimeMillis()
            // totalTime is the span from the WebSocket start to the first frame, e.g. start 1000
            // and end 1800 give 800.
            totalTime = endTimeFirstFrame!! - startTimeWebsocket!!
            mediaModel = videoModel
            callback.handleCallback(MsgCode.CODE_FIRST_FRAME_TIME, Gson().toJson(this))
        }
        LoggerUtils.i("KT", TAG, "首帧耗时:${timing?.totalTime},视频类型:${videoModel}")
        isFirstReceiveSteam = true
        enableTouch = true
        // Cancels the pending keyframe retry.
        iFrameHandle?.removeCallbacksAndMessages(null)
    }

    override fun onIceCandidate(candidate: IceCandidate?) {
        iceReconnectNum = 0
        LoggerUtils.i(
            "KT",
            TAG,
            "onIceCandidate sdpMid: ${candidate?.sdpMid}, sdpMLineIndex: ${candidate?.sdpMLineIndex}, sdp: ${candidate?.sdp}"
        )
        // A null candidate is only logged.
        candidate?.run {
            sendWebrtcCandidate(sdpMid, sdpMLineIndex, sdp)
        }
    }

    override fun onMessage(buffer: DataChannel.Buffer?) {
        buffer?.run {
            if (binary) {
                // The native buffer is direct and has no backing array, so its bytes are copied out.
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                postBinaryFromNative(bytes)
            } else {
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                // Text frames are decoded as UTF-8 and handled as responses; binary frames go
                // straight to the callback.
                val data = String(bytes, Charsets.UTF_8)
                LoggerUtils.d("KT", TAG, "DataChannel onMessage: $data")
                onMessageResp(data)
            }
        }
    }

    fun onStartAV(mode: Int, errCode: Int?) {
        OnStartAVPacket().let { packet ->
            packet.setMode(mode)
            packet.setErrCode(errCode)
            // errCode 0 gives "ok"; anything else, null included, gives "reject".
            packet.setErrMsg(if (errCode == 0) "ok" else "reject")
            submitPacket(packet)
        }
    }

    fun onStartSensor(type: Int, errCode: Int?) {
        OnStartSensorsPacket().let { packet ->
            packet.setType(type)
            packet.setErrCode(errCode)
            packet.setErrMsg(if (errCode == 0) "ok" else "reject")
            submitPacket(packet)
        }
    }

    override fun onStateChange() {
    }

    override fun onTouchEvent(event: MotionEvent?, showPointEnable: Boolean) {
        if (!enableTouch) {
            LoggerUtils.i("KT", TAG, "WebRTC未连接,禁用触控..")
            return
        }
        Log.d(TAG, "触控事件开始:" + System.currentTimeMillis())
        // HandlerTouchEvent receives this instance, which also implements the array form of
        // onTouchEvent below.
        HandlerTouchEvent.handlerMotionEvent(event, showPointEnable, this)
    }

    override fun onBufferedAmountChange(l: Long) {
    }

    override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
    }

    override fun onWebRtcCallBack(type: String, msg: String) {
        // Only the local answer is acted on and sent to signaling; other types are ignored.
        if ("answerSdp" == type) {
            Log.d(TAG, "onWebRtcCallBack type: $type, msg:length: ${msg.length}")
            sendWebrtcSdp(msg)
        }
    }

    @Synchronized
    override fun onWebrtcCandidate(candidate: String) {
        LoggerUtils.i("KT", TAG, "onWebrtcCandidate candidate: $candidate")
        candidates.add(candidate)
        // With no client yet the value stays cached. Once it is consumed it leaves the cache. A
        // missing sdpMid becomes null and a missing index becomes -1. A parse error is only
        // printed, and the candidate is dropped.
        if (!TextUtils.isEmpty(candidate) && mWebRtcClient != null) {
            candidates.remove(candidate)
            try {
                val json = JSONObject(candidate)
                var sdpMid: String? = null
                var sdpMLineIndex = -1
                var finCandidate: String? = null
                if (json.has("sdpMid")) {
                    sdpMid = json.getString("sdpMid")
                }
                if (json.has("sdpMLineIndex")) {
                    sdpMLineIndex = json.getInt("sdpMLineIndex")
                }
                if (json.has("candidate")) {
                    finCandidate = json.getString("candidate")
                }
                mWebRtcClient?.addIceCandidate(IceCandidate(sdpMid, sdpMLineIndex, finCandidate))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    fun onWebrtcSdp(sdp: String) {
        this.sdp = sdp
        Log.d(TAG, "onWebrtcSdp len: ${sdp.length}, sdp: $sdp")
        // An empty offer stays cached as empty, and the replay in onCreateWebrtcClient skips it.
        if (!TextUtils.isEmpty(sdp) && mWebRtcClient != null) {
            this.sdp = null
            mWebRtcClient?.createAnswer(sdp)
        }
    }

    override fun openDataChannel() {
        // Nothing in this class sets it back to true, so packets keep using the data channel even
        // after reconnect.
        sendTouchUseWs = false
        LoggerUtils.i("KT", TAG, "open DataChannel Support")
    }

    override fun postBinaryFromNative(data: ByteArray) {
        callback.onBinaryCallBack(data)
    }

    fun preControl() {
        // A WebRtcViewRender only takes touch; a SurfaceViewRenderer becomes the render target and
        // reports first frames here. If the surface is neither, no client is created unless one
        // already exists.
        if (surface is WebRtcViewRender) {
            (surface as WebRtcViewRender).setITouch(this)
        }
        if (surface is SurfaceViewRenderer) {
            mSurfaceViewRenderer = surface as SurfaceViewRenderer
            mSurfaceViewRenderer?.setRendererEvents(this)
        }
        onCreateWebrtcClient(0)
    }

    override fun reconnect() {
        Log.i(TAG, "reconnect....")
        // Runs on the main thread in this order: stop and clear, init, rebuild, then the base
        // reconnect, so new signaling finds a client or is cached.
        CoroutineScope(Dispatchers.Main).launch {
            stopWebrtcClient()
            init(CommonUtils.sApplication)
            preControl()
            super.reconnect()
        }
    }

    /**
     * Re-arms the renderer's first-frame callback and starts the 1000 ms keyframe watch.
     */
    override fun resetFirstFrameState() {
        if (surface is SurfaceViewRenderer) {
            (surface as SurfaceViewRenderer).resetFirstFrameRendered()
        }
        monitoringStreamTimeout()
    }

    fun sendKeyEvent(action: Int?, scanCode: Int?) {
        val packet = KeyEventPacket()
        packet.setAction(action)
        packet.setScanCode(scanCode)
        submitPacket(packet)
    }

    fun sendSensor(type: Int, x: Float, y: Float, z: Float, timestamp: Long) {
        val packet = SensorsPacket()
        packet.setType(type)
        packet.setData(floatArrayOf(x, y, z))
        packet.setTimestamp(timestamp)
        submitPacket(packet)
    }

    /**
     * The flag is inverted into a pause flag; the result is null when there is no client.
     */
    fun setAudioEnabled(enable: Boolean): Unit? = mWebRtcClient?.setPauseAudio(!enable)

    /**
     * A new thread and handler are made on each call, before the base starts play, so
     * monitoringStreamTimeout has a handler to post to.
     */
    override fun startPlay() {
        isFirstReceiveSteam = false
        iFrameThread = HandlerThread("iFrameThread").apply {
            start()
            iFrameHandle = Handler(looper)
        }
        super.startPlay()
    }

    fun stopWebrtcClient() {
        // Class lock, then instance lock: the order onCreateWebrtcClient takes them in when it
        // replays the cache, so the two never wait on each other.
        synchronized(DataSourceWebrtc::class.java) {
            synchronized(this) {
                stopIFrameTask()
                // Keeps an already running runnable from requesting again or re-arming.
                isFirstReceiveSteam = true
                stopStream()
                mWebRtcClient?.onDestroy()
                mWebRtcClient = null
                candidates.clear()
                sdp = null
            }
        }
    }

    override fun onTouchEvent(action: Int, count: Int, x: IntArray, y: IntArray, force: FloatArray) {
        val touchEvent = TouchEvent()
        touchEvent.setAction(action)
        // Milliseconds times 1000 give microseconds, e.g. 1700 becomes 1700000.
        touchEvent.setTimestamp(System.currentTimeMillis() * 1000)
        touchEvent.setPressure(force)
        touchEvent.setX(x)
        touchEvent.setY(y)
        TouchPacket().let { packet ->
            packet.setTouchEvent(touchEvent)
            packet.setCounts(count)
            submitPacket(packet)
        }
    }
}
