/*
 * Manages one OkHttp WebSocket connection for subclasses: createConnect builds a client that
 * checks certificates against the platform defaults and opens the socket, and the listener
 * callbacks decide what happens next. Outgoing data goes through pushPacket into a bounded packet
 * queue and a byte queue. Two single-thread executors drain these queues once onOpen sets
 * isConnected and assigns a fresh sessionId. Separate HandlerThreads run a 30-second connect
 * timeout, a delayed ping and reconnect attempts, and destroyConnect tears all of them down.
 * Unexpected closes and listed network failures call retryConnection, which makes up to ten
 * reconnect() attempts before calling retryConnectFail; isStop, cleared by createConnect and set
 * by destroyConnect, turns retries, pings and failure handling into no-ops.
 */
package com.sdk.cphone.ws

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.talbera.liblogger.core.LoggerUtils
import com.sdk.cphone.util.RandomStringUtils
import com.sdk.cphone.ws.packet.BaseProtocolPacket
import java.io.EOFException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener
import okio.ByteString
import org.apache.http.conn.ConnectTimeoutException

/**
 * The object registers itself as the OkHttp listener, so every connection event arrives through
 * the overridden callbacks below, on OkHttp's threads rather than under lock.
 */
abstract class WebSocket() : WebSocketListener(), PacketInterceptor, ConnectListener {
    private var client: OkHttpClient? = null
    private var webSocketClient: okhttp3.WebSocket? = null
    /**
     * Serializes createConnect and destroyConnect against each other; the listener callbacks never
     * take it.
     */
    protected val lock: ReentrantLock = ReentrantLock()
    /**
     * Cleared by createConnect and set in destroyConnect's finally block; while it is true,
     * retryConnection, execPingTask and onFailure do nothing.
     */
    @Volatile
    protected var isStop: Boolean = false
    /**
     * Becomes true in onOpen just before the consumer loops start, and false on onClosing, on a
     * retried network failure or in destroyConnect; the loops exit when they next see it false.
     */
    @Volatile
    protected var isConnected: Boolean = false
    /**
     * Holds up to 200 arrays. Neither queue is cleared on reconnect, so data pushed while
     * disconnected is sent after the next onOpen; only destroyConnect empties them.
     */
    protected var byteQueue: LinkedBlockingQueue<ByteArray>? = LinkedBlockingQueue(MAX_BYTE_QUEUE_SIZE)
    /**
     * Holds up to 100 packets; when it is full, pushPacket(BaseProtocolPacket) drops the new
     * packet without notice.
     */
    protected var packetQueue: LinkedBlockingQueue<BaseProtocolPacket>? = LinkedBlockingQueue(
        MAX_PACKET_QUEUE_SIZE
    )

    /**
     * Each createConnect replaces both with new single-thread executors, so each queue is drained
     * by one thread in FIFO order.
     */
    protected var stringTransferThreadExecutor: ExecutorService? = null
    protected var byteTransferThreadExecutor: ExecutorService? = null

    /**
     * Null from createConnect until onOpen assigns a random 12-character value; every text packet
     * is stamped with it before sending.
     */
    @Volatile
    protected var sessionId: String? = null

    private var serverUrl: String? = null
    private var pingTimeoutHandler: Handler? = null
    private var pingHandlerThread: HandlerThread? = null

    /**
     * Counts reconnect attempts since the last successful open; onOpen reads a non-zero value as a
     * retry success and then resets it to 0.
     */
    protected var retryConnectCount = 0
    private var maxRetryConnectCount: Int = 10
    /**
     * Milliseconds before each retry after the first, which runs with no delay.
     */
    private val retryConectDelay: Long = 1000
    private var retryHandler: Handler? = null
    private var retryThread: HandlerThread? = null

