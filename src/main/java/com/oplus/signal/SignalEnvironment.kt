/*
 * Holds one application Context for the whole process, null until a caller assigns it.
 */
package com.oplus.signal

import android.content.Context

object SignalEnvironment {

    var appContext: Context? = null
}
