/*
 * Runs block, logs any exception with tag and function name, and returns null on failure or the
 * block's own result.
 */
package com.oplus.signal.util

import com.oplus.log.SignalLog

fun <T : Any?> runCatch(tag: String, funcName: String, block: () -> T): T? {
    val result = runCatching { block() }
    result.isFailure.yes {
        SignalLog.e(tag, "execute func $funcName error!", result.exceptionOrNull())
    }
    return if (result.isFailure) null else result.getOrNull()
}
