/*
 * The lean-back WebSocket: {base}/ws (http -> ws, https -> wss) opened with the session cookie.
 * connect suspends while the socket is open and hands each text frame to the handler; a refused
 * handshake is thrown to the caller as "HTTP <status>". send drops text while no socket is open.
 */
package radio.mobile.network

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.io.IOException
import kotlinx.coroutines.cancel
import radio.mobile.auth.AuthSession
import radio.mobile.model.MobileConfig
import radio.mobile.repository.RadioSocket

class AndroidRadioSocket(
    private val config: MobileConfig,
    private val authSession: AuthSession,
    private val handler: suspend (String) -> Unit,
    private val client: HttpClient = HttpClient(OkHttp) {
        install(WebSockets)
        // A refused handshake fails as "HTTP <status>", the form isWebSocketAuthFailure reads.
        HttpResponseValidator {
            validateResponse { response ->
                if (response.status != HttpStatusCode.SwitchingProtocols) {
                    throw IOException("WebSocket handshake refused: HTTP ${response.status.value}")
                }
            }
        }
    },
) : RadioSocket {
    @Volatile
    private var session: DefaultClientWebSocketSession? = null

    suspend fun connect(onOpen: suspend () -> Unit) {
        client.webSocket(
            urlString = config.resolve("/ws").replaceFirst("http", "ws"),
            request = { header(HttpHeaders.Cookie, "session_id=${authSession.sessionCookie}") },
        ) {
            session = this
            try {
                onOpen()
                for (frame in incoming) {
                    if (frame is Frame.Text) {
                        handler(frame.readText())
                    }
                }
            } finally {
                session = null
            }
        }
    }

    override suspend fun send(text: String) {
        session?.send(Frame.Text(text))
    }

    fun close() {
        session?.cancel()
        client.close()
    }
}
