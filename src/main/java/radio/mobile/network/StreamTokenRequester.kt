/*
 * Single-method suspend interface that supplies a stream token, possibly null.
 */
package radio.mobile.network

fun interface StreamTokenRequester {
    suspend fun requestStreamToken(): String?
}
