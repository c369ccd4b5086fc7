/*
 * Runs a media library service that owns one ExoPlayer and one media session, turns the server's
 * snapshots into a playing stream, and keeps that stream alive. Player listener events, commands
 * from RadioPlaybackCommands, ICY metadata and network callbacks all lead into requestPlayback,
 * updatePlayer and attemptStreamRecovery. Those methods share the snapshot, the playRequested and
 * signedIn flags, and the current stream URI and media signature. Two watchdogs run on the main
 * scope. The liveness watchdog checks every 15 s that the playback position moved within 45 s, and
 * the retry watchdog forces a rebuild every 60 s until health is Live. Every snapshot change goes
 * to RadioPlaybackStateBus, and the foreground notification follows whether the player is actually
 * playing.
 */
package radio.mobile.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.net.ConnectivityManager
import android.net.Network
import android.os.SystemClock
import androidx.core.app.ServiceCompat
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.metadata.icy.IcyInfo
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import radio.mobile.MainActivity
import radio.mobile.OneShotRadioApplication
import radio.mobile.android.R
import radio.mobile.auth.AuthSession
import radio.mobile.auto.AndroidAutoBrowseTree
import radio.mobile.model.ConnectionState
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.PlaybackTiming
import radio.mobile.model.StreamHealthStatus
import radio.mobile.network.AndroidRadioSocket
import radio.mobile.playback.AndroidPlaybackStateMapper
import radio.mobile.playback.NativeArtworkLoader
import radio.mobile.playback.NativeMediaMetadataFactory
import radio.mobile.repository.LeanBackRepository
import radio.mobile.state.LeanBackReducer

class RadioPlaybackService : MediaLibraryService() {
    /**
     * Main-dispatcher scope for every job the service launches here; cancelling it in onDestroy
     * ends them all.
     */
    private val scope: CoroutineScope = MainScope()
    private var player: ExoPlayer? = null
    internal var session: MediaLibrarySession? = null
    internal var repository: LeanBackRepository? = null
    private var commandJob: Job? = null
    internal var snapshotJob: Job? = null
    internal var socketJob: Job? = null
    internal var activeSocket: AndroidRadioSocket? = null
    /**
     * Cookie of the session the current connection was built for. refreshAuthenticatedPlayback
     * compares it to decide whether to rebuild, and requestArtwork sends it only to URLs under the
     * configured base URL.
     */
    internal var activeSessionCookie: String? = null
    internal var signedIn = false
    /**
     * The listener's play intent. updatePlayer, recovery, both watchdogs and
     * handlePlaybackStateChanged all do nothing while it is false.
     */
    internal var playRequested = false
    internal var tokenRequestedForConnection = false
    /**
     * URI last given to the player. Null forces the next updatePlayer to call setMediaItem and
     * prepare, and STATE_IDLE only starts recovery while it is non-null.
     */
    private var currentStreamUri: String? = null
    /**
     * Joined title, artist, artwork URI and artwork hash of the item on the player. updatePlayer
     * replaces the item only when this string changes.
     */
    private var currentMediaSignature: String? = null
    private var currentArtworkUri: String? = null
    private var currentArtworkData: ByteArray? = null
    private var artworkJob: Job? = null
    private var recoveryJob: Job? = null
    private var livenessWatchdogJob: Job? = null
    private var retryWatchdogJob: Job? = null
    /**
     * True while a recovery coroutine runs. It makes buffering report Reconnecting instead of
     * Connecting, and it stops the player listener from treating playWhenReady going false as a
     * user pause.
     */
    private var recoveryInProgress = false
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Position seen at the last real progress, or null when unknown. It is paired with the
     * realtime below, which isPlaybackProgressStale compares against STALE_MEDIA_MS.
     */
    private var lastPlaybackPositionMillis: Long? = null
    private var lastPlaybackProgressRealtime = SystemClock.elapsedRealtime()
    internal var snapshot = LeanBackSnapshot()
    /**
     * Separate reducer used only to apply ICY commands to the current snapshot.
     */
    private val icyReducer = LeanBackReducer()
    private val artworkLoader = NativeArtworkLoader()

