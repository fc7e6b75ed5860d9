/*
 * Immutable data-class pair of login and password strings.
 */
package su.priritia.pivnoidvor.model

data class LoginData(
    val login: String,
    val pass: String
)
