/*
 * Stores each base URL's session cookie as the Base64 of a 12-byte GCM IV followed by the AES-GCM
 * ciphertext and tag. write encrypts and commits the entry, and read decodes it, splits off the IV
 * and decrypts. clear removes the entry. All three find the entry through key, and read and write
 * create the Keystore key on first use.
 */
package radio.mobile.network

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import radio.mobile.auth.AuthSession
import radio.mobile.auth.AuthSessionStore

/**
 * Keeps one session cookie per base URL in the app's SharedPreferences, encrypted with an AES key
 * that the Android Keystore holds.
 */
class AndroidCookieSessionStore(context: Context) : AuthSessionStore {
    private val preferences = context.applicationContext
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override suspend fun read(baseUrl: String): AuthSession? {
        // No stored entry means no session, so read returns null.
        val stored = preferences.getString(key(baseUrl), null) ?: return null
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        // doFinal also checks the 128-bit tag, so altered data or a replaced key throws instead of
        // returning text.
        val cookie = String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        return AuthSession(baseUrl = baseUrl, sessionCookie = cookie)
    }

    override suspend fun write(session: AuthSession) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed here: the Keystore cipher picks a fresh random one for each encryption,
        // and it is read back through cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        // A 32-byte cookie gives 12 + 32 + 16 = 60 bytes, stored as 80 Base64 characters.
        val sealed = cipher.iv + cipher.doFinal(session.sessionCookie.toByteArray(Charsets.UTF_8))
        // commit returns only once the value has been written to disk.
        preferences.edit().putString(key(session.baseUrl), Base64.encodeToString(sealed, Base64.NO_WRAP)).commit()
    }

    override suspend fun clear(baseUrl: String) {
        preferences.edit().remove(key(baseUrl)).commit()
    }

    /**
     * Trailing slashes are trimmed, so a base URL written with or without them maps to one entry.
     */
    private fun key(baseUrl: String): String = "session_cookie:" + baseUrl.trimEnd('/')

    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val spec = KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
            .apply { init(spec) }
            .generateKey()
    }

    private companion object {
        const val PREFERENCES_NAME = "radio_mobile_session"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val KEY_ALIAS = "radio_mobile_session_key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
