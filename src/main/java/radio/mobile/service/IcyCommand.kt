/*
 * Named command whose text fields read back as non-blank strings or parsed doubles.
 */
package radio.mobile.service

data class IcyCommand(
    val name: String,
    private val fields: Map<String, String>,
) {
    fun string(key: String): String? = fields[key]?.takeIf { it.isNotBlank() }

    fun double(key: String): Double? = fields[key]?.toDoubleOrNull()
}
