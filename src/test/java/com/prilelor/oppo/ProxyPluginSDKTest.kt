/*
 * Tests ProxyPluginSDK end to end against PartnerServer and GameCenterSDK. Their settable fields
 * (payResultCode, failNextLogin, failVerification, orderTerms) choose each scenario, and their
 * records (received requests, lastPay, reports) are what the tests assert on. setUp resets all of
 * these and PrileLorConfig's statics, because they are shared across tests. The results the game
 * would get are gathered as (code, data) pairs. Logins and payments finish on HTTP threads and the
 * main looper, so the tests wait for them with await instead of asserting at once.
 */
package com.prilelor.oppo

import android.app.Activity
import android.content.DialogInterface
import com.nearme.game.sdk.GameCenterSDK
import com.obnetia.framework.PrileLorConfig
import com.obnetia.framework.bean.DcPayParam
import com.obnetia.framework.bean.DcRoleParam
import com.obnetia.openapi.JyslSDK
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import partner.PartnerServer

@RunWith(RobolectricTestRunner::class)
class ProxyPluginSDKTest {
    private val sdk = ProxyPluginSDK.getInstance()
    /**
     * A copy-on-write list, so the test thread can read it while callbacks add to it.
     */
    private val results = CopyOnWriteArrayList<Pair<Int, JSONObject>>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        JyslSDK.getInstance().init(activity) { code, data -> results.add(code to data) }
        PartnerServer.start()
        // received is cleared so each test sees only its own requests; tests that need discounts
        // or pay types set orderTerms themselves.
        PartnerServer.received.clear()
        PartnerServer.orderTerms = JSONObject()
        // Unpaid is the default billing outcome; tests switch to 0 or PAY_CANCELLED for the other
        // results.
        GameCenterSDK.payResultCode = GameCenterSDK.PAY_UNPAID
        GameCenterSDK.failNextLogin = false
        GameCenterSDK.failVerification = false
        GameCenterSDK.lastPay = null
        GameCenterSDK.reports.clear()
        // IS_OPEN_LOGIN was read from config when the class loaded; forcing 0 keeps login open
        // unless a test closes it.
        PrileLorConfig.IS_OPEN_LOGIN = 0
        PrileLorConfig.getInstance().setIsInit(false)
        PrileLorConfig.getInstance().setIsLogin(false)
        PrileLorConfig.sUid = null
        PrileLorConfig.sToken = null
        PrileLorConfig.onEnterRoleInfo = null
        PrileLorConfig.onCreateRoleInfo = null
        PrileLorConfig.onLevelUpRoleInfo = null
    }

    /**
     * Recorded requests are maps keyed by form field, with the request path under "path".
     */
    private fun requests(path: String) = PartnerServer.received.filter { it["path"] == "/sdk/$path" }

    private fun codes() = results.map { it.first }

    private fun loggedIn() {
        sdk.initsdk()
        sdk.login()
        // The wait also covers the login event upload, so later counts of event requests start
        // from one.
        await("login") { PrileLorConfig.getInstance().isLogin && requests("event").isNotEmpty() }
    }

    private fun product(price: Float) = DcPayParam().apply {
        this.price = price
        productName = "60 gems"
        productDesc = ""
        extension = "ext-1"
    }

    @Test
    fun initReportsConfiguredIdsThenInitsGameCenter() {
        sdk.initsdk()
        assertTrue(PrileLorConfig.getInstance().isInit)
        // Init reports result 1 synchronously, with the configured ids in its data.
        assertEquals(listOf(1), codes())
        val info = results[0].second
        // The expected ids and secret are the values in the test's dcsdk_config.properties.
        assertEquals("1001", info.getString("game_id"))
        assertEquals("1", info.getString("partner_id"))
        assertEquals("oppo", info.getString("channel_id"))
        assertEquals("com.example.game", info.getString("game_pkg"))
        assertEquals("dev-app-secret", GameCenterSDK.appSecret)
    }

    @Test
    fun closedLoginShowsItsMessageAndLeavesInitUnmarked() {
        // Login must be closed before initsdk, which checks the flag.
        PrileLorConfig.IS_OPEN_LOGIN = 1
        sdk.initsdk()
        // await lets a toast posted to the UI thread appear.
        await("toast") { ShadowToast.getTextOfLatestToast() == PrileLorConfig.IS_OPEN_LOGIN_MSG }
        assertFalse(PrileLorConfig.getInstance().isInit)
        assertTrue(results.isEmpty())
    }

    @Test
    fun loginBeforeInitOnlyInits() {
        sdk.login()
        assertTrue(PrileLorConfig.getInstance().isInit)
        // Runs the looper once, then gives any background request time to arrive, so an empty
        // request list shows that none was sent.
        await("idle") { true }
        Thread.sleep(300)
        assertEquals(listOf(1), codes())
        assertTrue(PartnerServer.received.isEmpty())
    }

    @Test
    fun loginChecksWithServerStoresUserAndUploadsEvent() {
        loggedIn()
        val check = requests("login").single()
        // The user stored in PrileLorConfig is the one reported to the game with result 3.
        assertEquals(PrileLorConfig.sUid, results.last { it.first == 3 }.second.getString("user_id"))
        assertEquals(PrileLorConfig.sToken, results.last { it.first == 3 }.second.getString("token"))
        assertEquals("18", check["cp_age"])
        val event = requests("event").single()
        assertEquals("oppo_login", event["event"])
        // The login event reuses the check's session_id as idfv and, prefixed with ad-, as ext1.
        assertEquals(check["session_id"], event["idfv"])
        assertEquals("ad-" + check["session_id"], event["ext1"])
        assertEquals("stand-in", event["ext2"])
        assertEquals("player", event["ext3"])
        assertEquals("", event["ext4"])
    }

    @Test
    fun h5GameLogsInAgainAfterAFailedLogin() {
        GameCenterSDK.failNextLogin = true
        loggedIn()
        // The failed first login retries by itself, but only the successful one reaches the
        // server, so exactly one check is recorded.
        assertEquals(1, requests("login").size)
    }

    @Test
    fun serverRefusalShowsItsMessageAndH5LogsInAgain() {
        sdk.initsdk()
        // Empty session and token make the server refuse; its msg is shown as a toast, and a new
        // login follows for this h5 game.
        sdk.loginVerifyToken(TreeMap(mapOf("session_id" to "", "token" to "")))
        await("refusal toast") { ShadowToast.getTextOfLatestToast() == "login check refused: no session" }
        await("new login") { PrileLorConfig.getInstance().isLogin }
    }

    @Test
    fun failedRealNameCheckShowsTheLimitDialog() {
        GameCenterSDK.failVerification = true
        sdk.initsdk()
        sdk.login()
        await("dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(dialog.message.contains("实名认证"))
        // The limit dialog cannot be dismissed by back or by an outside touch.
        assertFalse(dialog.isCancelable)
        // The failed verification stops login before any partner-server request.
        assertTrue(PartnerServer.received.isEmpty())
    }

    @Test
    fun logoutReportsUserAndH5LogsInAgain() {
        loggedIn()
        // Login results are cleared so that results[0] is the logout report.
        results.clear()
        sdk.logout()
        // Logout reports 7 synchronously, with the user id as both uid and account; a second login
        // check with the server follows.
        assertEquals(7, results[0].first)
        assertEquals(PrileLorConfig.sUid, results[0].second.getString("uid"))
        assertEquals(PrileLorConfig.sUid, results[0].second.getString("account"))
        await("second login check") { requests("login").size == 2 }
    }

    @Test
    fun payWaitsForInitThenForLogin() {
        // Before init, pay only initialises and gives result 1; the second call, now after init,
        // starts a login instead of an order.
        sdk.localpay(product(6f))
        assertEquals(listOf(1), codes())
        sdk.localpay(product(6f))
        await("login") { PrileLorConfig.getInstance().isLogin }
        assertTrue(requests("order").isEmpty())
        assertNull(GameCenterSDK.lastPay)
    }

    @Test
    fun unpaidOrderGivesResult11WithRoundedCents() {
        loggedIn()
        // 0.53f times 100 in float arithmetic is just under 53, so a plain int cast would give 52;
        // the expected 53 shows the amount is rounded.
        val param = product(0.53f)
        sdk.localpay(param)
        await("result 11") { 11 in codes() }
        val pay = GameCenterSDK.lastPay
        assertEquals(PrileLorConfig.sUid, requests("order").single()["user_id"])
        // The server's order id is written back into the game's DcPayParam and used for the
        // game-center pay.
        assertEquals(param.orderID, pay.order)
        assertTrue(pay.order.startsWith("order-"))
        assertEquals(53, pay.amount)
        // extension travels as attach and the product name as productDesc.
        assertEquals("ext-1", pay.attach)
        assertEquals("60 gems", pay.productDesc)
    }

    @Test
    fun paidDiscountedOrderGivesResult9AndPayEvent() {
        loggedIn()
        GameCenterSDK.payResultCode = 0
        // With these terms, 100 yuan is charged as 8000 cents, and the pay event reports 80.0 as
        // game_ver.
        PartnerServer.orderTerms = JSONObject().put("zero_one_discount", 1).put("pay_discount", 8.0)
        // A null productDesc still yields the product name as the game-center description.
        sdk.localpay(product(100f).apply { productDesc = null })
        // The wait covers both the result and the pay event, since the upload is a separate
        // request.
        await("pay event") { 9 in codes() && requests("event").size == 2 }
        assertEquals(8000, GameCenterSDK.lastPay.amount)
        assertEquals("60 gems", GameCenterSDK.lastPay.productDesc)
        assertEquals("oppo_pay", requests("event")[1]["event"])
        assertEquals("80.0", requests("event")[1]["game_ver"])
    }

    @Test
    fun cancelledPayGivesResult13() {
        loggedIn()
        GameCenterSDK.payResultCode = GameCenterSDK.PAY_CANCELLED
        sdk.localpay(product(6f))
        await("result 13") { 13 in codes() }
        // A cancel gives 13 only, never also the failure code 11.
        assertFalse(11 in codes())
    }

    @Test
    fun refusedOrderGivesResult11WithoutPayment() {
        loggedIn()
        // A price of 0 makes the server refuse the order, so no game-center pay starts.
        sdk.localpay(product(0f))
        await("result 11") { 11 in codes() }
        assertEquals(1, requests("order").size)
        assertNull(GameCenterSDK.lastPay)
    }

    @Test
    fun payTypes2And3StartNoPayment() {
        loggedIn()
        for (type in listOf(2, 3)) {
            // For pay types 2 and 3 the order is made but no game-center pay starts; the wait is
            // on orderID, which is set once the order answer arrives.
            PartnerServer.orderTerms = JSONObject().put("payType", type)
            val param = product(6f)
            sdk.localpay(param)
            await("order $type") { param.orderID != null }
        }
        assertNull(GameCenterSDK.lastPay)
    }

    @Test
    fun rolesReachGameCenterOnlyWhenSet() {
        // createRole is called with no role set and must report nothing, so only the enter and
        // level-up roles arrive, in call order.
        PrileLorConfig.onEnterRoleInfo = DcRoleParam("r1", "Hero", "1", "s1", "Server 1")
        PrileLorConfig.onLevelUpRoleInfo = DcRoleParam("r1", "Hero", "2", "s1", "Server 1")
        sdk.enterGame()
        sdk.createRole()
        sdk.roleUpLevel()
        val reports = GameCenterSDK.reports
        assertEquals(listOf("1", "2"), reports.map { it.roleLevel })
        // serverId and serverName arrive as realmId and realmName.
        assertEquals(listOf("r1", "Hero", "s1", "Server 1"), reports[0].run { listOf(roleId, roleName, realmId, realmName) })
    }

    @Test
    fun backPressFinishesOnlyOnConfirm() {
        sdk.initsdk()
        // The press is consumed, and the activity survives until the dialog's positive button is
        // clicked.
        assertTrue(sdk.onBackPressed())
        assertFalse(activity.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("finish") { activity.isFinishing }
    }
}
