/*
 * Keeps map markers keyed by their title and sets each one's pin drawable from the shop type of
 * the ContactItem it belongs to. The companion builds it with two MapOrDefault tables from
 * ShopType to drawable, one for active pins and one for inactive pins. A marker title must be the
 * decimal contact id, because find parses it back to look the item up in data. A marker whose
 * title matches no item gets the default drawable of the chosen table. Markers must be registered
 * through add before update, select or activateAll can change them.
 */
package su.priritia.pivnoidvor.helpers.markers

import com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource
import com.google.android.gms.maps.model.Marker

import kotlin.jvm.JvmStatic

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ShopType

class MarkerByShopTypesSelector(private val data: List<ContactItem>,
                                private val activeMap: MapOrDefault<ShopType, Int>,
                                private val defaultMap: MapOrDefault<ShopType, Int>)
    : IMarkerSelector<ContactItem> {

    /**
     * Scans data on every call and returns null when the title is not numeric or no contact has
     * that id.
     */
    private fun find(title: String): ContactItem? = data.find {
        val techName = title.toIntOrNull()
        techName != null && it.contactModel.id == techName
    }

    private val map = HashMap<String, Marker>()

    override fun update(item: ContactItem, active: Boolean) {
        // Does nothing when no marker was added under this item's id string.
        map[item.contactModel.id.toString() ]
                ?.setIcon(fromResource(getPinFor(item, active)))
    }

    /**
     * A marker with a null title throws NullPointerException here, and a repeated title replaces
     * the marker stored earlier.
     */
    override fun add(m: Marker?) { m?.run { map[title!!] = this } }

    /**
     * At most one marker becomes active, because titles are unique keys. For example, selecting
     * title "7" with markers "7" and "9" gives 7 its active pin and 9 its inactive pin.
     */
    override fun select(marker: Marker) {
        map.forEach {
            if (it.key == marker.title) {
                with(find(it.key)) {
                    if (this != null) it.value.setIcon(fromResource(getPinFor(this, true)))
                    else it.value.setIcon(fromResource(activeMap.defaultValue))
                }
            } else {
                with(find(it.key)) {
                    if (this != null) it.value.setIcon(fromResource(getPinFor(this, false)))
                    else it.value.setIcon(fromResource(defaultMap.defaultValue))
                }

            }
        }

    }

    /**
     * Marks every tracked marker active, using the active table's default for markers with no
     * matching item.
     */
    override fun activateAll() {
        map.forEach {
            with(find(it.key)) {
                if (this != null) it.value.setIcon(fromResource(getPinFor(this, true)))
                else it.value.setIcon(fromResource(activeMap.defaultValue))
            }
        }
    }

    private fun mapOrDefault(active: Boolean) = if (active) activeMap else defaultMap

    /**
     * Picks the active or inactive table by the flag and looks up the item's shopTypeOrFavorite in
     * it.
     */
    override fun getPinFor(item: ContactItem, active: Boolean): Int =
            mapOrDefault(active).get(item.shopTypeOrFavorite)

    companion object {
        // With empty data find never matches, so every marker only ever gets the two default pins.
        @JvmStatic
        fun emptyData(): IMarkerSelector<ContactItem> = make(emptyList())

        // UNDEFINED and NORMAL share a drawable in both tables, so only DISCOUNT and FAVORITE
        // shops look different.
        @JvmStatic
        fun make(data: List<ContactItem>): IMarkerSelector<ContactItem>
                = MarkerByShopTypesSelector(
                data,
                MapOrDefault(
                        mapOf(
                                ShopType.UNDEFINED to R.drawable.pin_normal_active,
                                ShopType.NORMAL to R.drawable.pin_normal_active,
                                ShopType.DISCOUNT to R.drawable.pin_50_active,
                                ShopType.FAVORITE to R.drawable.pin_favorite_active
                        ),
                        R.drawable.pin_normal_active
                ),
                MapOrDefault(
                        mapOf(
                                ShopType.UNDEFINED to R.drawable.pin_normal_default,
                                ShopType.NORMAL to R.drawable.pin_normal_default,
                                ShopType.DISCOUNT to R.drawable.pin_50_default,
                                ShopType.FAVORITE to R.drawable.pin_favorite_default
                        ),
                        R.drawable.pin_normal_default
                )
        )
    }

}
