/*
 * Checks the rules behind the shop screens without any UI. ContactsFilterData and
 * ContactListFragment.SearchFilter are applied as predicates to a fixed list of five ContactItems,
 * MarkerByShopTypesSelector picks and updates pins on markers, and the two flat mappers join shops
 * with groups and favourites. The items fixture and ids() are shared by the first two tests. pin()
 * reads a marker's drawable through reflection and is internal, so ShopsJobsTest uses it as well.
 */
package su.priritia.pivnoidvor.shops

import android.text.SpannableStringBuilder
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.contacts.ContactListFragment
import su.priritia.pivnoidvor.helpers.mapper.SubjectWithTypeFlatMapper
import su.priritia.pivnoidvor.helpers.mapper.SubjectsWithTypesFlatMapper
import su.priritia.pivnoidvor.helpers.markers.MarkerByShopTypesSelector
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ShopType
import su.priritia.pivnoidvor.model.controllers.ContactsFilterData
import su.priritia.pivnoidvor.network.model.ClientSubject
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.SubjectGroup

/** The rules J9 and J10 rest on: the shop filter, the search, the pin by shop group, the shops-with-types mappers. */
class ShopsRulesTest : AppTest() {

    /**
     * Gson().toJson(null) yields null in the JSON, so shop 5 has no address.
     */
    private fun shop(id: Int, city: Int, address: String?) =
            Gson().fromJson("""{"SubjectId":$id,"CityId":$city,"FullAddress":${Gson().toJson(address)}}""", ContactModel::class.java)

    // 1 favourite normal, 2 normal, 3 discount (city 1); 4 normal (city 2); 5 without a group (city 3, no address)
    private val items = listOf(
            ContactItem(shop(1, 1, "ул. Ленинская, 1"), ShopType.NORMAL, true),
            ContactItem(shop(2, 1, "Московский проспект, 25"), ShopType.NORMAL, false),
            ContactItem(shop(3, 1, "ул. Балтийская, 3"), ShopType.DISCOUNT, false),
            ContactItem(shop(4, 2, "ул. Победы, 5"), ShopType.NORMAL, false),
            ContactItem(shop(5, 3, null), ShopType.UNDEFINED, false))

    /**
     * Returns the ids that pass, in fixture order.
     */
    private fun ids(f: (ContactItem) -> Boolean) = items.filter(f).map { it.contactModel.id }

    @Test fun filterByTypeCityFavouriteAndText() {
        val f = ContactsFilterData()
        val emitted = mutableListOf<Boolean>()
        // The filter is observable; each change records whether any filter is set.
        f.map { it.hasFilters() }.subscribe { emitted += it }
        assertEquals(listOf(1, 2, 3, 4, 5), ids(f))

        // the normal checkbox selects NORMAL and UNDEFINED together
        f.setTypeSelect(ShopType.NORMAL, true); f.setTypeSelect(ShopType.UNDEFINED, true)
        // NORMAL together with UNDEFINED gives shops 1, 2, 4 and 5.
        assertEquals(listOf(1, 2, 4, 5), ids(f))
        // Favourite narrows instead of adding: with normal also selected only shop 1 passes, and
        // on its own it still gives 1.
        f.setTypeSelect(ShopType.FAVORITE, true)
        assertEquals(listOf(1), ids(f))
        f.setTypeSelect(ShopType.NORMAL, false); f.setTypeSelect(ShopType.UNDEFINED, false)
        assertEquals(listOf(1), ids(f))
        f.setTypeSelect(ShopType.FAVORITE, false); f.setTypeSelect(ShopType.DISCOUNT, true)
        assertEquals(listOf(3), ids(f))
        f.setTypeSelect(ShopType.DISCOUNT, false)

        f.addCityId(2); f.addCityId(3)
        assertTrue(f.isCitySelected(2) && f.hasFilters())
        // A city filter works without a type filter: cities 2 and 3 give shops 4 and 5.
        assertEquals(listOf(4, 5), ids(f))
        f.removeCityId(3)
        assertEquals(listOf(4), ids(f))
        f.setTypeSelect(ShopType.DISCOUNT, true)
        // Type and city must both match, and city 2 has no discount shop.
        assertEquals(emptyList<Int>(), ids(f))

        f.clear()
        assertFalse(f.hasFilters() || f.isCitySelected(2) || f.isTypeSelected(ShopType.DISCOUNT))
        assertEquals(listOf(1, 2, 3, 4, 5), ids(f))
        assertEquals(false, emitted.first())
        // The next-to-last emission is true, from just before clear(); clear() then publishes
        // false.
        assertEquals(true, emitted[emitted.size - 2])
        assertEquals(false, emitted.last())

        // search: by address, any case; blank finds all; no address never matches
        assertEquals(listOf(2), ids(ContactListFragment.SearchFilter(SpannableStringBuilder("МОСКОВСКИЙ"))))
        assertEquals(listOf(1, 2, 3, 4, 5), ids(ContactListFragment.SearchFilter(SpannableStringBuilder("  "))))
        assertEquals(listOf(1, 2, 3, 4, 5), ids(ContactListFragment.SearchFilter(null)))
        assertEquals(emptyList<Int>(), ids(ContactListFragment.SearchFilter(SpannableStringBuilder("Садовая"))))
    }

