/*
 * Holds only the login URL, as an immutable value with data-class equality.
 */
package radio.mobile.auth

data class LoginStart(
    val loginUrl: String,
)
