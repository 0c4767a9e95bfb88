/*
 * Sends Timber calls to Logcat under "Signal" or "Signal->tag", with each message prefixed by a
 * marker taken from the process name. Every tree shares the companion's switches, so isLoggable
 * ignores tag and priority. A throwable adds a second ERROR line.
 */
package com.oplus.log

import android.util.Log
import timber.log.Timber

class SignalTree(processName: String) : Timber.Tree() {

    /**
     * Checked in order, so a name containing both "feature" and "oiface" gets "[f] ".
     */
    private val processPrefix: String = if (processName.contains("feature")) {
        "[f] "
    } else if (processName.contains("oiface")) {
        "[o] "
    } else {
        "[m] "
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        val subTag = "$TAG${if (tag != null) "->$tag" else ""}"

        Log.println(priority, subTag, "$processPrefix$message")

        t?.run {
            Log.println(Log.ERROR, subTag, "${processPrefix}error - $cause:${this.message}")
        }
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return dynamic || isQELogOn || isQELogOnMTK
    }

    companion object {
        private const val TAG = "Signal"

        /**
         * Read once when the companion is initialized, so later changes to the property are not
         * seen.
         */
        private var dynamic = Log.isLoggable(TAG, Log.DEBUG)

        private var isQELogOn = false
        private var isQELogOnMTK = false

        fun refreshLog(logOn: Boolean, logOnMtk: Boolean) {
            Timber.i("logSwitchChanged")
            isQELogOn = logOn
            isQELogOnMTK = logOnMtk
            Timber.i("logSwitchChanged  sIsQELogOn = %s", isQELogOn)
            Timber.i("logSwitchChanged  sIsQELogOnMTK = %s", isQELogOnMTK)
        }
    }
}
