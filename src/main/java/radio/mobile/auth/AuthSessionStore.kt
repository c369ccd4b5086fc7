/*
 * Declares suspend storage of auth sessions keyed by base URL. Read returns null when no session
 * is stored for that URL, write saves a session under its own base URL, and clear removes one.
 */
package radio.mobile.auth

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface AuthSessionStore {
    suspend fun read(baseUrl: String): AuthSession?
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableEntryException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * The Throws list exposes to Java callers the checked I/O, key store and cipher exceptions
     * that an implementation may raise while saving.
     */
    suspend fun write(session: AuthSession)
    suspend fun clear(baseUrl: String)
}
