package radio.mobile.service

import androidx.media3.common.C
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * Política ExoPlayer que no reintenta los códigos que ningún reintento va
 * a resolver:
 *   - 401 Unauthorized / 403 Forbidden → sin reintento ([C.TIME_UNSET]).
 *
 * Resto de fallos heredan el comportamiento base de
 * [DefaultLoadErrorHandlingPolicy].
 */
class StreamLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val status = loadErrorInfo.exception.streamHttpStatusCode()
        return when (status) {
            401, 403 -> C.TIME_UNSET
            else -> super.getRetryDelayMsFor(loadErrorInfo)
        }
    }
}
