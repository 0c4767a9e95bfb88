package com.prilelor.oppo

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.oplus.games.SignalService
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Lets the main looper run, as a phone would, until [done] holds or 15 s have passed. */
fun await(what: String, done: () -> Boolean) {
    // Wall-clock 15 s, checked every 10 ms; each round runs what was posted to the main looper,
    // such as UI hops and bind callbacks.
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    // Fails rather than returning, so a hung step names itself.
    fail("timed out waiting for $what")
}

/** Plays the phone's games app: installs com.oplus.games and answers the signal client's bind with [games]. */
fun installGamesApp(app: Application, games: SignalService) {
    // The signal client binds nothing unless this package is installed.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.oplus.games" })
    val bind = Intent("android.intent.action.SignalSdk")
        .setComponent(ComponentName("com.oplus.games", "com.oplus.signal.SignalService"))
    // Robolectric answers bindService for exactly this action and component with [games].
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, games)
}
