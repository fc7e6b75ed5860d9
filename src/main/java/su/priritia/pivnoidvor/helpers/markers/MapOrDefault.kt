package su.priritia.pivnoidvor.helpers.markers

/**
 * A map that answers defaultValue for a key it does not hold.
 */
class MapOrDefault<K, V>(private val map: Map<K, V>, val defaultValue: V) {

    operator fun get(key: K): V = map[key] ?: defaultValue
}
