/*
 * Keeps one process-wide binding to a service in another package over AIDL, sends it game info,
 * and passes its log-state callbacks on to the logging tree. sendGameInfo first stores the app
 * context once (init), then caches whether the peer supports the calls (initSupport), then runs
 * the IPC through checkConnection. When already bound, checkConnection runs the call at once.
 * Otherwise it parks a continuation in waitingContinuations, starts bindGameService, and waits up
 * to 5000 ms for onServiceConnected to resume it. isBind, iService and serverVersionCode are
 * shared between the binder callbacks and callers. release only acts on a live binding, and
 * unregisters the callback before unbinding.
 */
package com.oplus.signal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.oplus.log.SignalLog
import com.oplus.log.SignalTree
import com.oplus.signal.export.IAssistantCallback
import com.oplus.signal.export.ISignalInterface
import com.oplus.signal.util.runCatch
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object SignalSdk {

    const val TAG = "SignalSdk"

    /**
     * Tri-state cache: null means not yet known. Once set, initSupport returns it without asking
     * again, and false makes checkConnection return null at once.
     */
    private var isSupport: Boolean? = null

    /**
     * Read from the service on connect, falling back to 1 when the binder proxy is null; here it
     * is only logged.
     */
    private var serverVersionCode = 1

    @Volatile
    private var hasInit = false

    private const val action = "android.intent.action.SignalSdk"
    private const val KEY_PKG = "package_name"
    private const val KEY_CLIENT_VERSION = "aidl_version"
    private const val VALUE_CLIENT_VERSION = 1
    private const val targetPkg = "com.oplus.games"
    private const val serviceComponent = "com.oplus.signal.SignalService"

    @Volatile
    internal var isBind = false

    internal var iService: ISignalInterface? = null

    private const val IPC_TIME_OUT = 5000L

    /**
     * Callers suspended in checkConnection while a bind is pending; onServiceConnected resumes
     * each one that is still active and then clears the list.
     */
    internal val waitingContinuations = CopyOnWriteArrayList<CancellableContinuation<Unit?>>()

    /**
     * Only the first context is stored; later calls with another context leave appContext
     * unchanged.
     */
    private fun init(context: Context) {
        if (!hasInit) {
            SignalEnvironment.appContext = context
            SignalLog.initLog(context.packageName)
            hasInit = true
        }
    }

    /**
     * A single lazily built instance, so bindService and unbindService receive the same
     * ServiceConnection object, which the platform requires to match them.
     */
    internal val connection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // isBind is set last. So if any step throws, such as the version query or callback
                // registration, isBind stays false, waiters get a null result, and checkConnection
                // skips the call.
                val result = runCatching {
                    iService = ISignalInterface.Stub.asInterface(service)
                    serverVersionCode = iService?.serverVersionCode ?: 1
                    iService?.registerAssistantCallback(assistantCallback)
                    isBind = true
                }
                SignalLog.i(TAG, "onServiceConnected $result, serverVersionCode: $serverVersionCode")
                // Iterating a CopyOnWriteArrayList works on a snapshot, so adds from other threads
                // during the loop do not throw.
                for (continuation in waitingContinuations) {
                    if (continuation.isActive) {
                        // a failed connection still wakes the waiter, with a null result
                        continuation.resumeWith(if (result.isSuccess) result else Result.success(null))
                    }
                }
                waitingContinuations.clear()
            }

            /**
             * Only clears state; the next checkConnection sees isBind false and binds again.
             */
            override fun onServiceDisconnected(name: ComponentName?) {
                SignalLog.i(TAG, "onServiceDisconnected")
                isBind = false
                iService = null
            }
        }
    }

    /**
     * The same binder object is registered on connect and passed again by the register and
     * unregister methods, so the service sees one identity.
     */
    internal val assistantCallback = object : IAssistantCallback.Stub() {

        override fun onLogStateChange(isQELogOn: Boolean, isQELogOnMTK: Boolean) {
            Log.i(TAG, "onLogStateChange isQELogOn: $isQELogOn, isQELogOnMTK: $isQELogOnMTK")
            SignalTree.refreshLog(isQELogOn, isQELogOnMTK)
        }
    }

    /**
     * The bind is fire-and-forget: isBind turns true only later, in onServiceConnected. With a
     * null appContext, bindService is not called and the log shows success(null).
     */
    fun bindGameService() {
        Log.d(TAG, "bindGameService isBind: $isBind")
        if (isBind) return
        val intent = Intent()
        //对应对端的信息
        val cn = ComponentName(targetPkg, serviceComponent)
        intent.component = cn
        intent.action = action
        val bundle = Bundle()
        // Identifies this caller to the service; empty when init has not stored a context yet.
        bundle.putString(KEY_PKG, SignalEnvironment.appContext?.packageName ?: "")
        bundle.putInt(KEY_CLIENT_VERSION, VALUE_CLIENT_VERSION)
        intent.putExtras(bundle)
        val result = kotlin.runCatching {
            SignalEnvironment.appContext?.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
        SignalLog.i(TAG, "bindGameService result: $result")
    }

    fun unbindService() {
        SignalLog.i(TAG, "unbindService isBind: $isBind")
        if (isBind) {
            runCatch(TAG, "unbindService") {
                // Cleared before unbinding so other callers stop treating the binding as live even
                // if unbindService throws.
                isBind = false
                SignalEnvironment.appContext?.unbindService(connection)
                iService = null
            }
        }
    }

    /**
     * Example: when not bound, the caller's continuation is added and a bind starts. If
     * onServiceConnected succeeds within 5000 ms, result is Unit and doOnBind runs. If nothing
     * arrives, result is null, isBind is still false, and null is returned without calling
     * doOnBind.
     */
    private suspend fun <T> checkConnection(doOnBind: () -> T): T? {
        SignalLog.i(TAG, "constructConnection isBind: $isBind")
        if (isSupport == false) {
            SignalLog.w(TAG, "checkConnection isSupport is false!")
            return null
        }
        if (isBind) {
            return tryDoOnBind(doOnBind)
        } else {
            // Waits at most IPC_TIME_OUT (5000 ms) for onServiceConnected to resume this
            // continuation. If it times out, the continuation is cancelled but stays in
            // waitingContinuations until the next connect clears it. That is why the resume loop
            // checks isActive.
            val result = withTimeoutOrNull(IPC_TIME_OUT) {
                suspendCancellableCoroutine<Unit?> {
                    waitingContinuations.add(it)
                    bindGameService()
                }
            }
            SignalLog.i(TAG, "constructConnection result: $result, isBind: $isBind")
            // A null result can also mean onServiceConnected resumed with null after a failed
            // setup. So isBind decides whether the call is still attempted, not the result alone.
            return if (result == null && !isBind) {
                SignalLog.e(TAG, "bind game signal service timeout!")
                null
            } else {
                tryDoOnBind(doOnBind)
            }
        }
    }

    /**
     * Exceptions from the lambda are logged and turned into null, the same value returned for
     * unsupported or timed-out connections.
     */
    private fun <T> tryDoOnBind(doOnBind: () -> T): T? {
        return try {
            doOnBind()
        } catch (e: Exception) {
            SignalLog.e(TAG, "constructConnection tryDoOnBind error.", e)
            null
        }
    }

    /**
     * Returns null when support is false, the bind times out, or the call throws.
     */
    suspend fun sendGameInfo(context: Context, gamePkg: String, json: String): Unit? {
        SignalLog.i(TAG, "sendGameInfo $gamePkg, json: $json")
        init(context)
        // The return value is ignored; the call only fills the isSupport cache that
        // checkConnection checks.
        initSupport()
        return checkConnection {
            runCatch(TAG, "sendGameInfo") {
                iService?.sentGameInfor(gamePkg, json)
            }
        }
    }

    suspend fun release() {
        SignalLog.i(TAG, "release isBind: $isBind")
        // Returns early when not bound, so release never starts a new bind just to unregister.
        if (!isBind) return
        unregisterAssistantCallback()
        unbindService()
    }

    /**
     * Does not call init. If no earlier call stored appContext, bindGameService cannot bind, and
     * this waits out the 5000 ms timeout.
     */
    suspend fun registerAssistantCallback() {
        checkConnection {
            runCatch(TAG, "registerAssistantCallback") {
                iService?.registerAssistantCallback(assistantCallback).apply {
                    SignalLog.d(TAG, "registerAssistantCallback result: ${this}")
                }
            }
        }
    }

    suspend fun unregisterAssistantCallback() {
        checkConnection {
            runCatch(TAG, "unregisterAssistantCallback") {
                iService?.unregisterAssistantCallback(assistantCallback).apply {
                    SignalLog.d(TAG, "unregisterAssistantCallback result: ${this}")
                }
            }
        }
    }

    /**
     * The start and stop methods both send the package name and a state extra of 1; the outcome is
     * only logged.
     */
    fun startGameDockerService() {
        Log.d(TAG, "startGameDockerService")
        val componentName = ComponentName(
            targetPkg,
            "com.oplus.games.gamedock.GameDockService"
        )
        val packageName = SignalEnvironment.appContext?.packageName ?: ""
        val intent = Intent()
        intent.component = componentName
        intent.action = "oplus.intent.action.GameDockService"
        //对应client id
        val bundle = Bundle()
        bundle.putString(KEY_PKG, packageName)
        bundle.putInt("state", 1)
        intent.putExtras(bundle)
        val result = kotlin.runCatching {
            SignalEnvironment.appContext?.startService(intent)
        }
        SignalLog.i(TAG, "bindGameService result: $result")
    }

    fun stopGameDockerService() {
        Log.d(TAG, "stopGameDockerService")
        val componentName = ComponentName(
            targetPkg,
            "com.oplus.games.gamedock.GameDockService"
        )
        val packageName = SignalEnvironment.appContext?.packageName ?: ""
        val intent = Intent()
        intent.component = componentName
        intent.action = "oplus.intent.action.GameDockService"
        //对应client id
        val bundle = Bundle()
        bundle.putString(KEY_PKG, packageName)
        bundle.putInt("state", 1)
        intent.putExtras(bundle)
        val result = kotlin.runCatching {
            SignalEnvironment.appContext?.stopService(intent)
        }
        SignalLog.i(TAG, "bindGameService result: $result")
    }

    /**
     * getPackageInfo throws when the package is absent, and the catch maps that to false.
     */
    private fun isAssistantApkInstalled(context: Context?): Boolean {
        return try {
            context?.packageManager?.getPackageInfo(targetPkg, 0) != null
        } catch (e: Exception) {
            SignalLog.e(TAG, "isAssistantApkInstalled Exception:$e")
            false
        }
    }

    /**
     * Examples: peer installed and the service answers true, so true is cached. Installed but the
     * bind times out, so checkConnection gives null, isSupport stays null, true is returned, and
     * the query runs again next time. Not installed, so false is cached for the life of the
     * process.
     */
    private suspend fun initSupport(): Boolean {
        isSupport?.let { return it }
        val assistantApkInstalled = isAssistantApkInstalled(SignalEnvironment.appContext)
        isSupport = if (assistantApkInstalled) {
            // isSupport is still null while this runs, so the isSupport == false guard in
            // checkConnection does not block the query.
            checkConnection { runCatch(TAG, "isSupport") { iService?.isSupport } }
        } else {
            false
        }
        SignalLog.i(TAG, "isSupport $isSupport, assistantApkInstalled: $assistantApkInstalled")
        return isSupport ?: true
    }
}
