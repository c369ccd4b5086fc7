package radio.mobile.service

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Bus tipado para señales de reproducción hacia la capa de aplicación:
 * una única superficie de observación. Por ahora solo emite títulos ICY.
 */
object PlaybackSignalBus {
    data class IcyTitle(val title: String, val observedAtMs: Long)

    /** Títulos retenidos y reenviados a cada nuevo suscriptor. */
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
