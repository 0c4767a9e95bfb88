package com.oplus.log

import timber.log.Timber

/**
 * The signal client's log: every record goes through Timber with the caller's tag, and so through
 * the SignalTree that initLog plants.
 */
object SignalLog {

    /**
     * Guarded by initLog's lock, so repeated inits plant one tree, not duplicates that would
     * repeat every line.
     */
    private var planted = false

    /**
     * Plants one SignalTree for the process; later calls change nothing.
     */
    @Synchronized
    fun initLog(processName: String) {
        if (!planted) {
            Timber.plant(SignalTree(processName))
            planted = true
        }
    }

    /**
     * Timber.tag holds for the next call on this thread only, so each record sets it anew.
     */
    fun d(tag: String, msg: String) = Timber.tag(tag).d(msg)

    fun i(tag: String, msg: String) = Timber.tag(tag).i(msg)

    fun w(tag: String, msg: String) = Timber.tag(tag).w(msg)

    fun e(tag: String, msg: String, t: Throwable? = null) = Timber.tag(tag).e(t, msg)
}
