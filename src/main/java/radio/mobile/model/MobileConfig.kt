/*
 * Validates the configured server base URL at construction and builds request URLs from it. The
 * base must be https, or http to a listed loopback host when cleartext localhost is allowed.
 * resolve applies the same check to absolute inputs, and streamUrl builds on resolve.
 */
package radio.mobile.model

data class MobileConfig(
    val baseUrl: String,
    val allowCleartextLocalhost: Boolean = false,
) {
    init {
        require(baseUrl.isNotBlank()) { "baseUrl must be configured" }
        require(baseUrl.startsWith("http://") || baseUrl.startsWith("https://")) {
            "baseUrl must start with http:// or https://"
        }
        require(isAllowedTransport(baseUrl)) {
            "baseUrl must use https:// unless cleartext localhost is explicitly allowed"
        }
    }

    fun resolve(pathOrUrl: String): String {
        return if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            require(isAllowedTransport(pathOrUrl)) {
                "absolute URLs must use https:// unless cleartext localhost is explicitly allowed"
            }
            pathOrUrl
        } else {
            baseUrl.trimEnd('/') + "/" + pathOrUrl.trimStart('/')
        }
    }

    fun streamUrl(token: String?): String {
        val base = resolve("/stream.mp3")
        // A null or blank token yields the bare stream URL.
        return if (token.isNullOrBlank()) {
            base
        } else {
            "$base?token=$token"
        }
    }

    private fun isAllowedTransport(url: String): Boolean {
        if (url.startsWith("https://")) return true
        if (!allowCleartextLocalhost || !url.startsWith("http://")) return false
        return isLocalhost(host(url))
    }
}

private fun host(url: String): String {
    val authority = url.substringAfter("://")
        .substringBefore('/')
        .substringBefore('?')
        .substringBefore('#')
    // Bracketed IPv6 authorities keep the text inside the brackets, so "[::1]:8080" yields "::1";
    // otherwise any port after the first colon is dropped.
    return if (authority.startsWith("[")) {
        authority.substringAfter("[").substringBefore("]")
    } else {
        authority.substringBefore(':')
    }
}

private fun isLocalhost(host: String): Boolean = host == "localhost" ||
    host == "127.0.0.1" ||
    host == "::1" ||
    host == "10.0.2.2" ||
    host == "10.0.3.2"
