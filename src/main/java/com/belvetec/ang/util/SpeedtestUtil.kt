package com.belvetec.ang.util

import java.net.Socket

/** Speed tests: the sockets of running TCP tests, closed when the list screen goes. */
object SpeedtestUtil {
    private val tcpTestingSockets = ArrayList<Socket?>()

    fun closeAllTcpSockets() {
        synchronized(this) {
            tcpTestingSockets.forEach { runCatching { it?.close() } }
            tcpTestingSockets.clear()
        }
    }
}
