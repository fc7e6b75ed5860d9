/*
 * Runs the shop-map and shop-list journeys through MainActivity: the map's markers and their pin
 * drawables, the shop card's call and route intents, the user's location, the list with its
 * filters and search, and favourites. v() finds a view in the current fragment and open() clicks
 * and then waits for the target fragment; the tests use the two together for every screen change.
 * listed() reads the list adapter's shop ids, and mapIn() waits for the GoogleMap callback. The
 * @After step removes shop 2 as a favourite, because favouriteShops changes backend state that
 * later tests share.
 */
package su.priritia.pivnoidvor.shops

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.adapter.ContactsAdapter
import su.priritia.pivnoidvor.dialog.FavoriteShopAddedDialog
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.OtherPreferences
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.view.toolbar.ToolbarButtonWrapper

/** J9 and J10 as a user runs them: from the start, logged in, through the app's screens, against the stand-ins. */
class ShopsJobsTest : AppTest() {

    /** The stand-in outlives the test: shop 2 is no favourite again, whatever the test reached. */
    @After fun unlike() { runCatching { Api.getInstance().push().removeSubjectFromClient(2).blockingGet() } }

    /**
     * The current fragment's view lookup; this throws if no fragment is on screen.
     */
    private fun v(main: MainActivity, id: Int): View = Host.screen(main)!!.requireView().findViewById(id)

    private fun open(main: MainActivity, click: View, to: Fragments) {
        click.performClick(); Host.until(main) { Host.state(main) == to }
    }

    private fun listed(main: MainActivity): List<Int>? {
        // Gives null while the adapter holds anything other than ContactItem rows, so a wait
        // comparing against a list keeps going.
        val items = ((v(main, R.id.recyclerView) as RecyclerView).adapter as ContactsAdapter).items
        return if (items.all { it is ContactItem }) items.map { (it as ContactItem).contactModel.id } else null
    }

    private fun mapIn(main: MainActivity): GoogleMap {
        var map: GoogleMap? = null
        (v(main, R.id.mapView) as MapView).getMapAsync { map = it }
        Host.until(main) { map != null }
        return map!!
    }

    @Test fun shopsOnMapAndList() {
        Host.loggedIn()
        val main = Host.launch()
        Host.until(main) { Host.state(main) == Fragments.MAIN }
        open(main, main.findViewById(R.id.ivToolbarContacts), Fragments.CONTACTS_MAP)
        val map = mapIn(main)
        Host.until(main) { map.markers.size == 5 }
        val pins = map.markers.associate { it.title to pin(it) }
        // With nothing selected every pin is active: shop 1 has the favourite pin, shop 3 the
        // discount pin, and the rest the normal pin.
        assertEquals(mapOf("1" to R.drawable.pin_favorite_active, "2" to R.drawable.pin_normal_active,
                "3" to R.drawable.pin_50_active, "4" to R.drawable.pin_normal_active, "5" to R.drawable.pin_normal_active), pins)

        // The card: call and route.
        assertTrue(map.performMarkerClick(map.markers.first { it.title == "2" }))
        Host.until(main) { Host.texts(v(main, R.id.frameContactOnMap)).contains("+7 (4012) 00-00-02") }
        v(main, R.id.tvPhone).performClick()
        // The phone opens a chooser that wraps a DIAL intent whose tel: URI holds the phone text
        // exactly as shown.
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, call.action)
        val dial = call.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+7 (4012) 00-00-02", dial.data.toString())
        map.performMarkerClick(map.markers.first { it.title == "3" })
        Host.until(main) { Host.texts(v(main, R.id.frameContactOnMap)).contains("+7 (4012) 00-00-03") }
        v(main, R.id.llRoute).performClick()
        val route = shadowOf(main).nextStartedActivity
        // The route URL carries shop 3's latitude and longitude as the destination.
        assertEquals("http://maps.google.com/maps?daddr=54.6931,20.4876", route.data.toString())

