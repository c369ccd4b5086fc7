/*
 * Hosts a web chat page inside Compose and mirrors its load lifecycle into a ChatWebViewState that
 * drives what is drawn. ChatWebView builds a WebView once inside a FrameLayout, syncs the session
 * cookie, and loads the URL. Later recompositions reload only when the URL or cookie changes. The
 * WebViewClient turns page start, finish and failures into loading, ready and failed states. Those
 * states decide when the palette, serialized to JSON, is pushed into the page through JavaScript.
 * File inputs are routed to the system document picker, with at most one page callback held at a
 * time.
 */
package radio.mobile.ui

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import radio.mobile.auth.AuthSession
import radio.mobile.chat.ChatWebViewState
import radio.mobile.chat.ChatWebViewStatus
import radio.mobile.web.AndroidWebViewCookieStore
import radio.mobile.web.AndroidWebViewSession
import radio.mobile.web.WebViewCookieStore
import radio.mobile.web.WebViewNavigation

@Composable
fun ChatWebView(
    state: ChatWebViewState,
    onOpenExternalUrl: (String) -> Unit,
    modifier: Modifier = Modifier,
    palette: ArtworkThemePalette = ArtworkThemeColor.paletteFor(null),
    transitionDurationMs: Int = 900,
    cookieStore: WebViewCookieStore? = null,
) {
    // Keyed on the URL and cookie, so a new target starts fresh as loading instead of keeping the
    // Ready or Error status of the previous page; a state that cannot load is shown as it is.
    var viewState by remember(
        state.loadUrl,
        state.sessionCookie,
    ) {
        mutableStateOf(
            if (state.canLoad) state.loading() else state,
        )
    }
    // The WebView's callbacks outlive the keys above, so they write through the latest holder.
    val onViewStateChanged by rememberUpdatedState { changed: ChatWebViewState -> viewState = changed }
    // Holds the page's file-chooser callback until the picker returns; every stored callback is
    // answered once, with the chosen URIs, or with null when it is replaced or the composable
    // leaves.
    val pendingFileChooser = remember {
        mutableStateOf<ValueCallback<Array<Uri>>?>(null)
    }
    // Rebuilt on each recomposition; a null result means building the payload failed, and then no
    // theme is ever applied.
    val themePayload = palette.chatThemePayload(
        transitionDurationMs = transitionDurationMs,
    )
    // A passed store wins; the default is remembered so recompositions keep one instance.
    val effectiveCookieStore = cookieStore
        ?: remember { AndroidWebViewCookieStore() }
    // Describes what ought to be shown; update compares it with the identity stored in the view's
    // tag to decide whether to reload.
    val loadIdentity = remember(
        state.loadUrl,
        state.sessionCookie,
    ) {
        ChatWebViewLoadIdentity(
            loadUrl = state.loadUrl,
            sessionCookie = state.sessionCookie,
        )
    }
    // On cancel the contract yields an empty list, so the page receives an empty array rather than
    // being left waiting.
    val filePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        pendingFileChooser.value?.onReceiveValue(uris.toTypedArray())
        pendingFileChooser.value = null
    }
    // If the screen goes away while the picker is open, the page's pending request is answered
    // with null.
    DisposableEffect(Unit) {
        onDispose {
            pendingFileChooser.value?.onReceiveValue(null)
            pendingFileChooser.value = null
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .testTag("lean_back_chat_webview_page"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Without a loadable state no WebView exists, and only the error text below can appear.
        if (state.canLoad) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    FrameLayout(context).apply {
                        // Per-view bookkeeping lives on the container's tag so it survives between
                        // update calls.
                        tag = ChatWebViewTags(loadIdentity)
                        val webView = WebView(context).apply {
                            configureChatWebView(
                                state = state,
                                onStateChanged = { onViewStateChanged(it) },
                                onOpenExternalUrl = onOpenExternalUrl,
                                onFileChooser = { callback, acceptTypes ->
                                    pendingFileChooser.value?.onReceiveValue(null)
                                    pendingFileChooser.value = callback
                                    // A file input without an accept filter gives one empty type.
                                    val types = acceptTypes.filter { it.isNotBlank() }.toTypedArray()
                                    filePicker.launch(types.ifEmpty { arrayOf("*/*") })
                                },
                            )
                        }
                        // The cookie is synced before the first loadUrl so that request already
                        // carries the session; a null cookie is passed as an empty string.
                        AndroidWebViewSession.syncSession(
                            cookieStore = effectiveCookieStore,
                            session = AuthSession(
                                baseUrl = state.baseUrl,
                                sessionCookie = state.sessionCookie.orEmpty(),
                            ),
                        )
                        webView.loadUrl(state.loadUrl)
                        addView(
                            webView,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                            ),
                        )
                    }
                },
                update = { container ->
                    val webView = container.getChildAt(0) as WebView
                    val tags = container.tag as ChatWebViewTags
                    AndroidWebViewSession.syncSession(
                        cookieStore = effectiveCookieStore,
                        session = AuthSession(
                            baseUrl = state.baseUrl,
                            sessionCookie = state.sessionCookie.orEmpty(),
                        ),
                    )
                    if (
                        tags.loadedIdentity != loadIdentity &&
                        viewState.status != ChatWebViewStatus.Error
                    ) {
                        // Reaches here only when the URL or cookie differs from what this view
                        // last loaded and the page is not in Error, so recomposition alone never
                        // retries a failed page.
                        tags.loadedIdentity = loadIdentity
                        // Forgetting the applied payload makes the theme be pushed again once the
                        // new page reports Ready.
                        tags.appliedThemePayload = null
                        webView.loadUrl(state.loadUrl)
                    }
                    if (
                        viewState.status == ChatWebViewStatus.Ready &&
                        themePayload != null &&
                        tags.appliedThemePayload != themePayload
                    ) {
                        // A palette change that arrives while the page is loading waits;
                        // onPageFinished then sets Ready, which recomposes and lands here with the
                        // still-unapplied payload.
                        webView.applyChatTheme(themePayload)
                        tags.appliedThemePayload = themePayload
                    }
                },
            )
        }
        // Drawn over the WebView, centered, whenever the current status is Error.
        if (viewState.status == ChatWebViewStatus.Error) {
            ChatWebViewError(
                message = viewState.errorMessage ?: "Chat is unavailable.",
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}

/**
 * Shows a chat failure message centered in bright text, inset from the system bars.
 */
@Composable
private fun ChatWebViewError(
    message: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = message,
        modifier = modifier
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(24.dp),
        color = MaterialTheme.colorScheme.onBackground,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Wires the page callbacks to state changes and restricts navigation to the chat's own origin,
 * passing other links out through onOpenExternalUrl.
 */
private fun WebView.configureChatWebView(
    state: ChatWebViewState,
    onStateChanged: (ChatWebViewState) -> Unit,
    onOpenExternalUrl: (String) -> Unit,
    onFileChooser: (ValueCallback<Array<Uri>>, Array<String>) -> Unit,
) {
    // Transparent so the Compose background shows while the page is blank or loading.
    setBackgroundColor(android.graphics.Color.TRANSPARENT)
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
    webChromeClient = object : WebChromeClient() {
        // Returning true marks every console message as handled, so none reaches the default
        // logging.
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean = true

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams,
        ): Boolean {
            // Returning true tells the WebView this callback will be answered, which the picker
            // launcher and the disposal hook ensure.
            onFileChooser(filePathCallback, fileChooserParams.acceptTypes)
            return true
        }
    }
    webViewClient = object : WebViewClient() {
        // Set by each failure below that fails the page (main-frame error or error status, any
        // certificate error) and cleared when the next page starts, so the finish that still
        // follows a failure leaves its Error status in place.
        private var failed = false

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest,
        ): Boolean {
            // Judged against baseUrl: same-origin links stay here, external ones go to the
            // browser, the rest are dropped.
            val navigation = AndroidWebViewSession.classifyNavigation(
                baseUrl = state.baseUrl,
                requestedUrl = request.url.toString(),
            )
            return when (navigation) {
                // False lets the WebView load the URL itself.
                WebViewNavigation.SameOrigin -> false
                is WebViewNavigation.ExternalBrowser -> {
                    onOpenExternalUrl(navigation.url)
                    true
                }

                // True cancels the navigation without opening anything.
                WebViewNavigation.Blocked -> true
            }
        }

        override fun onPageStarted(
            view: WebView,
            url: String?,
            favicon: Bitmap?,
        ) {
            // Each new page clears the previous failure before reporting loading.
            failed = false
            onStateChanged(state.loading())
        }

        override fun onPageFinished(
            view: WebView,
            url: String?,
        ) {
            // A main-frame 404 first reaches onReceivedHttpError, which sets failed and reports
            // Error; the finish that follows then skips ready, so Error stays.
            if (!failed) onStateChanged(state.ready())
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError,
        ) {
            // Failed images, scripts or frames are ignored; only the page itself failing counts.
            if (request.isForMainFrame) {
                failed = true
                view.stopLoading()
                onStateChanged(state.failed("Chat failed to load."))
            }
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse,
        ) {
            // Only statuses of 400 and above fail the page; a 302 or 304 on the main frame passes
            // through.
            if (request.isForMainFrame && errorResponse.statusCode >= 400) {
                failed = true
                view.stopLoading()
                onStateChanged(state.failed("Chat returned ${errorResponse.statusCode}."))
            }
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError,
        ) {
            failed = true
            // Cancelling refuses the connection; any certificate error, even on a subresource,
            // fails the whole chat.
            handler.cancel()
            onStateChanged(state.failed("Chat could not establish a secure connection."))
        }

        override fun onRenderProcessGone(
            view: WebView,
            detail: RenderProcessGoneDetail,
        ): Boolean {
            // Returning true reports the renderer loss as handled, so the app process is not
            // killed with it.
            view.destroy()
            onStateChanged(state.failed("Chat stopped responding."))
            return true
        }
    }

    // JavaScript is needed for the chat itself and for applyChatTheme; file URLs are shut out
    // while content URIs stay readable.
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.allowFileAccess = false
    settings.allowContentAccess = true
    settings.allowFileAccessFromFileURLs = false
    settings.allowUniversalAccessFromFileURLs = false
    settings.mediaPlaybackRequiresUserGesture = true
}

