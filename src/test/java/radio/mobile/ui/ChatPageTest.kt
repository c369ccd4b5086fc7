/*
 * Opens the chat page while listening and checks the WebView that shows it. The test finds the
 * WebView by its last loaded URL and fetches the page with the cookie stored for the server
 * origin. It calls the WebView and chrome clients directly to check link handling, theme injection
 * and the file picker. Last, it sets a new session on ChatViewModel and checks that an HTTP error
 * survives the page-finished callback.
 */
package radio.mobile.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.TestRadio
import radio.mobile.auth.AuthSession
import radio.mobile.chat.ChatViewModel

@RunWith(RobolectricTestRunner::class)
class ChatPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Walks the view tree depth first and collects every WebView, since the chat view sits
     * somewhere inside the activity's hierarchy.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A main-frame GET request with a user gesture, no redirect and no headers; only the URL
     * changes between the calls below.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun chatLoadsWithTheSessionCookieKeepsItsOwnLinksAndGetsTheTheme() {
        val app = TestRadio.launchApp()
        TestRadio.listen(compose, app)
        compose.onNodeWithContentDescription("Show chat").performClick()
        compose.waitForIdle()
        val base = TestRadio.server.baseUrl
        val chat = webViews(app.get().window.decorView).single { shadowOf(it).lastLoadedUrl == "$base/mobile/chat" }

        // The cookie set for the origin is the live session: the server greets its listener.
        val page = URL("$base/mobile/chat").openConnection()
            .apply { setRequestProperty("Cookie", CookieManager.getInstance().getCookie(base)) }
            .getInputStream().bufferedReader().readText()
        assertTrue(page, page.contains("signed in as listener-"))

        val client = shadowOf(chat).webViewClient
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // False keeps a same-origin URL inside the WebView, and no activity is started for it.
        assertFalse(client.shouldOverrideUrlLoading(chat, request("$base/mobile/chat?room=2")))
        assertNull(application.nextStartedActivity)
        // An https link to another host is handed out: true is returned, and an ACTION_VIEW intent
        // carrying that exact URL is started.
        assertTrue(client.shouldOverrideUrlLoading(chat, request("https://elsewhere.example/post")))
        val opened = application.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://elsewhere.example/post", opened.dataString)
        // A plain http link to another host is also kept out of the WebView but, unlike https,
        // opens nothing.
        assertTrue(client.shouldOverrideUrlLoading(chat, request("http://elsewhere.example/post")))
        assertNull(application.nextStartedActivity)

        // The page finishes loading (the WebView engine's part): the theme goes in.
        client.onPageFinished(chat, "$base/mobile/chat")
        compose.waitForIdle()
        val theme = shadowOf(chat).lastEvaluatedJavascript
        // Robolectric's WebView runs no script, so the test reads the last JavaScript passed for
        // evaluation and checks that it calls the page's theme update with a hex accent colour.
        assertTrue(theme, theme.contains("OneShotMobileChatTheme.update(") && theme.contains("\"accentColor\":\"#"))

        // A file input without an accept filter (the WebView passes one empty type) may pick any file.
        shadowOf(chat).webChromeClient.onShowFileChooser(chat, {}, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
        val picker = shadowOf(app.get()).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf("*/*"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))

        // A new session reloads the same WebView, whose callbacks then reach the new page's status:
        // an error response stays shown after the page reports finished.
        ViewModelProvider(app.get() as ComponentActivity)[ChatViewModel::class.java].setSession(AuthSession(base, "next"))
        compose.waitForIdle()
        val error = WebResourceResponse("text/html", "utf-8", 503, "Unavailable", emptyMap(), null)
        client.onReceivedHttpError(chat, request("$base/mobile/chat"), error)
        client.onPageFinished(chat, "$base/mobile/chat")
        compose.waitForIdle()
        compose.onNodeWithText("Chat returned 503.").assertExists()
    }
}
