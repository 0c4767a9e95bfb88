/*
 * Drives the channel plug-in through one whole game session as a single Robolectric test, printing
 * what comes back rather than asserting it. It registers the game's result callback with JyslSDK,
 * starts PartnerServer and makes the signal client's bind reach a SignalService. It then calls
 * init, login, role report, pay, logout and exit on ProxyPluginSDK in that order. After each
 * asynchronous step it waits on the main looper for the matching result code: a 3 for login, an 11
 * for pay and a second 3 after logout. It ends by exercising the signal client (send, log switch,
 * dock service, release) and the OAID lookup.
 */
package com.prilelor.oppo

import android.app.Activity
import android.content.DialogInterface
import com.nearme.game.sdk.GameCenterSDK
import com.obnetia.framework.PrileLorConfig
import com.obnetia.framework.bean.DcPayParam
import com.obnetia.framework.bean.DcRoleParam
import com.obnetia.oaid.IGetter
import com.obnetia.oaid.impl.OAIDFactory
import com.obnetia.openapi.JyslSDK
import com.oplus.games.SignalService
import com.oplus.log.SignalLog
import com.oplus.signal.SignalSdk
import com.oplus.signal.util.CoroutineUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import partner.PartnerServer

/**
 * The game's part, under Robolectric: run with `mvn -q -Pexample test`. It hands its Activity to
 * the framework, starts the stand-ins, and calls every job in a game's order, printing what comes
 * back.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Result codes the game callback receives, in arrival order; the awaits below read it to tell
     * when an asynchronous step has answered.
     */
    private val results = mutableListOf<Int>()

    @Test
    fun game() {
        // setup() takes the Activity through create, start and resume, so it can host dialogs and
        // be finished at the end.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Registered before any SDK call, because results such as the login's code 3 are delivered
        // through the callback JyslSDK stores here.
        JyslSDK.getInstance().init(activity) { code, data ->
            results.add(code)
            println("game got result $code: $data")
        }
        // Started before pay because the order request is posted to the partner server over
        // DcHttp; its received list is printed after exit.
        PartnerServer.start()
        val app = RuntimeEnvironment.getApplication()
        val games = SignalService()
        // Makes the signal client's bind resolve to games, so the later sendGameInfo reaches it
        // and its gamePkg, gameInfo and callbacks can be printed.
        installGamesApp(app, games)

        val sdk = ProxyPluginSDK.getInstance()
        println("== init, login")
        // Init comes first: a login issued before init only initialises, as
        // loginBeforeInitOnlyInits checks.
        sdk.initsdk()
        sdk.login()
        await("login") { 3 in results }
        println("logged in as ${PrileLorConfig.sUid}")

        println("== role report")
        PrileLorConfig.onEnterRoleInfo = DcRoleParam("r1", "Hero", "1", "s1", "Server 1")
        sdk.enterGame()
        GameCenterSDK.reports.forEach { println("game center got role ${it.roleId} ${it.roleName} level ${it.roleLevel} on ${it.realmName}") }

        println("== pay (the billing stand-in answers unpaid)")
        sdk.localpay(DcPayParam().apply { price = 6f; productName = "60 gems"; productDesc = ""; extension = "ext-1" })
        // With the billing answering unpaid, the outcome is result 11, the pay-failed code.
        await("pay result") { 11 in results }
        GameCenterSDK.lastPay.run { println("game center was asked to pay $amount cents for $order ($productName)") }

        println("== logout (an h5 game logs in again)")
        sdk.logout()
        // Logging out starts a fresh login for this game, so the wait is for a second code 3.
        await("login again") { results.count { it == 3 } == 2 }

        println("== exit")
        // The back press is consumed and opens a confirm dialog; the activity finishes only once
        // that dialog's positive button is clicked.
        println("back press consumed: ${sdk.onBackPressed()}")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("finish") { activity.isFinishing }
        println("activity finishing after confirm: ${activity.isFinishing}")
        PartnerServer.received.forEach { println("partner server got $it") }

        println("== signal client")
        // Run on CoroutineUtils' IO scope so the main thread stays free to idle the looper inside
        // await while the bind's connection is delivered.
        val sent = CoroutineUtils.ioScope.async { SignalSdk.sendGameInfo(app, "com.example.game", "{\"scene\":\"battle\"}") }
        await("sendGameInfo") { sent.isCompleted }
        // runBlocking only collects a result that is already complete, so it does not block here.
        println("sendGameInfo gave ${runBlocking { sent.await() }}; games app got ${games.gamePkg} ${games.gameInfo}, ${games.callbacks.size} callback")
        // Turns the games app's log switch on, so the next SignalLog line is written under the tag
        // Signal-> plus the caller's tag.
        games.setLogState(true, false)
        SignalLog.i("Example", "written while the switch is on")
        ShadowLog.getLogsForTag("Signal->Example").forEach { println("log ${it.tag}: ${it.msg}") }
        SignalSdk.startGameDockerService()
        println("started ${shadowOf(app).allStartedServices.last().component?.className}")
        SignalSdk.stopGameDockerService()
        println("stopped ${shadowOf(app).nextStoppedService.component?.className}")
        // release also runs on the IO scope; the callback count printed afterwards shows whether
        // the games app was unregistered.
        val released = CoroutineUtils.ioScope.async { SignalSdk.release() }
        await("release") { released.isCompleted }
        println("released; games app holds ${games.callbacks.size} callbacks")

        println("== OAID")
        // The factory gives the default lookup, which reports an error rather than an OAID, as
        // defaultOaidIsUnsupported checks.
        val oaid = OAIDFactory.create()
        oaid.doGet(object : IGetter {
            override fun onOAIDGetComplete(oaid: String) = println("OAID $oaid")
            override fun onOAIDGetError(exception: Exception) = println("OAID supported: ${oaid.supported()}, error: $exception")
        })
    }
}