    /**
     * One Handler and one HandlerThread per task name, so each timeout runs on its own thread;
     * createTimeoutTask and removeTimeoutTask update both maps together.
     */
    private val timeoutHandlerContainer = ConcurrentHashMap<String, Handler>()
    private val timeoutThreadContainer = ConcurrentHashMap<String, HandlerThread>()
    private val TIMEOUT_WS_CONNECT: String = "wsConnectTimeout"
    /**
     * 30 000 ms; connectTimeout() runs if neither onOpen nor onFailure removes the task within
     * this time.
     */
    private val WS_CONNECT_DELY: Long = 30 * 1000


    companion object {
        private const val MAX_BYTE_QUEUE_SIZE = 200

        private const val MAX_PACKET_QUEUE_SIZE = 100

        /**
         * Milliseconds between an execPingTask call and the ping packet it queues.
         */
        private const val PING_INTERVAL: Long = 10000
        /**
         * Longest wait, in ms, for a quitting HandlerThread to finish in join.
         */
        private const val THEAD_QUIT_WAIT = 1000L
        /**
         * Both values are in seconds and are passed to OkHttp's connect and read timeouts.
         */
        private const val CONNECT_TIME: Long = 5
        private const val READ_TIME: Long = 5
        private const val TAG = "WebSocket"


        private const val MODEL = "KT"
    }

    /**
     * Removing entries while iterating is allowed because ConcurrentHashMap iterators are weakly
     * consistent and do not throw ConcurrentModificationException.
     */
    private fun clearTimeoutTask() {
        try {
            for (entry in timeoutHandlerContainer.entries) {
                removeTimeoutTask(entry.key)
            }
        } catch (e: Exception) {
            LoggerUtils.e(MODEL, TAG, "clearTimeoutTask Error: $e")
        }

    }

    /**
     * shutdownNow stops the dispatcher threads, evictAll closes idle pooled connections, and any
     * response cache is closed before the client reference is dropped.
     */
    private fun closeClient() {
        val httpClient = client
        httpClient?.dispatcher?.executorService?.shutdownNow()
        httpClient?.connectionPool?.evictAll()
        if (null != httpClient?.cache) {
            httpClient.cache!!.close()
        }
        client = null
    }

    /**
     * Removes only callbacks posted with the "ping" token, stops the looper, then waits up to 1 s
     * for the thread; both references are nulled, so a later setupPingTimer builds a new thread.
     */
    private fun closePingTimer() {
        LoggerUtils.i(MODEL, TAG, "stop ping task." + sessionId);
        try {
            pingTimeoutHandler?.removeCallbacksAndMessages("ping")
            pingTimeoutHandler?.looper?.quitSafely()
            pingTimeoutHandler = null
            pingHandlerThread?.quitSafely()
            pingHandlerThread?.join(THEAD_QUIT_WAIT)
            pingHandlerThread = null
        } catch (e: InterruptedException) {
            Log.e(TAG, "关闭ping 定时任务失败", e)
        }
    }

    /**
     * The null token removes every pending reconnect runnable, so an attempt already scheduled
     * cannot run after this.
     */
    private fun closeRetryTask() {
        LoggerUtils.i(MODEL, TAG, "stop Retry task." + sessionId);
        try {
            retryHandler?.removeCallbacksAndMessages(null)
            retryHandler = null
            retryThread?.quitSafely()
            retryThread?.join(THEAD_QUIT_WAIT)
            retryThread = null
        } catch (e: InterruptedException) {
            Log.e(TAG, "closeRetryTask", e)
        }
    }

    /**
     * Called from onOpen, so the next outage starts counting again from the first, undelayed
     * attempt.
     */
    private fun resetRetryConnect() {
        retryConnectCount = 0
        closeRetryTask()
    }