    @Test fun pinByShopGroup() {
        // The selector is built from all five items.
        val s = MarkerByShopTypesSelector.make(items)
        assertEquals(listOf(R.drawable.pin_favorite_active, R.drawable.pin_normal_active, R.drawable.pin_50_active,
                R.drawable.pin_normal_active, R.drawable.pin_normal_active), items.map { s.getPinFor(it, true) })
        assertEquals(listOf(R.drawable.pin_favorite_default, R.drawable.pin_normal_default, R.drawable.pin_50_default,
                R.drawable.pin_normal_default, R.drawable.pin_normal_default), items.map { s.getPinFor(it, false) })

        val markers = items.map { Marker(MarkerOptions().title(it.contactModel.id.toString())) }
        markers.forEach { s.add(it) }
        // Adding null is accepted without throwing.
        s.add(null)
        val pins = { markers.map { pin(it) } }
        // Selecting one marker makes it active and sets every other pin to default.
        s.select(markers[2])
        assertEquals(listOf(R.drawable.pin_favorite_default, R.drawable.pin_normal_default, R.drawable.pin_50_active,
                R.drawable.pin_normal_default, R.drawable.pin_normal_default), pins())
        s.activateAll()
        assertEquals(items.map { s.getPinFor(it, true) }, pins())
        // a shop liked after the markers were made: its pin follows
        items[1].favorite = true
        // As these calls show, the second argument chooses active or default: true gives the
        // active favourite pin, and false at 604 the default normal pin.
        s.update(items[1], true)
        assertEquals(R.drawable.pin_favorite_active, pin(markers[1]))
        items[0].favorite = false
        s.update(items[0], false)
        assertEquals(R.drawable.pin_normal_default, pin(markers[0]))
    }

    @Test fun shopsWithTypesMappers() {
        fun group(id: Int, vararg shops: Int) = Gson().fromJson(
                """{"Id":$id,"Subjects":[${shops.joinToString { """{"SubjectId":$it}""" }}]}""", SubjectGroup::class.java)
        // Group 7 holds shops 3 and 2, group 6 holds 1, 2 and 4, and group 9 holds 5.
        val groups = Single.just(listOf(group(7, 3, 2), group(6, 1, 2, 4), group(9, 5)))
        // One favourite is shop 4; the other ClientSubject has no subject id.
        val favourites = Single.just(listOf(ClientSubject().apply { subjectId = 4 }, ClientSubject()))
        val shops = listOf(shop(4, 2, null), shop(2, 1, null), shop(1, 1, null), shop(3, 1, null), shop(5, 3, null), shop(8, 1, null))

        val many = SubjectsWithTypesFlatMapper(groups, favourites).apply(shops).blockingGet()
        // in the shops' order; the group with the highest id wins; an unknown group or none is UNDEFINED
        assertEquals(listOf(4, 2, 1, 3, 5, 8), many.map { it.contactModel.id })
        assertEquals(listOf(ShopType.NORMAL, ShopType.DISCOUNT, ShopType.NORMAL, ShopType.DISCOUNT, ShopType.UNDEFINED, ShopType.UNDEFINED),
                many.map { it.shopType })
        // Only shop 4 is a favourite; the ClientSubject without an id matches no shop.
        assertEquals(listOf(true, false, false, false, false, false), many.map { it.favorite })
        // shopTypeOrFavorite reports FAVORITE for a favourite shop even though its group type is
        // NORMAL.
        assertEquals(ShopType.FAVORITE, many[0].shopTypeOrFavorite)
        // An empty shop list maps to an empty result.
        assertEquals(emptyList<ContactItem>(), SubjectsWithTypesFlatMapper(groups, favourites).apply(emptyList()).blockingGet())

        // The single-shop mapper applies the same rules: shop 2 is DISCOUNT and not a favourite.
        val one = SubjectWithTypeFlatMapper(groups, favourites).apply(shops[1]).blockingGet()
        assertEquals(ShopType.DISCOUNT, one.shopType)
        assertFalse(one.favorite)
        assertTrue(SubjectWithTypeFlatMapper(groups, favourites).apply(shops[0]).blockingGet().favorite)

        // either request failing fails the result
        val failed = Single.error<List<ClientSubject>>(IllegalStateException("offline"))
        // A failing favourites request fails the list mapper.
        assertTrue(runCatching { SubjectsWithTypesFlatMapper(groups, failed).apply(shops).blockingGet() }.isFailure)
        // A failing groups request fails the single-shop mapper.
        assertTrue(runCatching { SubjectWithTypeFlatMapper(Single.error(IllegalStateException()), favourites).apply(shops[0]).blockingGet() }.isFailure)
    }
}

/** The drawable of a marker's pin in the Maps stand-in (it keeps no getter for it). */
internal fun pin(m: Marker): Int {
    // Marker keeps its icon in a private field, read here through reflection.
    val icon = Marker::class.java.getDeclaredField("icon").apply { isAccessible = true }.get(m)
    // The icon's private resourceId is the drawable the tests compare.
    return icon.javaClass.getDeclaredField("resourceId").apply { isAccessible = true }.getInt(icon)
}
