/*
 * Contract that exposes an integer model id for implementers.
 */
package su.priritia.pivnoidvor.model

interface IId {
    val modelId: Int
}
