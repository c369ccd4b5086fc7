/*
 * Signals that the selfie feed needs authentication, with a default message.
 */
package radio.mobile.repository

class SelfieAuthRequiredException(
    message: String = "Selfie feed authentication required",
) : Exception(message)
