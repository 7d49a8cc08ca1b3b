/*
 * The stub server is created lazily on the first fresh call, which stores its base URL in
 * cphone.server; every fresh call resets the server's state and returns it.
 */
package com.talbera

import com.talbera.stub.CloudServer

/** stubs/ 中的服务器替身，在本机空闲端口上运行，应用通过 cphone.server 指向它 */
object TestServer {
    private val server: CloudServer by lazy {
        CloudServer.start(0, "stubs/server/data.json").also { System.setProperty("cphone.server", it.baseUrl()) }
    }

    /** 每个测试从数据文件的初始状态开始 */
    fun fresh(): CloudServer = server.also { it.reset() }
}
