/*
 * Exposes a native object to the web chat through a JavaScript interface and relays the
 * process-wide socket bus into the page by evaluating script calls. The page calls send, getState
 * and setClientAttached from the Java Bridge thread, while the host calls install once and then
 * setPaused and detach. Two flags, attached and paused, gate pushing. A single pushJob owns the
 * two collectors, so pushing runs only while attached and not paused.
 */
package radio.mobile.socket

import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bridges the shared JVM [StationSocketBus] to the hosted web chat.
 *
 *  - [install] registers `window.OneShotNativeSocket`.
 *  - `setClientAttached(true)` starts pushing socket state and inbound frames into the WebView;
 *    `setClientAttached(false)` stops pushing.
 *  - [setPaused] stops pushing and reports "disconnected" while paused; resuming restarts pushing
 *    if a client is attached.
 *  - `send(text)` is called from the Java Bridge thread and may reject the frame; [getState]
 *    reports the current state.
 *
 * The web-interface object stays registered for the WebView lifetime; state/message pushes are
 * gated by [attached].
 */
class ChatWebViewSocketBridge(
    private val scope: CoroutineScope,
    private val evaluateJavascript: (String) -> Unit,
    private val installInterface: (ChatWebViewSocketBridge, String) -> Unit
) {
    /**
     * Binds the two function hooks to a real WebView; the primary constructor takes only lambdas
     * and needs no WebView. Scripts are evaluated with a null callback, so their results are
     * discarded.
     */
    constructor(webView: WebView, scope: CoroutineScope) : this(
        scope = scope,
        evaluateJavascript = { script -> webView.evaluateJavascript(script, null) },
        installInterface = { bridge, name -> webView.addJavascriptInterface(bridge, name) }
    )

    /**
     * Records whether a web client has asked for events; pushNow drops every event while this is
     * false, including events already in flight on Main.
     */
    private val attached = AtomicBoolean(false)

    /** While set, pushes are suppressed and [getState] reports "disconnected". */
    internal val paused = AtomicBoolean(false)
    /**
     * Parent job of the state and message collectors; startPushing and stopPushing replace and
     * cancel it, so at most one pair of collectors runs at a time.
     */
    private var pushJob: Job? = null

    fun install() {
        // WebView exposes interface objects only to pages loaded after this call, so it must run
        // before the chat page loads.
        installInterface(this, JS_INTERFACE_NAME)
    }

    /**
     * Returns false while the bus is not Connected or the frame cannot be queued; a rejected frame
     * is discarded, not retried.
     */
    @JavascriptInterface
    fun send(text: String): Boolean = StationSocketBus.trySend(text)

    /**
     * Paused takes priority over the bus state, so a paused bridge reports disconnected even while
     * the socket is connected, matching the event that setPaused pushes.
     */
    @JavascriptInterface
    fun getState(): String =
        if (paused.get()) "disconnected" else StationSocketBus.connectionState.value.toJsState()

    @JavascriptInterface
    fun setClientAttached(isAttached: Boolean) {
        // Compare-and-set turns repeated calls into no-ops: with attached false,
        // setClientAttached(true) swaps false to true and proceeds, while a second true finds true
        // already set, fails and returns.
        if (!attached.compareAndSet(!isAttached, isAttached)) {
            return
        }
        // pushJob is replaced only on Main, so dispatch there: this call arrives on the Java
        // Bridge thread, and we must not cancel/restart collectors off Main.
        scope.launch(Dispatchers.Main.immediate) {
            // Paused is re-read on Main; when attached but paused, pushing stays stopped and a
            // later setPaused(false) starts it.
            if (isAttached && !paused.get()) {
                startPushing()
            } else {
                stopPushing()
            }
        }
    }

    fun setPaused(isPaused: Boolean) {
        // Same duplicate guard as setClientAttached, so only real transitions reach the start and
        // stop logic.
        if (!paused.compareAndSet(!isPaused, isPaused)) {
            return
        }
        if (isPaused) {
            stopPushing()
            // Uses pushNow to bypass the paused check in push, so an attached page still learns it
            // is disconnected; a detached page receives nothing.
            pushNow("onStateChange", "disconnected")
        } else if (attached.get()) {
            startPushing()
        }
    }

    /** Marks the client detached and tears down collectors. */
    fun detach() {
        attached.set(false)
        stopPushing()
    }

    private fun startPushing() {
        // Cancelling first keeps a single pair of collectors even when start runs twice in a row.
        stopPushing()
        pushJob = scope.launch(Dispatchers.Main) {
            launch {
                // A StateFlow emits its current value as soon as collection starts, so the page
                // receives the present state right after pushing begins.
                StationSocketBus.connectionState.collect { state ->
                    push("onStateChange", state.toJsState())
                }
            }
            launch {
                // inbound has no replay, so frames emitted while nothing is collecting are never
                // delivered to the page.
                StationSocketBus.inbound.collect { raw ->
                    push("onMessage", raw)
                }
            }
        }
    }

    private fun stopPushing() {
        pushJob?.cancel()
        pushJob = null
    }

    private fun push(event: String, payload: String) {
        // The check runs per event, so events that arrive after a pause begins are dropped rather
        // than held back.
        if (paused.get()) {
            return
        }
        pushNow(event, payload)
    }

    private fun pushNow(event: String, payload: String) {
        if (!attached.get()) {
            return
        }
        // The && guard makes the call a no-op when the page has not defined the events object, and
        // toJsStringLiteral makes the payload arrive as a single string argument.
        evaluateJavascript(
            "window.$JS_EVENTS_NAME&&window.$JS_EVENTS_NAME.$event(${payload.toJsStringLiteral()});"
        )
    }

    private fun StationSocketBus.BridgeConnectionState.toJsState(): String = when (this) {
        StationSocketBus.BridgeConnectionState.Connected -> "connected"
        StationSocketBus.BridgeConnectionState.Connecting -> "connecting"
        StationSocketBus.BridgeConnectionState.Disconnected -> "disconnected"
    }

    companion object {
        const val JS_INTERFACE_NAME = "OneShotNativeSocket"
        const val JS_EVENTS_NAME = "OneShotNativeSocketEvents"
    }
}

/**
 * Quotes the string as a JS string literal, escaping quotes, backslashes, line terminators and
 * control characters.
 */
fun String.toJsStringLiteral(): String {
    // The extra two characters of capacity cover the surrounding quotes; escapes only grow the
    // builder past that.
    val builder = StringBuilder(length + 2)
    builder.append('"')
    for (ch in this) {
        when (ch) {
            '\\' -> builder.append("\\\\")
            '"' -> builder.append("\\\"")
            '\n' -> builder.append("\\n")
            '\r' -> builder.append("\\r")
            '\u2028' -> builder.append("\\u2028")
            '\u2029' -> builder.append("\\u2029")
            else -> if (ch.code < 0x20) {
                builder.append("\\u").append(ch.code.toString(16).padStart(4, '0'))
            } else {
                builder.append(ch)
            }
        }
    }
    builder.append('"')
    return builder.toString()
}
