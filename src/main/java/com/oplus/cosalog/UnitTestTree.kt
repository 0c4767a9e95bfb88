/*
 * Prints each Timber call to standard output as "tag [level] : message", with a null tag shown as
 * "System", unknown priorities as "V", and any throwable not printed.
 */
package com.oplus.cosalog

import android.util.Log
import timber.log.Timber

class UnitTestTree : Timber.Tree() {

    private val templateLog = "%s [%s] : %s"

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        val level = when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> "V"
        }

        println(String.format(templateLog, tag ?: "System", level, message))
    }
}
