/*
 * Tests the signal client against a SignalService that plays the games app. Each test starts from
 * a reset SignalSdk, so binding and the support question begin anew. Calls that must run off the
 * main thread go through onIo, which launches them on the IO scope and idles the main looper until
 * they finish, because the bind's connection arrives on that looper. The tests cover sending game
 * info, a missing games app, a bind that never answers, the log switch, release and unbind, and
 * the dock service.
 */
package com.oplus.signal

import android.app.Application
import android.content.ComponentName
import com.oplus.games.SignalService
import com.oplus.log.SignalLog
import com.oplus.signal.util.CoroutineUtils
import com.prilelor.oppo.await
import com.prilelor.oppo.installGamesApp
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignalSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val games = SignalService()

    /** Each test starts as a new process of the game: SignalSdk keeps its state per process. */
    @Before
    fun newProcess() {
        // SignalSdk's static fields would otherwise carry over from the previous test, so
        // reflection puts back the false and null values a fresh process starts with.
        for ((field, value) in listOf("hasInit" to false, "isSupport" to null, "isBind" to false, "iService" to null)) {
            SignalSdk::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        // The app context is cleared too; dockServiceStartsAndStops sets it itself.
        SignalEnvironment.appContext = null
    }

    private fun <T> onIo(block: suspend () -> T): T {
        val call = CoroutineUtils.ioScope.async { block() }
        // Polling completion through await keeps the main looper running while the coroutine waits
        // on it; runBlocking then only reads the finished result.
        await("signal call") { call.isCompleted }
        return runBlocking { call.await() }
    }

    private fun sendGameInfo() = onIo { SignalSdk.sendGameInfo(app, "com.example.game", "{\"fps\":60}") }

    @Test
    fun sendGameInfoReachesGamesAppAndAsksSupportOnce() {
        installGamesApp(app, games)
        // sendGameInfo gives Unit when the games app was reached and null when it was not, as the
        // next two tests show.
        assertEquals(Unit, sendGameInfo())
        assertEquals("com.example.game", games.gamePkg)
        assertEquals("{\"fps\":60}", games.gameInfo)
        // The bind intent names the games app's service and carries the caller's package name and
        // aidl_version 1.
        val bind = shadowOf(app).nextStartedService
        assertEquals(ComponentName("com.oplus.games", "com.oplus.signal.SignalService"), bind.component)
        assertEquals(app.packageName, bind.getStringExtra("package_name"))
        assertEquals(1, bind.getIntExtra("aidl_version", 0))
        assertEquals(1, games.callbacks.size)
        // The second send must not ask for support again, so supportAsked stays at 1.
        sendGameInfo()
        assertEquals(1, games.supportAsked)
    }

    @Test
    fun withoutGamesAppNothingIsBound() {
        assertNull(sendGameInfo())
        // With com.oplus.games not installed, no connection is even attempted.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test
    fun unansweredBindTimesOut() {
        installGamesApp(app, games)
        // Robolectric then never delivers the connection, so the client's wait for it runs out and
        // no game info is sent.
        shadowOf(app).declareActionUnbindable("android.intent.action.SignalSdk")
        assertNull(sendGameInfo())
        assertNull(games.gameInfo)
    }

    @Test
    fun logSwitchOfGamesAppTurnsSignalLinesOnAndOff() {
        installGamesApp(app, games)
        sendGameInfo()
        games.setLogState(true, false)
        SignalLog.i("tag", "on")
        // Lines come out under Signal-> plus the caller's tag, with the message prefixed by [m].
        assertEquals("[m] on", ShadowLog.getLogsForTag("Signal->tag").single().msg)
        games.setLogState(false, false)
        SignalLog.i("tag", "off")
        // With the switch off, the second line is dropped and the count stays at 1.
        assertEquals(1, ShadowLog.getLogsForTag("Signal->tag").size)
    }

    @Test
    fun releaseUnregistersAndUnbindsOnlyWhenBound() {
        installGamesApp(app, games)
        sendGameInfo()
        onIo { SignalSdk.release() }
        assertTrue(games.callbacks.isEmpty())
        // Release unregisters the callback and clears isBind; the unbind itself lands on the
        // looper, hence the await.
        assertFalse(SignalSdk.isBind)
        await("unbind") { shadowOf(app).unboundServiceConnections.size == 1 }
        // A second release while unbound must not unbind again.
        onIo { SignalSdk.release() }
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        // bindGameService and unbindService can also be called directly, and isBind follows them.
        SignalSdk.bindGameService()
        await("bind") { SignalSdk.isBind }
        SignalSdk.unbindService()
        assertFalse(SignalSdk.isBind)
    }

    @Test
    fun dockServiceStartsAndStops() {
        SignalEnvironment.appContext = app
        SignalSdk.startGameDockerService()
        val start = shadowOf(app).nextStartedService
        assertEquals(ComponentName("com.oplus.games", "com.oplus.games.gamedock.GameDockService"), start.component)
        assertEquals(app.packageName, start.getStringExtra("package_name"))
        assertEquals(1, start.getIntExtra("state", 0))
        SignalSdk.stopGameDockerService()
        assertEquals(start.component, shadowOf(app).nextStoppedService.component)
    }
}
