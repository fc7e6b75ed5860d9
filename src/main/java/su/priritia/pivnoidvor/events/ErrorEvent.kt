/*
 * Carries an error message: the throwable's message wins when present, otherwise the given string,
 * or "Unknown error" when that string is null.
 */
package su.priritia.pivnoidvor.events

/**
 * Error event
 */
class ErrorEvent {
    private var defaultMessage: String = "Unknown error"
    private var throwable: Throwable? = null

    constructor(message: String?) {
        if (null != message) {
            this.defaultMessage = message
        }
    }

    constructor(throwable: Throwable) {
        this.throwable = throwable
    }

    val message: String
        get() = throwable?.message ?: defaultMessage
}
