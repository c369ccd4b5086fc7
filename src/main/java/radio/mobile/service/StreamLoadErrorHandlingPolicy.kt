package radio.mobile.service

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * ExoPlayer policy that does not retry the codes that no retry will
 * resolve:
 *   - 401 Unauthorized / 403 Forbidden → no retry ([C.TIME_UNSET]).
 *
 * All other failures keep the base behaviour of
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

/**
 * The HTTP status of a refused stream request, read from the exception or one of its causes; null
 * when no HTTP response code was received.
 */
internal fun Throwable.streamHttpStatusCode(): Int? =
    generateSequence(this) { it.cause }
        .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
        .firstOrNull()
        ?.responseCode
