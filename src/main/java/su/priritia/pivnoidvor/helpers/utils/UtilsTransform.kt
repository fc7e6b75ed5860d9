package su.priritia.pivnoidvor.helpers.utils

import su.priritia.pivnoidvor.model.ListItem

object UtilsTransform {

    /**
     * A copy typed as a list of ListItem, for the item adapters.
     */
    @JvmStatic
    fun asListItems(list: List<ListItem>): List<ListItem> = ArrayList(list)

    /**
     * A null list gives an empty one.
     */
    @JvmStatic
    fun <T> asStringList(list: List<T>?, f: (T) -> String): List<String> = list?.map(f) ?: emptyList()

    @JvmStatic
    fun <T, R> mapAsList(c: Collection<T>, f: (T) -> R): List<R> = c.map(f)

    /**
     * Each entry is passed as a (key, value) pair, in the map's order.
     */
    @JvmStatic
    fun <K, V, R> mapAsList(map: Map<K, V>, f: (Pair<K, V>) -> R): List<R> = map.map { f(Pair(it.key, it.value)) }
}
