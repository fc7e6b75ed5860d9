/*
 * Tracks map markers by title and switches each one between just two drawables, an active pin and
 * an inactive pin, whatever contact it belongs to. Instances come only from make, which sets both
 * drawable ids right after the private constructor runs.
 */
package su.priritia.pivnoidvor.helpers.markers

import com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource
import com.google.android.gms.maps.model.Marker

import kotlin.jvm.JvmStatic

import su.priritia.pivnoidvor.network.model.ContactModel

class MarkerSelector private constructor() : IMarkerSelector<ContactModel> {

    /**
     * Both drawable ids stay 0 until init runs, and make always calls init.
     */
    private var active: Int = 0
    private var defaultPin: Int = 0


    private val map = HashMap<String, Marker>()

    private fun init(selectedPin: Int, defaultPin: Int): MarkerSelector {
        active = selectedPin
        this@MarkerSelector.defaultPin = defaultPin
        return this
    }


    /**
     * Does nothing when no marker was registered under the id string.
     */
    override fun update(item: ContactModel, active: Boolean) {
        map[item.id.toString()]?.setIcon(fromResource(getPinFor(item, active)))
    }

    /**
     * The item is ignored, and only the flag picks the drawable.
     */
    override fun getPinFor(item: ContactModel, active: Boolean): Int =
        if (active) this.active else this.defaultPin

    /**
     * A null title throws NullPointerException, and a duplicate title overwrites the earlier
     * marker.
     */
    override fun add(m: Marker?) {
        m?.let { map[it.title!!] = m }
    }

    /**
     * Only the marker whose title equals the selected one's gets the active pin, and every other
     * marker is reset to the inactive pin.
     */
    override fun select(marker: Marker) {
        map.forEach {
            if (it.key == marker.title) {
                it.value.setIcon(fromResource(active))
            } else {
                it.value.setIcon(fromResource(defaultPin))
            }
        }
    }

    override fun activateAll() {
        map.forEach {
            it.value.setIcon(fromResource(active))
        }
    }

    companion object {
        @JvmStatic
        fun make(activePin: Int, defaultPin: Int): MarkerSelector =
            MarkerSelector().init(activePin, defaultPin)
    }

}