        // My location, given to the host.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fine-location permission is granted and GPS is enabled before the location button is
        // pressed.
        val lm = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        v(main, R.id.ivLocation).performClick()
        // Host.idle() runs pending work so the location request is registered before the simulated
        // fix arrives.
        Host.idle()
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 54.72; longitude = 20.50 })
        Host.until(main) { map.markers.any { pin(it) == R.drawable.me_on_map } }
        // The camera moves to the reported position.
        assertEquals(54.72, map.cameraPosition.target.latitude, 1e-6)

        // The list of the same shops; the filters narrow it and the map, the reset clears them.
        open(main, v(main, R.id.tvYellowButton), Fragments.CONTACTS_LIST)
        Host.until(main) { listed(main) == listOf(1, 2, 3, 4, 5) }
        open(main, v(main, R.id.btFilter).findViewById(R.id.vgBackground), Fragments.CONTACTS_FILTER)
        // The normal checkbox and the city row narrow the list to shop 4 only.
        v(main, R.id.cbFilterNormal).performClick()
        val cities = v(main, R.id.recyclerView) as RecyclerView
        Host.until(main) { Host.texts(cities).contains("Советск") }
        (0 until cities.childCount).map { cities.getChildAt(it) }.first { Host.texts(it).contains("Советск") }.performClick()
        open(main, v(main, R.id.tvApplyFilter), Fragments.CONTACTS_LIST)
        Host.until(main) { listed(main) == listOf(4) }
        open(main, v(main, R.id.tvButton), Fragments.CONTACTS_MAP)
        // the shops' markers are drawn again, and my location with them
        Host.until(main) { mapIn(main).markers.map { it.title } == listOf("4", null) }
        open(main, v(main, R.id.btFilter).findViewById(R.id.vgBackground), Fragments.CONTACTS_FILTER)
        Host.until(main) { Host.texts(v(main, R.id.recyclerView)).contains("Советск") }
        // The reset is a toolbar TextView, found by its string resource.
        open(main, allViews(v(main, R.id.toolbar)).first { it is TextView && it.text.toString() == main.getString(R.string.filter_reset) }, Fragments.CONTACTS_MAP)
        // Six markers are the five shops plus the user's location.
        Host.until(main) { mapIn(main).markers.size == 6 }

        // The toolbar's search narrows by text; nothing left offers the filters.
        open(main, v(main, R.id.tvYellowButton), Fragments.CONTACTS_LIST)
        Host.until(main) { listed(main)?.size == 5 }
        (allViews(v(main, R.id.toolbar)).last { it is ToolbarButtonWrapper } as ToolbarButtonWrapper).findViewById<View>(R.id.vgBackground).performClick()
        val search = v(main, R.id.etToolbarSearch) as EditText
        search.setText("московский")
        // Matching ignores case: the lowercase query finds shop 2's capitalised address.
        Host.until(main) { listed(main) == listOf(2) }
        search.setText("Нет такой улицы")
        // A query with no match opens a dialog, and its OK leads to the filter screen.
        Host.until(main) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Host.texts(dialog.window!!.decorView).contains(main.getString(R.string.filters_nothing_found)))
        open(main, dialog.findViewById(R.id.bOK), Fragments.CONTACTS_FILTER)
    }

    @Test fun favouriteShops() {
        Host.loggedIn()
        val main = Host.launch()
        OtherPreferences.saveFirstStart(main) // as the first start's video does
        Host.until(main) { Host.state(main) == Fragments.MAIN }
        open(main, main.findViewById(R.id.ivToolbarContacts), Fragments.CONTACTS_MAP)
        val map = mapIn(main)
        Host.until(main) { map.markers.size == 5 }
        map.performMarkerClick(map.markers.first { it.title == "2" })
        Host.until(main) { Host.texts(v(main, R.id.frameContactOnMap)).isNotEmpty() }
        // Liking shop 2 turns its pin into the favourite pin and shows FavoriteShopAddedDialog.
        v(main, R.id.tvFavoriteShop).performClick()
        Host.until(main) { pin(map.markers.first { it.title == "2" }) == R.drawable.pin_favorite_active }
        assertTrue(ShadowDialog.getLatestDialog() is FavoriteShopAddedDialog)
        // the client subjects are fetched again for the geofences
        Host.until(main) { PushPreferences.getClientSubjectsMap(main).keys == setOf(1, 2) }

        // The only-favourites switch leaves the markers of shops 1 and 2.
        v(main, R.id.ivOnlyFavorites).performClick()
        Host.until(main) { map.markers.map { it.title } == listOf("1", "2") }
        open(main, v(main, R.id.tvYellowButton), Fragments.CONTACTS_LIST)
        Host.until(main) { listed(main) == listOf(1, 2) }
        // Three clicks on the row icon unlike, like and unlike again, and the stored client
        // subjects follow each click.
        for (like in listOf(false, true, false)) {
            row(main, "Московский").findViewById<View>(R.id.ivIcon).performClick()
            Host.until(main) { PushPreferences.getClientSubjectsMap(main).keys == if (like) setOf(1, 2) else setOf(1) }
        }
        // Across both likes in this test, the added dialog was shown only once.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is FavoriteShopAddedDialog })
    }

    private fun row(main: MainActivity, text: String): View {
        val list = v(main, R.id.recyclerView) as RecyclerView
        // Unlike the exact match used elsewhere, a row here matches on a substring of any text
        // inside it.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { r -> Host.texts(r).any { it.contains(text) } }
    }

    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()
}
