/*
 * Declares how map markers are tracked and how their pin icons are switched between active and
 * inactive drawables.
 */
package su.priritia.pivnoidvor.helpers.markers

import com.google.android.gms.maps.model.Marker

interface IMarkerSelector<in C> {
    fun update(item: C, active: Boolean)
    fun add(m: Marker?)
    fun select(marker: Marker)
    fun activateAll()
    fun getPinFor(item: C, active: Boolean): Int
}