    /**
     * Each call schedules at most one reconnect(). For example, the first call moves the count
     * from 0 to 1 and posts with a 0 ms delay, and the second moves it from 1 to 2 with 1000 ms.
     * Once the count is 10, the next call runs retryConnectFail() instead. The retry thread is
     * created lazily and reused until closeRetryTask.
     */
    private fun retryConnection() {
        if (!isStop) {
            if (retryConnectCount < maxRetryConnectCount) {
                retryConnectCount++
                LoggerUtils.i(MODEL, TAG, "Retry connect, count:" + retryConnectCount)
                if (retryHandler == null) {
                    retryThread = HandlerThread("retryThread")
                    retryThread!!.start()
                    retryHandler = Handler(retryThread!!.looper)
                }

                val delay = if (retryConnectCount == 1) 0L else retryConectDelay
                Log.i(TAG, "retry connect delay:" + delay)
                retryHandler?.postDelayed({
                    Log.i(TAG, "isStop:" + isStop)
                    reconnect()
                }, delay)
            } else {
                LoggerUtils.e(MODEL, TAG, "Retry connect failed, count:" + retryConnectCount)
                retryConnectFail()
            }
        }

    }

    /**
     * Creates the ping thread only when none exists, then schedules the first ping.
     */
    private fun setupPingTimer() {
        LoggerUtils.i(MODEL, TAG, "setup ping task.");
        if (pingHandlerThread == null) {
            pingHandlerThread = HandlerThread("pingHandler")
            pingHandlerThread!!.start()
            pingTimeoutHandler = Handler(pingHandlerThread!!.looper)
        }
        execPingTask()
    }

    /**
     * Starts one loop per executor. Text packets are stamped with sessionId, passed to beforeSend,
     * serialized with toJSON, sent as text, then passed to afterSend. Byte arrays are wrapped as
     * ByteString and sent as binary frames.
     */
    private fun startConsumeQueue(sessionId: String) {
        LoggerUtils.i(
            MODEL,
            TAG,
            "start consuming message queue. isConnected:" + isConnected + ", sessionId:" + sessionId + ",timestamp:${System.currentTimeMillis()}"
        )
        stringTransferThreadExecutor?.submit {
            while (isConnected) {
                packetQueue?.apply {
                    // take() blocks while the queue is empty, so isConnected is checked again only
                    // after a packet has been taken and sent, or the wait ends when shutdownNow
                    // interrupts it.
                    val data = this.take()
                    data.setSessionId(sessionId)
                    beforeSend(data)
                    val jsonText = data.toJSON()
                    LoggerUtils.i(
                        MODEL,
                        TAG,
                        "Send Data:" + jsonText + ", timestamp:" + System.currentTimeMillis()
                    )
                    webSocketClient?.send(jsonText)
                    afterSend(data)
                }
            }
        }
        byteTransferThreadExecutor?.submit {
            while (isConnected) {
                byteQueue?.apply {
                    val buffer = this.take()
                    val byteString = ByteString.of(*buffer)
                    LoggerUtils.i(
                        MODEL,
                        TAG,
                        "Send Byte Data:" + byteString.size
                    )
                    webSocketClient?.send(byteString)
                }
            }
        }
    }

