// Stand-in for the app's radio server (sign-in handoff, WebSocket, stream, selfies, images, chat),
// used by the start command and the tests. All state is in memory and computed at run time.
package radio.mobile.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.Hook
import io.ktor.server.application.createRouteScopedPlugin
import io.ktor.server.application.install
import io.ktor.server.application.isHandled
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondBytesWriter
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** `val server = StandInRadioServer.start()`, then [baseUrl]; [stop] and [restart] keep all state. */
class StandInRadioServer private constructor() {
    private class Handoff(val state: String, val challenge: String)
    private class Listener(val userId: Int, val name: String) { @Volatile var status = "offline" }
    private class Client(val sessionId: String, val ws: DefaultWebSocketServerSession) { @Volatile var topics = emptySet<String>() }
    private class Stream(val sessionId: String, val job: Job)

    private val random = SecureRandom()
    private val radio = StandInQueue(System.currentTimeMillis())
    private val handoffs = ConcurrentHashMap<String, Handoff>()
    private val sessions = ConcurrentHashMap<String, Listener>()
    private val streamTokens = ConcurrentHashMap<String, String>()
    private val clients = ConcurrentHashMap.newKeySet<Client>()
    private val streams = ConcurrentHashMap.newKeySet<Stream>()
    private val nextUser = AtomicInteger(1)
    @Volatile private var listenerPeak = 0
    private var server: EmbeddedServer<*, *>? = null

    var port = 0
        private set
    val baseUrl: String get() = "http://localhost:$port"

    /** Listens again on the same port, with the same sessions, tokens and clock. */
    @Synchronized
    fun restart(): StandInRadioServer {
        check(server == null) { "already running" }
        val next = embeddedServer(CIO, port = port, host = "127.0.0.1") { module() }.start(wait = false)
        port = runBlocking { next.engine.resolvedConnectors().first().port }
        server = next
        return this
    }

    @Synchronized
    fun stop() {
        dropStreams()
        clients.forEach { it.ws.launch { it.ws.close(CloseReason(CloseReason.Codes.GOING_AWAY, "server stopping")) } }
        server?.stop(0, 2_000)
        server = null
    }

    /** Cuts every open /stream.mp3 response. */
    fun dropStreams() = streams.toList().forEach { it.job.cancel() }

    /** Ends every session server-side: sockets close, streams are cut, their tokens get 403. */
    fun endAllSessions() = sessions.keys.toList().forEach(::endSession)

