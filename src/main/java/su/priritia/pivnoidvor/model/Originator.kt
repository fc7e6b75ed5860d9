/*
 * Contract for saving a temporary state and later restoring from it.
 */
package su.priritia.pivnoidvor.model

interface Originator {
    fun saveTempState()
    fun restoreFromTempState()
}
