/*
 * Shares one scope on the IO dispatcher for background work. Its SupervisorJob keeps one failed
 * child from cancelling the others. The handler logs uncaught failures through SignalLog only when
 * the exception has a message. The two launch helpers differ only in whether the Job is returned.
 */
package com.oplus.signal.util

import android.os.Looper
import com.oplus.log.SignalLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Desc: Coroutine utils
 */
object CoroutineUtils {

    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.message?.let { SignalLog.e("CoroutineUtils", it, exception) }
        }
    }

    val ioScope = CoroutineScope(SupervisorJob() + exceptionHandler + Dispatchers.IO)

    @Suppress("unused")
    fun runInCoroutineScope(block: suspend CoroutineScope.() -> Unit) {
        ioScope.launch { block() }
    }

    fun isOnMainThread(): Boolean {
        // myLooper is null on threads without a Looper, so those also return false.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    @Suppress("unused")
    fun runInCoroutineScopeJob(block: suspend CoroutineScope.() -> Unit): Job {
        return ioScope.launch { block() }
    }
}