    private fun endSession(sessionId: String) {
        val listener = sessions.remove(sessionId) ?: return
        streams.filter { it.sessionId == sessionId }.forEach { it.job.cancel() }
        clients.filter { it.sessionId == sessionId }.forEach {
            it.ws.launch { it.ws.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "session ended")) }
        }
        server?.application?.launch { setStatus(listener, "offline") }
    }

    private fun newToken(): String = ByteArray(24).also(random::nextBytes).let(Base64.getUrlEncoder().withoutPadding()::encodeToString)

    private fun listenerOf(call: ApplicationCall): Listener? = call.request.cookies["session_id"]?.let(sessions::get)

    private fun Application.module() {
        install(WebSockets)
        launch { tick() }
        routing {
            get("/login") {
                val q = call.request.queryParameters
                val redirect = q["mobile_redirect_uri"]
                val state = q["mobile_state"]
                val challenge = q["mobile_code_challenge"]
                if (redirect.isNullOrBlank() || state.isNullOrBlank() || challenge.isNullOrBlank()) {
                    return@get call.respondText("mobile_redirect_uri, mobile_state and mobile_code_challenge are required", status = HttpStatusCode.BadRequest)
                }
                val token = newToken()
                handoffs[token] = Handoff(state, challenge)
                val sep = if ('?' in redirect) '&' else '?'
                call.respondRedirect("$redirect${sep}handoff_token=$token&state=${enc(state)}")
            }
            post("/api/auth/mobile-handoff/exchange") {
                val body = runCatching { Json.parseToJsonElement(call.receiveText()).jsonObject }.getOrNull()
                val token = body?.str("token")
                val state = body?.str("state")
                val verifier = body?.str("code_verifier")
                if (token == null || state == null || verifier == null) {
                    return@post call.respondText(obj("error" to "token, state and code_verifier are required").toString(), ContentType.Application.Json, HttpStatusCode.BadRequest)
                }
                val handoff = handoffs.remove(token)
                val challenge = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                if (handoff == null || handoff.state != state || handoff.challenge != challenge) {
                    return@post call.respondText(obj("error" to "invalid handoff").toString(), ContentType.Application.Json, HttpStatusCode.Unauthorized)
                }
                val sessionId = newToken()
                val userId = nextUser.getAndIncrement()
                sessions[sessionId] = Listener(userId, "listener-$userId")
                call.respondText(obj("session_id" to sessionId).toString(), ContentType.Application.Json)
            }
            post("/api/auth/logout") {
                val sessionId = call.request.cookies["session_id"]
                if (sessionId == null || !sessions.containsKey(sessionId)) return@post call.respond(HttpStatusCode.Unauthorized)
                endSession(sessionId)
                call.respond(HttpStatusCode.NoContent)
            }
            route("/ws") {
                install(sessionGate)
                webSocket { socket(this) }
            }
            get("/stream.mp3") {
                val sessionId = call.request.queryParameters["token"]?.let(streamTokens::get)
                    ?: return@get call.respond(HttpStatusCode.Unauthorized)
                if (!sessions.containsKey(sessionId)) return@get call.respond(HttpStatusCode.Forbidden)
                val metaInt = if (call.request.headers["Icy-MetaData"] == "1") StandInMedia.META_INT else 0
                if (metaInt > 0) call.response.header("icy-metaint", metaInt)
                call.response.header("Cache-Control", "no-cache")
                call.respondBytesWriter(ContentType("audio", "mpeg")) {
                    val stream = Stream(sessionId, currentCoroutineContext()[Job]!!)
                    streams += stream
                    try {
                        StandInMedia.writeStream(this, metaInt, radio.icyTitles())
                    } finally {
                        streams -= stream
                    }
                }
            }
            get("/api/selfies") {
                if (listenerOf(call) == null) return@get call.respond(HttpStatusCode.Unauthorized)
                val limit = call.request.queryParameters["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 12
                val before = call.request.queryParameters["before"]
                val page = radio.selfies(limit, before?.toIntOrNull())
                    ?: return@get call.respondText("bad cursor", status = HttpStatusCode.BadRequest)
                call.respondText(page.toString(), ContentType.Application.Json)
            }
            get("/api/track-image") {
                val q = call.request.queryParameters
                call.respondBytes(StandInMedia.png("${q["artist"]}|${q["album"]}"), ContentType.Image.PNG)
            }
            get("/api/dj-image/{id}") { call.respondBytes(StandInMedia.png("dj:${call.parameters["id"]}"), ContentType.Image.PNG) }
            get("/api/selfie-image/{id}") { call.respondBytes(StandInMedia.png("selfie:${call.parameters["id"]}"), ContentType.Image.PNG) }
            get("/mobile/chat") {
                val greeting = listenerOf(call)?.let { "Chat – signed in as ${it.name}" } ?: "Chat – please sign in to join the chat"
                call.respondText("<!doctype html><html><head><meta charset=\"utf-8\"><title>Chat</title></head><body><h1>$greeting</h1></body></html>", ContentType.Text.Html)
            }
        }
    }

    /** Answers 401 before the WebSocket upgrade when the session_id cookie names no live session. */
    private val sessionGate = createRouteScopedPlugin("SessionGate") {
        on(object : Hook<suspend (ApplicationCall) -> Unit> {
            override fun install(pipeline: ApplicationCallPipeline, handler: suspend (ApplicationCall) -> Unit) {
                pipeline.intercept(ApplicationCallPipeline.Plugins) { handler(context); if (context.isHandled) finish() }
            }
        }) { call -> if (listenerOf(call) == null) call.respond(HttpStatusCode.Unauthorized) }
    }

    private suspend fun socket(ws: DefaultWebSocketServerSession) {
        val sessionId = ws.call.request.cookies["session_id"]!!
        val listener = sessions[sessionId] ?: return
        val client = Client(sessionId, ws)
        clients += client
        try {
            for (frame in ws.incoming) {
                val text = (frame as? Frame.Text)?.readText() ?: continue
                val msg = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
                when (val type = msg?.str("type")) {
                    "subscribe_topics" -> {
                        if (listener.status == "offline") setStatus(listener, "online")
                        client.topics = msg["topics"]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }?.toSet().orEmpty()
                        client.send("status_connected", status(streamToken = newStreamToken(sessionId), schedule = true))
                        client.send("queue_sync", radio.queueSync())
                        client.send("schedule_update", radio.schedule())
                        sessions.values.filter { it.status != "offline" }.forEach { client.send("presence", presence(it)) }
                    }
                    "request_stream_token" -> ws.send(Frame.Text(obj("type" to "stream_token", "token" to newStreamToken(sessionId)).toString()))
                    "presence_status" -> when (val status = msg.str("status")) {
                        "online", "lean_back", "offline" -> setStatus(listener, status)
                        else -> ws.send(Frame.Text(error("bad_status", "Unknown presence status: $status")))
                    }
                    "ping" -> ws.send(Frame.Text(obj("type" to "pong").toString()))
                    null -> ws.send(Frame.Text(error("bad_request", "Expected a JSON object with a type")))
                    else -> ws.send(Frame.Text(error("unknown_type", "Unknown message type: $type")))
                }
            }
        } finally {
            clients -= client
            if (clients.none { it.sessionId == sessionId }) setStatus(listener, "offline")
        }
    }

    private fun newStreamToken(sessionId: String) = newToken().also { streamTokens[it] = sessionId }

    private fun listenerCount() = sessions.values.count { it.status != "offline" }

    private fun status(streamToken: String? = null, schedule: Boolean = false) = obj(
        "type" to "status_connected",
        "stream_token" to streamToken,
        "total_listeners" to listenerCount(),
        "listener_peak" to listenerPeak,
        "schedule" to if (schedule) JsonObject(radio.schedule() - "type") else null,
    )

    private fun presence(l: Listener) = obj("type" to "presence", "user_id" to l.userId, "display_name" to l.name, "status" to l.status, "is_bot" to false)

    private fun error(code: String, message: String) = obj("type" to "error", "code" to code, "message" to message).toString()

    /** Changes a listener's presence and tells every subscribed socket, with the new counts. */
    private suspend fun setStatus(listener: Listener, status: String) {
        if (listener.status == status) return
        listener.status = status
        synchronized(this) { listenerPeak = maxOf(listenerPeak, listenerCount()) }
        broadcast("presence", presence(listener))
        broadcast("status_connected", status())
    }

    private suspend fun Client.send(type: String, frame: JsonObject) {
        if (type in topics) runCatching { ws.send(Frame.Text(frame.toString())) }
    }

    private suspend fun broadcast(type: String, frame: JsonObject) = clients.forEach { it.send(type, frame) }

    /** Pushes queue_sync when the clock moves to the next item, and schedule_update on the hour. */
    private suspend fun Application.tick() {
        var play = radio.playIndex()
        var hour = radio.hour()
        while (isActive) {
            delay(250)
            if (radio.playIndex() != play) play = radio.playIndex().also { broadcast("queue_sync", radio.queueSync()) }
            if (radio.hour() != hour) hour = radio.hour().also { broadcast("schedule_update", radio.schedule()) }
        }
    }

    companion object {
        /** Starts a new server on [port] (0 picks a free one) on localhost. */
        fun start(port: Int = 0): StandInRadioServer = StandInRadioServer().apply { this.port = port }.restart()

        private fun enc(value: String) = URLEncoder.encode(value, Charsets.UTF_8)

        private fun JsonObject.str(name: String) = (this[name] as? kotlinx.serialization.json.JsonPrimitive)?.contentOrNull
    }
}