    /**
     * 连接到服务器
     */
    fun createConnect(url: String) {
        // Under the lock it resets the session state, arms the 30 s connect timeout, builds the
        // TLS client and starts the handshake asynchronously; the result arrives later in onOpen
        // or onFailure.
        lock.withLock {
            try {
                LoggerUtils.i(MODEL, TAG, "createConnect.")
                sessionId = null
                this.isStop = false
                this.serverUrl = url
                createTimeoutTask(TIMEOUT_WS_CONNECT, WS_CONNECT_DELY, Runnable {
                    connectTimeout()
                })

                val request: Request = Request.Builder().url(url).build()
                // 使用系统默认的证书校验
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates; the first trust manager is cast to X509TrustManager, and a
                // non-X509 entry would throw into the catch below.
                trustManagerFactory.init(null as KeyStore?)
                val trustManagerArray = trustManagerFactory.trustManagers
                val trustManager = trustManagerArray[0] as X509TrustManager
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustManagerArray, SecureRandom())
                val sslSocketFactory = sslContext.socketFactory
                client = OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIME, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build()
                // newWebSocket returns at once, and this object receives the listener callbacks
                // for the new connection.
                webSocketClient = client!!.newWebSocket(request, this)
                // A retry reopens without destroyConnect: the old connection's consumer loops, still
                // waiting in take, are interrupted, so the new loops run on fresh executors and
                // stamp the new sessionId.
                stringTransferThreadExecutor?.shutdownNow()
                stringTransferThreadExecutor = Executors.newSingleThreadExecutor()
                byteTransferThreadExecutor?.shutdownNow()
                byteTransferThreadExecutor = Executors.newSingleThreadExecutor()
            } catch (e: Exception) {
                // Any setup failure cancels the pending timeout and reports connectTimeout() at
                // once instead of after 30 s.
                LoggerUtils.e(MODEL, TAG, "createConnect error: " + e)
                removeTimeoutTask(TIMEOUT_WS_CONNECT)
                connectTimeout()
            }
        }

    }

    /**
     * Replaces any task of the same name first, then starts a dedicated HandlerThread and posts
     * the runnable after timeout ms. The thread stays alive after the runnable runs until
     * removeTimeoutTask quits it.
     */
    protected fun createTimeoutTask(taskName: String, timeout: Long, runnable: Runnable) {
        removeTimeoutTask(taskName)
        LoggerUtils.i(MODEL, TAG, "createTimeoutTask: $taskName");
        val thread = HandlerThread(taskName)
        thread.start()
        val handler = Handler(thread.looper)
        handler.postDelayed(runnable, timeout)
        timeoutHandlerContainer[taskName] = handler
        timeoutThreadContainer[taskName] = thread
    }


    fun destroyConnect() {
        LoggerUtils.i(MODEL, TAG, "begin destroyConnect " + sessionId + ".")
        lock.withLock {
            try {
                clearTimeoutTask()
                // isConnected is cleared before the executors shut down so the consumer loops stop
                // after their current packet; shutdownNow interrupts a loop waiting in take.
                isConnected = false
                closeRetryTask()
                closePingTimer()
                // Close code 1000 marks a normal closure; onClosed retries only for other codes.
                webSocketClient?.close(1000, "normal")
                webSocketClient = null
                closeClient()
                stringTransferThreadExecutor?.shutdownNow()
                stringTransferThreadExecutor = null
                byteTransferThreadExecutor?.shutdownNow()
                byteTransferThreadExecutor = null
                packetQueue?.clear()
                byteQueue?.clear()
            } catch (e: Exception) {
                LoggerUtils.e(MODEL, TAG, "destroyConnect error: " + e)
            } finally {
                // The finally block repeats the close in case a step above threw, and sets isStop
                // so later callbacks neither retry nor ping.
                webSocketClient?.close(1000, "normal")
                webSocketClient = null
                isStop = true
            }
        }
        LoggerUtils.i(MODEL, TAG, "destroyConnect end." + sessionId)
    }

    /**
     * Each call posts a single ping 10 s later under the "ping" token; the runnable clears other
     * pending pings and queues the ping packet but does not post the next one.
     */
    fun execPingTask() {
        //固定10秒
        if (!isStop) {
            pingTimeoutHandler?.apply {
                this.postDelayed({
                    pingTimeoutHandler?.removeCallbacksAndMessages("ping")
                    pushPacket(BaseProtocolPacket("ping"))
                }, "ping", PING_INTERVAL)
            }
        }
    }

    override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        LoggerUtils.i(MODEL, TAG, "onClosed, code:" + code + ", reason:" + reason)
        // Only an abnormal close code leads to a retry here; a normal 1000 close is handled in
        // onClosing.
        if (code != 1000) {
            retryConnection()
        }
    }

    override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        LoggerUtils.i(MODEL, TAG, "onClosing, code:" + code + ", reason:" + reason)
        closePingTimer()
        isConnected = false
        // A 1000 close frame from the peer while not stopped counts as a lost session, so it
        // reconnects.
        if (code == 1000 && !isStop) {
            LoggerUtils.i(MODEL, TAG, "onClosing try retryConnection.." )
            retryConnection()
        }
    }

    override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        Log.e(TAG, "onFailure", t)
        LoggerUtils.e(MODEL, TAG, "onFailure:" + t)
        // The connect timeout is cancelled on every failure, including failures that are not
        // retried.
        removeTimeoutTask(TIMEOUT_WS_CONNECT)
        if (isStop) {
            LoggerUtils.i(MODEL, TAG, "isStop onFailure ignore." )
            return
        }
        // Only these network errors clear isConnected and retry; any other Throwable is logged and
        // leaves isConnected, the ping timer and the queues as they are.
        if (t is SocketException ||
            t is UnknownHostException ||
            t is EOFException ||
            t is SocketTimeoutException ||
            t is ConnectTimeoutException
        ) {
            isConnected = false
            LoggerUtils.i(MODEL, TAG, "SocketException try retryConnection.." )
            retryConnection()
        }

    }

    override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
        super.onMessage(webSocket, text)
        LoggerUtils.i(MODEL, TAG, "onMessage: " + text)
    }

    override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        // A new random 12-character id for each successful open, so packets sent on different
        // connections carry different session ids.
        sessionId = RandomStringUtils.randomAlphanumeric(12)
        LoggerUtils.i(
            MODEL,
            TAG,
            "is open, Start processing the message queue. sessionId:" + sessionId
        )
        // 启动 ping 定时任务
        setupPingTimer()
        // Set before startConsumeQueue because both consumer loops test isConnected before their
        // first take and would exit at once otherwise.
        isConnected = true;
        startConsumeQueue(sessionId!!)
        // A non-zero count means this open came from retryConnection. For example, a count of 2
        // calls onRetryConnectSuccess and a count of 0 calls onConnectSuccess.
        if (retryConnectCount > 0) {
            onRetryConnectSuccess()
        } else {
            onConnectSuccess()
        }
        resetRetryConnect();
        removeTimeoutTask(TIMEOUT_WS_CONNECT)
    }

    fun pushPacket(packet: BaseProtocolPacket) {
        LoggerUtils.i(MODEL, TAG, "Put [" + packet.getCmdCode() + "] into the transmission queue.")
        // Works while disconnected, because the packet waits in the queue until a consumer loop
        // runs. offer never blocks, so when 100 packets are already waiting the new one is
        // dropped.
        packetQueue?.offer(packet)
    }

    protected fun removeTimeoutTask(taskName: String) {
        // Does nothing if no task has this name. Pending callbacks are removed before the thread
        // quits, and join waits up to 1 s for it to end.
        if (timeoutHandlerContainer.containsKey(taskName)) {
            LoggerUtils.i(MODEL, TAG, "removeTimeoutTask:" + taskName);
            timeoutHandlerContainer.get(taskName)?.removeCallbacksAndMessages(null);
            try {
                timeoutThreadContainer.get(taskName)?.quitSafely()
                timeoutThreadContainer.get(taskName)?.join(THEAD_QUIT_WAIT)
            } catch (e: InterruptedException) {
                Log.e(TAG, "关闭超时任务失败", e)
            }
            timeoutHandlerContainer.remove(taskName)
            timeoutThreadContainer.remove(taskName)
        }

    }

    override fun onMessage(webSocket: okhttp3.WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        LoggerUtils.i(MODEL, TAG, "onMessage bytes: " + bytes.size)
    }

    fun pushPacket(byteArray: ByteArray): Boolean? {
        // Returns true when queued, false when 200 arrays are already waiting, and null only if
        // byteQueue is null.
        return byteQueue?.offer(byteArray)
    }
}
