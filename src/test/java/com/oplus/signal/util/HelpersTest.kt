/*
 * Tests the signal client's helpers one at a time: SignalTree's process prefixes and log switch,
 * UnitTestTree's console format, CoroutineUtils' job launching, the boolean yes/otherwise chains
 * with runCatch, and the default OAID lookup. stdout swaps System.out for a buffer for the length
 * of a block and restores it even when the block throws.
 */
package com.oplus.signal.util

import com.obnetia.oaid.IGetter
import com.obnetia.oaid.OAIDException
import com.obnetia.oaid.impl.OAIDFactory
import com.oplus.cosalog.UnitTestTree
import com.oplus.log.SignalTree
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private fun stdout(block: () -> Unit): String {
        val out = System.out
        val captured = ByteArrayOutputStream()
        // Autoflush is on, so every println reaches the buffer before it is read.
        System.setOut(PrintStream(captured, true))
        try {
            block()
        } finally {
            System.setOut(out)
        }
        return captured.toString()
    }

    @Test
    fun signalTreePrefixesByProcessAndLogsOnlyWhileSwitchedOn() {
        // The switch is shared state: it starts off here so the first line is dropped, and it is
        // switched off again at the end for later tests.
        SignalTree.refreshLog(false, false)
        // Logged while switched off, so it must not be among the three lines.
        SignalTree("game").i("hidden")
        SignalTree.refreshLog(false, true)
        // The process-name suffix picks the prefix: feature.oiface gives [f] and oiface gives [o].
        SignalTree("game:feature.oiface").i("f")
        SignalTree("game:oiface").e(IllegalStateException("bad"), "o")
        SignalTree.refreshLog(false, false)
        val lines = ShadowLog.getLogsForTag("Signal").map { it.msg }
        assertEquals("[f] f", lines[0])
        // With a throwable, Timber appends the stack trace to the message, so only the start is
        // compared.
        assertTrue(lines[1].startsWith("[o] o"))
        // The error also produces a separate third line, which is checked exactly.
        assertEquals("[o] error - null:bad", lines[2])
        assertEquals(3, lines.size)
    }

    @Test
    fun unitTestTreePrintsTagLevelAndMessage() {
        val tree = UnitTestTree()
        Timber.plant(tree)
        val printed = stdout {
            Timber.tag("Game").w("slow frame")
            // Without a tag, the line is printed under System.
            Timber.e("no tag")
        }
        Timber.uproot(tree)
        // Each line is the tag, the level letter in brackets, a colon and the message.
        assertEquals("Game [W] : slow frame\nSystem [E] : no tag\n", printed)
    }

    @Test
    fun failedLaunchDoesNotStopTheNext() {
        // The first job throws; the next launch still runs, so one failed job does not stop the
        // scope.
        CoroutineUtils.runInCoroutineScopeJob { error("boom") }
        var offMain = false
        runBlocking { CoroutineUtils.runInCoroutineScopeJob { offMain = !CoroutineUtils.isOnMainThread() }.join() }
        assertTrue(offMain)
        // The test body itself stays on the main thread, which is the contrast for offMain.
        assertTrue(CoroutineUtils.isOnMainThread())
    }

    @Test
    fun booleanChainsAndRunCatch() {
        // When the receiver is true, yes keeps its block's value even if that is null, and
        // otherwise then does not run its own block.
        assertNull(true.yes<String> { null }.otherwise { "skipped" })
        assertEquals("b", false.yes { "a" }.otherwise { "b" })
        // yesAgain with a false condition leaves the earlier yes value in place.
        assertEquals("a", true.yes { "a" }.yesAgain({ false }, { "c" }).otherwise { "b" })
        assertEquals("otherwise: 2\n", stdout { main() })
        assertEquals(4, runCatch("t", "ok") { 4 })
        // runCatch gives the block's value, or null when the block throws.
        assertNull(runCatch("t", "fails") { error("x") })
    }

    @Test
    fun defaultOaidIsUnsupported() {
        val oaid = OAIDFactory.create()
        assertFalse(oaid.supported())
        var error: Exception? = null
        oaid.doGet(object : IGetter {
            override fun onOAIDGetComplete(oaid: String) = Unit
            override fun onOAIDGetError(exception: Exception) { error = exception }
        })
        assertTrue(error is OAIDException)
        assertEquals("Unsupported", error?.message)
        // A null getter must be tolerated without throwing.
        oaid.doGet(null)
    }
}
