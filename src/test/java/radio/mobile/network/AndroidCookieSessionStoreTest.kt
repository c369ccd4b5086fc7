/*
 * Checks that AndroidCookieSessionStore keeps one session per base URL in shared preferences
 * without the plain cookie text. Writes for two bases both read back, and a trailing slash names
 * the same base. A fresh store over the same context reads what was written, and clearing one base
 * leaves the other.
 */
package radio.mobile.network

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import radio.mobile.auth.AuthSession
import radio.mobile.stubs.StandInKeyStore

@RunWith(RobolectricTestRunner::class)
class AndroidCookieSessionStoreTest {
    @Test
    fun keepsOneEncryptedSessionPerBaseUrl() = runBlocking {
        StandInKeyStore.install()
        val context: Context = RuntimeEnvironment.getApplication()
        val store = AndroidCookieSessionStore(context)

        store.write(AuthSession("https://a.test", "cookie-a"))
        store.write(AuthSession("https://b.test/", "cookie-b"))
        assertEquals(AuthSession("https://a.test", "cookie-a"), store.read("https://a.test"))
        assertEquals("cookie-b", store.read("https://b.test")?.sessionCookie)
        assertEquals("cookie-b", AndroidCookieSessionStore(context).read("https://b.test/")?.sessionCookie)
        val stored = context.getSharedPreferences("radio_mobile_session", Context.MODE_PRIVATE).all.values
        // No stored value contains the plain cookie text, so the cookies are not written in clear.
        assertTrue(stored.none { "cookie-" in it.toString() })

        store.clear("https://a.test")
        assertNull(store.read("https://a.test"))
        assertEquals("cookie-b", store.read("https://b.test")?.sessionCookie)
    }
}