    override fun onCreate() {
        super.onCreate()
        val app = application as OneShotRadioApplication
        val exoPlayer =
            ExoPlayer.Builder(this)
                .setMediaSourceFactory(DefaultMediaSourceFactory(this).setLoadErrorHandlingPolicy(StreamLoadErrorHandlingPolicy()))
                .build()
        // Prepared with no items; updatePlayer prepares again after each setMediaItem.
        exoPlayer.prepare()
        exoPlayer.addListener(
            object : Player.Listener {
                // Maps play/pause coming from the player or its controllers onto the service
                // state. Play without a request starts requestPlayback. Pause while a request is
                // active and no recovery is running calls pausePlayback, so pauses during recovery
                // are ignored.
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    when {
                        playWhenReady && !playRequested -> requestPlayback(app, exoPlayer)
                        !playWhenReady && playRequested && !recoveryInProgress -> pausePlayback()
                    }
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    handlePlaybackStateChanged(app, exoPlayer, playbackState)
                }

                // Playing resets the progress baseline, ends the retry watchdog and reports Live.
                // A stop while play is still requested reports Connecting instead, unless recovery
                // already reports Reconnecting.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        observePlaybackProgress(exoPlayer, force = true)
                        stopRetryWatchdog()
                        startLivenessWatchdog(app, exoPlayer)
                        publishStreamHealth(StreamHealthStatus.Live)
                    } else if (playRequested && !recoveryInProgress) {
                        publishStreamHealth(StreamHealthStatus.Connecting)
                        startLivenessWatchdog(app, exoPlayer)
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    attemptStreamRecovery(app, exoPlayer, rebuildStream = true)
                }

                override fun onMetadata(metadata: Metadata) {
                    handleIcyMetadata(metadata)
                }
            },
        )
        player = exoPlayer
        registerNetworkRecoveryCallback(app, exoPlayer)
        createPlaybackNotificationChannel()
        // The callback gets lambdas rather than values, so it reads the snapshot and signed-in
        // state as they are at each call.
        session =
            MediaLibrarySession.Builder(
                this,
                exoPlayer,
                RadioLibraryCallback(
                    appPackageName = packageName,
                    config = app.mobileConfig,
                    snapshotProvider = { snapshot },
                    signedInProvider = { signedIn },
                ),
            )
                .setSessionActivity(sessionActivity())
                .build()
            .also(::addSession)

        // Handles commands one at a time on the main scope until the scope is cancelled.
        commandJob =
            scope.launch {
                while (isActive) {
                    when (RadioPlaybackCommands.receive()) {
                        RadioPlaybackCommands.Command.Play -> requestPlayback(app, exoPlayer)
                        RadioPlaybackCommands.Command.Stop -> stopPlayback()
                        RadioPlaybackCommands.Command.RefreshAuth -> refreshAuthenticatedPlayback(scope, app, exoPlayer)
                        RadioPlaybackCommands.Command.SignOut -> clearAuthenticatedPlayback()
                    }
                }
            }

        // Startup refresh. With a stored session and no play request, this only marks the service
        // signed in and leaves the connection down.
        scope.launch { refreshAuthenticatedPlayback(scope, app, exoPlayer) }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? {
        return session
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // ACTION_STOP arrives from the notification's Stop action and its delete intent.
        when (intent?.action) {
            ACTION_STOP -> stopPlayback()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Skips notifying children and publishing a SignedOut snapshot while shutting down. The
        // scope is cancelled before the session and player are released, so no launched job
        // resumes against a released player.
        clearAuthenticatedPlayback(notifyChildren = false, resetPlayRequested = true, publishSignedOutSnapshot = false)
        unregisterNetworkRecoveryCallback()
        commandJob?.cancel()
        commandJob = null
        scope.cancel()
        session?.release()
        session = null
        player?.release()
        player = null
        super.onDestroy()
    }

    /**
     * Drops the repository, socket and their jobs but keeps signedIn and activeSessionCookie.
     * Unlike clearAuthenticatedPlayback, it leaves playRequested and the player untouched.
     */
    internal fun disconnectLeanBackConnection(notifyChildren: Boolean = true) {
        repository = null
        tokenRequestedForConnection = false
        stopRecoveryLoops()
        currentStreamUri = null
        currentMediaSignature = null
        clearArtwork()
        // The snapshot collector is cancelled before the disconnected snapshot is written, so a
        // late repository snapshot cannot overwrite it.
        snapshotJob?.cancel()
        snapshotJob = null
        socketJob?.cancel()
        socketJob = null
        activeSocket?.close()
        activeSocket = null
        // The item data is kept, but the stream token, and with it the stream URL, is removed so a
        // stale token is not reused.
        snapshot =
            snapshot.copy(
                connection = ConnectionState.Disconnected,
                streamHealth = StreamHealthStatus.Disconnected,
                playback = PlaybackIntent.Stopped,
                streamToken = null,
            )
        RadioPlaybackStateBus.publish(snapshot)
        if (notifyChildren) {
            session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
        }
    }

    /**
     * Full reset to signed-out. refreshAuthenticatedPlayback calls it with notifyChildren and
     * resetPlayRequested false to keep the play request across a reconnect, and onDestroy also
     * skips the SignedOut publish.
     */
    internal fun clearAuthenticatedPlayback(
        notifyChildren: Boolean = true,
        resetPlayRequested: Boolean = true,
        publishSignedOutSnapshot: Boolean = true,
    ) {
        signedIn = false
        if (resetPlayRequested) {
            playRequested = false
        }
        repository = null
        activeSessionCookie = null
        tokenRequestedForConnection = false
        stopRecoveryLoops()
        currentStreamUri = null
        currentMediaSignature = null
        clearArtwork()
        if (publishSignedOutSnapshot) {
            // Replaces the whole snapshot, dropping item data, unlike disconnectLeanBackConnection
            // which keeps it.
            snapshot = LeanBackSnapshot(connection = ConnectionState.SignedOut)
            RadioPlaybackStateBus.publish(snapshot)
        }
        snapshotJob?.cancel()
        snapshotJob = null
        socketJob?.cancel()
        socketJob = null
        activeSocket?.close()
        activeSocket = null
        player?.stop()
        player?.clearMediaItems()
        if (notifyChildren) {
            session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
        }
    }

    // The calls below come from AuthenticatedPlayback's reconnect loop: onSocketOpened from the
    // socket's thread, the others on the main thread.
    internal suspend fun isSessionStillActive(authSession: AuthSession): Boolean =
        RefreshSessionStillActive(this, authSession)()

    internal suspend fun onSocketOpened(repository: LeanBackRepository) {
        RefreshAuthenticatedPlaybackResume(Ref.ObjectRef<LeanBackRepository>().apply { element = repository }, this)()
    }

    internal fun notifyAuthFailure() {
        clearAuthenticatedPlaybackOnFailure()
    }

    internal fun reportConnectionError(error: Throwable) {
        publishErrorSnapshot(error)
    }

    /**
     * The socket was open and has closed; the loop reconnects after its pause.
     */
    internal fun onSocketClosed() {
        publishReconnectingSnapshot()
    }

    /**
     * The stored session is gone or is another one: refreshing clears playback or reconnects with it.
     */
    internal fun applySessionChange(storedSession: AuthSession?) {
        // The refresh may get a null player after onDestroy; refreshAuthenticatedPlayback then
        // only publishes repository snapshots.
        updateSignedInState(storedSession)
        val app = application as OneShotRadioApplication
        scope.launch { refreshAuthenticatedPlayback(scope, app, player) }
    }

    private fun requestPlayback(
        app: OneShotRadioApplication,
        exoPlayer: ExoPlayer,
    ) {
        // Must be set before the refresh launches, because refreshAuthenticatedPlayback
        // disconnects instead of connecting when playRequested is false.
        playRequested = true
        publishStreamHealth(StreamHealthStatus.Connecting)
        scope.launch { refreshAuthenticatedPlayback(scope, app, exoPlayer) }
        scope.launch {
            // If the refresh has not yet set repository, or its socket is not open yet, these calls
            // do nothing, and playback starts from onSocketOpened and the snapshot collector's
            // updatePlayer instead.
            repository?.publishLeanBack(true)
            repository?.requestFreshStreamToken()
            updatePlayer(app, exoPlayer, snapshot)
        }
    }

    /**
     * Keeps the connection, stream URI and media item. A later requestPlayback for the same stream
     * finds the cookie and repository unchanged and only sets playWhenReady again.
     */
    private fun pausePlayback() {
        playRequested = false
        stopRecoveryLoops()
        player?.playWhenReady = false
        publishStreamHealth(StreamHealthStatus.Disconnected)
        scope.launch {
            repository?.publishLeanBack(false)
        }
    }

    /**
     * Unlike pausePlayback, this removes the media item and then drops the connection. Both happen
     * in the same coroutine, so false is published through the repository before the repository
     * and socket are dropped.
     */
    private fun stopPlayback() {
        playRequested = false
        stopRecoveryLoops()
        currentStreamUri = null
        currentMediaSignature = null
        clearArtwork()
        player?.playWhenReady = false
        player?.stop()
        player?.clearMediaItems()
        // The URI and signature were cleared before stop, so the STATE_IDLE that stop causes does
        // not start recovery.
        scope.launch {
            repository?.publishLeanBack(false)
            disconnectLeanBackConnection()
        }
    }

    /**
     * Turns ICY titles that parse as commands into snapshot changes. Each change is published, the
     * browse tree is refreshed, and the change goes through updatePlayer so title or artwork
     * changes reach the media item. Non-ICY entries, titles that are not commands, and unknown
     * command names leave the snapshot as it is.
     */
    private fun handleIcyMetadata(metadata: Metadata) {
        for (index in 0 until metadata.length()) {
            val info = metadata[index] as? IcyInfo ?: continue
            val command = info.title?.let(::icyCommand) ?: continue
            val nextSnapshot =
                when (command.name) {
                    "CURRENT_ITEM" -> {
                        // A CURRENT_ITEM without ID or ITEM_ID is skipped entirely.
                        val itemId = command.string("ID") ?: command.string("ITEM_ID") ?: continue
                        val reducedIdentity = icyReducer.reduceCurrentItemId(snapshot, itemId)
                        // DUR, then DURATION, then the reduced current item's duration. For
                        // example, DUR absent and an item of 180 s gives 180.0.
                        val duration = command.double("DUR") ?: command.double("DURATION") ?: reducedIdentity.current?.durationSeconds?.toDouble()
                        val position = command.double("POS")
                        // With neither duration nor position, only the identity change is applied.
                        val reducedTiming =
                            if (duration == null && position == null) {
                                reducedIdentity
                            } else {
                                // Without REM, remaining is duration minus position, clamped at
                                // zero. DUR=180 and POS=30 give 150. POS=200 gives 0. A missing
                                // POS gives null.
                                icyReducer.reduceTiming(
                                    reducedIdentity,
                                    PlaybackTiming(
                                        itemId = itemId,
                                        durationSeconds = duration,
                                        elapsedSeconds = position,
                                        remainingSeconds = command.double("REM") ?: duration?.let { position?.let { value -> (it - value).coerceAtLeast(0.0) } },
                                        syncTimestampMillis = SystemClock.elapsedRealtime(),
                                    ),
                                )
                            }
                        reducedTiming
                    }
                    "TIME" -> {
                        val itemId = command.string("ID") ?: command.string("ITEM_ID")
                        val position = command.double("POS")
                        val remaining = command.double("REM")
                        // POS=30 with REM=150 gives a duration of 180. If either is missing, the
                        // current item's duration is used.
                        val duration = if (position != null && remaining != null) position + remaining else snapshot.current?.durationSeconds?.toDouble()
                        icyReducer.reduceTiming(
                            snapshot,
                            PlaybackTiming(
                                itemId = itemId,
                                durationSeconds = duration,
                                elapsedSeconds = position,
                                remainingSeconds = remaining,
                                syncTimestampMillis = SystemClock.elapsedRealtime(),
                            ),
                        )
                    }
                    else -> snapshot
                }
            // Only a changed snapshot is published, so repeated identical ICY titles cause no
            // updates.
            if (nextSnapshot != snapshot) {
                snapshot = nextSnapshot
                RadioPlaybackStateBus.publish(nextSnapshot)
                session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
                val app = application as OneShotRadioApplication
                updatePlayer(app, player ?: return, nextSnapshot)
            }
        }
    }

    // Parses titles of the form "CMD:<name>|KEY:value|..." into a command and its fields.
    private fun icyCommand(rawTitle: String): IcyCommand? {
        if (!rawTitle.startsWith("CMD:")) return null
        // Splits on '|' and then on the first ':' only, so values may themselves contain ':'.
        // Parts without ':' are dropped, and a repeated key keeps its last value.
        // "CMD:TIME|POS:30|REM:150" yields the name TIME with the fields CMD, POS and REM.
        val fields =
            rawTitle.split("|")
                .mapNotNull { part ->
                    val separator = part.indexOf(':')
                    if (separator < 0) return@mapNotNull null
                    part.substring(0, separator) to part.substring(separator + 1)
                }
                .toMap()
        val name = fields["CMD"].orEmpty()
        // A title of just "CMD:" has a blank name and is not a command.
        if (name.isBlank()) return null
        return IcyCommand(name, fields)
    }

    /**
     * Single point where snapshots reach the player. It returns unless play is requested and the
     * snapshot is playable. A new stream URI sets a new item and prepares it. A changed signature
     * on the same stream replaces the item in place without reloading. Every pass ensures
     * playWhenReady, the liveness watchdog and the notification state.
     */
    internal fun updatePlayer(
        app: OneShotRadioApplication,
        exoPlayer: ExoPlayer,
        snapshot: LeanBackSnapshot,
    ) {
        if (!playRequested || !snapshot.isPlayable) {
            return
        }
        val nextPlayback = AndroidPlaybackStateMapper.map(snapshot, app.mobileConfig)
        // Runs before the signature is built, so a new artwork URI first yields a signature with
        // no hash. When the bytes load, requestArtwork calls back here, the hash changes the
        // signature, and the item is replaced with the artwork.
        requestArtwork(app, nextPlayback.artworkUri)
        val mediaSignature = listOf(nextPlayback.title, nextPlayback.artist, nextPlayback.artworkUri, currentArtworkData?.contentHashCode()?.toString().orEmpty()).joinToString("|")
        if (nextPlayback.streamUri != currentStreamUri) {
            currentStreamUri = nextPlayback.streamUri
            currentMediaSignature = mediaSignature
            // Restarts the 45 s staleness window from now for the new stream.
            observePlaybackProgress(exoPlayer, force = true)
            publishStreamHealth(if (recoveryInProgress) StreamHealthStatus.Reconnecting else StreamHealthStatus.Connecting)
            exoPlayer.setMediaItem(NativeMediaMetadataFactory.mediaItem(nextPlayback, currentArtworkData))
            exoPlayer.prepare()
        } else if (mediaSignature != currentMediaSignature && exoPlayer.mediaItemCount > 0) {
            currentMediaSignature = mediaSignature
            exoPlayer.replaceMediaItem(exoPlayer.currentMediaItemIndex.coerceAtLeast(0), NativeMediaMetadataFactory.mediaItem(nextPlayback, currentArtworkData))
        }
        exoPlayer.playWhenReady = true
        startLivenessWatchdog(app, exoPlayer)
        // onUpdateNotification decides between foreground and not from whether the player is
        // playing.
        session?.let { onUpdateNotification(it, startInForegroundRequired = true) }
    }

    /**
     * A null or blank URI clears artwork. The same URI as the current one does nothing, even while
     * its load is still running. A new URI cancels the previous load and starts another.
     */
    private fun requestArtwork(app: OneShotRadioApplication, artworkUri: String?) {
        val normalizedArtworkUri = artworkUri?.takeIf { it.isNotBlank() }
        if (normalizedArtworkUri == null) {
            clearArtwork()
            return
        }
        if (normalizedArtworkUri == currentArtworkUri) {
            return
        }
        artworkJob?.cancel()
        currentArtworkUri = normalizedArtworkUri
        currentArtworkData = null
        artworkJob =
            scope.launch {
                // The session cookie is attached only when the URI starts with the base URL
                // trimmed of trailing slashes plus one '/'.
                val cookieHeader = activeSessionCookie?.takeIf { normalizedArtworkUri.startsWith("${app.mobileConfig.baseUrl.trimEnd('/')}/") }
                val artworkData = artworkLoader.load(normalizedArtworkUri, cookieHeader)
                // Another request may have replaced the URI while this one loaded; only the
                // still-current URI's bytes are kept.
                if (currentArtworkUri == normalizedArtworkUri) {
                    currentArtworkData = artworkData
                    updatePlayer(app, player ?: return@launch, snapshot)
                }
            }
    }

    private fun clearArtwork() {
        artworkJob?.cancel()
        artworkJob = null
        currentArtworkUri = null
        currentArtworkData = null
    }

    private fun sessionActivity(): PendingIntent {
        return PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Ignores startInForegroundRequired. The service is foreground only while play is requested
     * and the player is playing; otherwise foreground stops and the notification is removed.
     */
    override fun onUpdateNotification(
        session: MediaSession,
        startInForegroundRequired: Boolean,
    ) {
        if (playRequested && session.player.isPlaying) {
            ServiceCompat.startForeground(
                this,
                PLAYBACK_NOTIFICATION_ID,
                playbackNotification(session),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
            )
        } else {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        }
    }

    private fun createPlaybackNotificationChannel() {
        val notificationManager = getSystemService(NotificationManager::class.java)
        val channel =
            NotificationChannel(
                PLAYBACK_NOTIFICATION_CHANNEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = getString(R.string.app_name)
                setShowBadge(false)
            }
        // Without a NotificationManager no channel is created.
        notificationManager?.createNotificationChannel(channel)
    }

    private fun playbackNotification(session: MediaSession): Notification {
        val metadata = session.player.mediaMetadata
        // Request code 1 keeps this service PendingIntent apart from the session activity's
        // request code 0.
        val stopIntent =
            PendingIntent.getService(
                this,
                1,
                Intent(this, RadioPlaybackService::class.java).setAction(ACTION_STOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        // Decoded on each build from the cached bytes; bytes that fail to decode leave no large
        // icon.
        val artworkBitmap =
            currentArtworkData?.let { artworkData ->
                BitmapFactory.decodeByteArray(artworkData, 0, artworkData.size)
            }
        val mediaStyle =
            Notification.MediaStyle()
                .setMediaSession(session.platformToken)
                .setShowActionsInCompactView(0)
        val stopActionIcon = Icon.createWithResource(this, R.drawable.ic_notification)
        val stopAction =
            Notification.Action.Builder(
                stopActionIcon,
                "Stop",
                stopIntent,
            ).build()
        return Notification.Builder(this, PLAYBACK_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(metadata.title ?: getString(R.string.app_name))
            .setContentText(metadata.artist ?: "Live radio")
            .setLargeIcon(artworkBitmap)
            .setContentIntent(session.sessionActivity)
            .setDeleteIntent(stopIntent)
            .setOngoing(true)
            .setCategory(Notification.CATEGORY_TRANSPORT)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .addAction(stopAction)
            .setStyle(mediaStyle)
            .build()
    }

    /**
     * Ignored unless play is requested. BUFFERING and READY refresh the health status and keep the
     * liveness watchdog running. ENDED always rebuilds the stream, and IDLE rebuilds it only while
     * a stream URI is set.
     */
    private fun handlePlaybackStateChanged(
        app: OneShotRadioApplication,
        exoPlayer: ExoPlayer,
        playbackState: Int,
    ) {
        if (!playRequested) {
            return
        }

        when (playbackState) {
            Player.STATE_BUFFERING -> {
                publishStreamHealth(if (recoveryInProgress) StreamHealthStatus.Reconnecting else StreamHealthStatus.Connecting)
                startLivenessWatchdog(app, exoPlayer)
            }
            Player.STATE_READY -> {
                // Forcing the baseline only while playing means a ready-but-paused player does not
                // keep looking fresh.
                observePlaybackProgress(exoPlayer, force = exoPlayer.isPlaying)
                if (exoPlayer.isPlaying) {
                    stopRetryWatchdog()
                    publishStreamHealth(StreamHealthStatus.Live)
                } else if (!recoveryInProgress) {
                    publishStreamHealth(StreamHealthStatus.Connecting)
                }
                startLivenessWatchdog(app, exoPlayer)
            }
            Player.STATE_ENDED -> {
                attemptStreamRecovery(app, exoPlayer, rebuildStream = true)
            }
            Player.STATE_IDLE -> {
                // Recovery and stopPlayback clear currentStreamUri before calling stop, so the
                // IDLE they cause does not start another recovery.
                if (currentStreamUri != null) {
                    attemptStreamRecovery(app, exoPlayer, rebuildStream = true)
                }
            }
        }
    }

    /**
     * Runs at most one recovery at a time and only while signed in with play requested. It reports
     * Reconnecting, starts the retry watchdog, asks for a fresh stream token and, when rebuilding,
     * empties the player so updatePlayer sees a URI change and loads the item again from the
     * current snapshot.
     */
    internal fun attemptStreamRecovery(
        app: OneShotRadioApplication,
        exoPlayer: ExoPlayer,
        rebuildStream: Boolean,
    ) {
        if (!playRequested || !signedIn) {
            return
        }
        if (recoveryJob?.isActive == true) {
            return
        }

        publishStreamHealth(StreamHealthStatus.Reconnecting)
        startRetryWatchdog(app, exoPlayer)
        recoveryJob =
            scope.launch {
                recoveryInProgress = true
                try {
                    repository?.requestFreshStreamToken()
                    if (rebuildStream) {
                        // Cleared before stop so the resulting STATE_IDLE does not trigger
                        // recovery again.
                        currentStreamUri = null
                        currentMediaSignature = null
                        exoPlayer.stop()
                        exoPlayer.clearMediaItems()
                        observePlaybackProgress(exoPlayer, force = true)
                    }
                    updatePlayer(app, exoPlayer, snapshot)
                } finally {
                    // Reset in finally, so a cancelled recovery also releases the flag.
                    recoveryInProgress = false
                }
            }
    }

    /**
     * One watchdog at a time. Every 15 s it ends itself when play is no longer requested, samples
     * the position while playing, and rebuilds the stream once progress is stale. With the
     * position stuck from time t, the checks at t+15 and t+30 pass and the check at t+45 starts
     * recovery; the rebuild resets the baseline, so the next trigger is at least 45 s later.
     */
    private fun startLivenessWatchdog(
        app: OneShotRadioApplication,
        exoPlayer: ExoPlayer,
    ) {
        if (livenessWatchdogJob?.isActive == true) {
            return
        }
        livenessWatchdogJob =
            scope.launch {
                while (isActive) {
                    delay(LIVENESS_CHECK_INTERVAL_MS)
                    if (!playRequested) {
                        stopLivenessWatchdog()
                        return@launch
                    }
                    if (exoPlayer.isPlaying) {
                        observePlaybackProgress(exoPlayer)
                    }
                    if (isPlaybackProgressStale()) {
                        attemptStreamRecovery(app, exoPlayer, rebuildStream = true)
                    }
                }
            }
    }

    /**
     * Every 60 s until health is Live or play is no longer requested, it asks for another rebuild.
     * attemptStreamRecovery skips the attempt while the previous recovery is still active.
     */
    internal fun startRetryWatchdog(
        app: OneShotRadioApplication,
        exoPlayer: ExoPlayer,
    ) {
        if (retryWatchdogJob?.isActive == true) {
            return
        }
        retryWatchdogJob =
            scope.launch {
                while (isActive) {
                    delay(RETRY_WATCHDOG_INTERVAL_MS)
                    if (!playRequested || snapshot.streamHealth == StreamHealthStatus.Live) {
                        stopRetryWatchdog()
                        return@launch
                    }
                    attemptStreamRecovery(app, exoPlayer, rebuildStream = true)
                }
            }
    }

    private fun stopRecoveryLoops() {
        recoveryJob?.cancel()
        recoveryJob = null
        recoveryInProgress = false
        stopLivenessWatchdog()
        stopRetryWatchdog()
        // Resetting the baseline keeps a watchdog started later from finding old, stale progress.
        lastPlaybackPositionMillis = null
        lastPlaybackProgressRealtime = SystemClock.elapsedRealtime()
    }

    private fun stopLivenessWatchdog() {
        livenessWatchdogJob?.cancel()
        livenessWatchdogJob = null
    }

    internal fun stopRetryWatchdog() {
        retryWatchdogJob?.cancel()
        retryWatchdogJob = null
    }

    /**
     * Records progress when there is no earlier position, the position is unknown (negative), or
     * it moved by more than 250 ms in either direction. From 10000 ms, 10200 does not count unless
     * forced, and 10300 does. force always records.
     */
    private fun observePlaybackProgress(
        exoPlayer: ExoPlayer,
        force: Boolean = false,
    ) {
        val currentPositionMillis = exoPlayer.currentPosition.takeIf { it >= 0 }
        val previousPositionMillis = lastPlaybackPositionMillis
        val movedEnough =
            previousPositionMillis == null ||
                currentPositionMillis == null ||
                abs(currentPositionMillis - previousPositionMillis) > MEDIA_PROGRESS_THRESHOLD_MS
        if (force || movedEnough) {
            lastPlaybackPositionMillis = currentPositionMillis
            lastPlaybackProgressRealtime = SystemClock.elapsedRealtime()
        }
    }

    private fun isPlaybackProgressStale(): Boolean {
        // Never stale while nothing is requested or health is Disconnected.
        if (!playRequested || snapshot.streamHealth == StreamHealthStatus.Disconnected) {
            return false
        }
        return SystemClock.elapsedRealtime() - lastPlaybackProgressRealtime >= STALE_MEDIA_MS
    }

    private fun registerNetworkRecoveryCallback(
        app: OneShotRadioApplication,
        exoPlayer: ExoPlayer,
    ) {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val callback =
            object : ConnectivityManager.NetworkCallback() {
                // Connectivity callbacks are relaunched on the main scope so the recovery helpers
                // change state there.
                override fun onAvailable(network: Network) {
                    scope.launch {
                        recoverStreamOnNetworkAvailable(app, exoPlayer)
                    }
                }

                override fun onLost(network: Network) {
                    scope.launch {
                        recoverStreamOnNetworkLost(app, exoPlayer)
                    }
                }
            }

        try {
            manager.registerDefaultNetworkCallback(callback)
            connectivityManager = manager
            networkCallback = callback
        } catch (_: RuntimeException) {
            connectivityManager = null
            networkCallback = null
        }
    }

    private fun unregisterNetworkRecoveryCallback() {
        val callback = networkCallback ?: return
        try {
            connectivityManager?.unregisterNetworkCallback(callback)
        } catch (_: RuntimeException) {
            // Unregistering is best-effort.
        } finally {
            connectivityManager = null
            networkCallback = null
        }
    }

    internal fun publishStreamHealth(streamHealth: StreamHealthStatus) {
        // An unchanged status is not republished, so repeated buffering events do not resend
        // snapshots.
        if (snapshot.streamHealth == streamHealth) {
            return
        }
        publishSnapshot(snapshot.copy(streamHealth = streamHealth))
        session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
    }

    internal fun publishSnapshot(nextSnapshot: LeanBackSnapshot) {
        snapshot = nextSnapshot
        RadioPlaybackStateBus.publish(snapshot)
    }

    private companion object {
        const val PLAYBACK_NOTIFICATION_CHANNEL_ID = "radio_playback_media"
        const val PLAYBACK_NOTIFICATION_ID = 1001
        private const val ACTION_STOP = "radio.mobile.action.STOP"
        /**
         * Position change above which playback counts as progressing.
         */
        private const val MEDIA_PROGRESS_THRESHOLD_MS = 250L
        private const val LIVENESS_CHECK_INTERVAL_MS = 15_000L
        private const val STALE_MEDIA_MS = 45_000L
        private const val RETRY_WATCHDOG_INTERVAL_MS = 60_000L
    }
}

/**
 * Looks for 401 or 403 in the error message as "HTTP 401", "status 403", "status code: 401",
 * "status=403", "401 Unauthorized" or "403 Forbidden", in any letter case. Word boundaries keep
 * "4010" from matching. A null message gives false.
 */
fun isWebSocketAuthFailure(error: Throwable): Boolean {
    val message = error.message.orEmpty()
    return Regex("\\b(?:HTTP|status(?: code)?)\\s*[:=]?\\s*(401|403)\\b", RegexOption.IGNORE_CASE)
        .containsMatchIn(message) ||
        Regex("\\b(401\\s+Unauthorized|403\\s+Forbidden)\\b", RegexOption.IGNORE_CASE)
            .containsMatchIn(message)
}

/**
 * Accepts the app's own package or an exact match in the fixed set of nine package names below;
 * there is no prefix matching.
 */
fun isTrustedMediaControllerPackage(packageName: String, appPackageName: String): Boolean {
    if (packageName == appPackageName) {
        return true
    }

    return packageName in setOf(
        "android",
        "com.android.systemui",
        "com.google.android.projection.gearhead",
        "com.google.android.gms",
        "com.android.car.media",
        "com.android.car.carlauncher",
        "com.google.android.apps.automotive.media",
        "com.google.android.apps.automotive.templates.host",
        "com.android.bluetooth",
    )
}