/**
 * Calls the page's theme hook only if the page defines it, passing the payload as an object
 * literal; the result is ignored.
 */
private fun WebView.applyChatTheme(themePayload: String) {
    evaluateJavascript(
        """
        (function() {
          window.OneShotMobileChatTheme && window.OneShotMobileChatTheme.update($themePayload);
        })();
        """.trimIndent(),
        null,
    )
}

/**
 * Serializes the palette as JSON for applyChatTheme, clamping a negative duration to zero, so -100
 * becomes 0; returns null if any conversion throws.
 */
fun ArtworkThemePalette.chatThemePayload(
    transitionDurationMs: Int,
): String? {
    return runCatching {
        """
        {
          "accentColor":"${accent.toCssColor()}",
          "backgroundTop":"${backgroundTop.toCssColor()}",
          "backgroundMid":"${backgroundMid.toCssColor()}",
          "backgroundBottom":"${backgroundBottom.toCssColor()}",
          "surfaceVariant":"${surfaceVariant.toCssColor()}",
          "transitionDurationMs":${transitionDurationMs.coerceAtLeast(0)}
        }
        """.trimIndent()
    }.getOrNull()
}

/**
 * Channels are truncated, not rounded, and alpha is dropped: Color(1f, 0.5f, 0f) gives 255, 127
 * and 0, so "#ff7f00".
 */
private fun Color.toCssColor(): String {
    val red = (red * 255).toInt().coerceIn(0, 255)
    val green = (green * 255).toInt().coerceIn(0, 255)
    val blue = (blue * 255).toInt().coerceIn(0, 255)
    return String.format("#%02x%02x%02x", red, green, blue)
}
