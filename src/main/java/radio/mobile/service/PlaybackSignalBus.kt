package radio.mobile.service

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Typed bus for playback signals to the app layer:
 * a single surface to observe. For now it only emits ICY titles.
 */
object PlaybackSignalBus {
    data class IcyTitle(val title: String, val observedAtMs: Long)

    /** Titles kept and replayed to each new subscriber. */
    private const val REPLAY = 4

    private val mutableIcy = MutableSharedFlow<IcyTitle>(
        replay = REPLAY,
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val icy: SharedFlow<IcyTitle> = mutableIcy.asSharedFlow()

    fun publishIcy(title: String, observedAtMs: Long = System.currentTimeMillis()) {
        mutableIcy.tryEmit(IcyTitle(title, observedAtMs))
    }
}
