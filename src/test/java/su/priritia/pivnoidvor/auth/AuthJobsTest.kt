package su.priritia.pivnoidvor.auth

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.model.CartItem
import su.priritia.pivnoidvor.mvvm.viewmodel.MainViewModel
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.service.AccountService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Proxy
import java.util.Calendar

/** The account jobs as a user runs them: from the launcher, through the app's screens, against the stand-in. */
class AuthJobsTest : AppTest() {
    @Test fun logInWithPhoneAndSmsCode() {
        val main = Host.launch()
        main.wait("phone login") { Host.state(main) == Fragments.AUTH_PHONE }
        main.type(R.id.etPhoneNumber, "900123456")
        assertFalse("10 digits", main.isOn(R.id.loginButton))
        main.type(R.id.etPhoneNumber, "9001234567")
        main.button(R.id.loginButton).performClick()
        main.wait("SMS screen") { Host.state(main) == Fragments.AUTH_SMS }
        main.type(R.id.etCode, "1234")
        assertFalse("4-digit code", main.isOn(R.id.loginButton))
        val code = Host.backend.lastSmsCode(Host.KNOWN_PHONE)!!
        // Types a code that differs only in its last digit, raised by one modulo 10: "4821"
        // becomes "4822" and "4829" becomes "4820", so the length stays right and the code is
        // always wrong.
        main.type(R.id.etCode, code.dropLast(1) + (code.last() - '0' + 1) % 10)
        main.button(R.id.loginButton).performClick()
        main.wait("stand-in's error") { ShadowToast.getTextOfLatestToast() == "Неверный код из СМС" }
        // The rejected code must not leave a token behind.
        assertNull(UserPreferences.getUserToken(app))
        main.type(R.id.etCode, code)
        main.button(R.id.loginButton).performClick()
        main.wait("home with name and points") { Host.state(main) == Fragments.MAIN && main.shows("Иван", "350") }
        assertNotNull(UserPreferences.getUserToken(app))
        // A second launch, with the token now saved, must skip the login screens; Host.closeAll
        // ends both activities after the test.
        val next = Host.launch()
        next.wait("next start opens home") { Host.state(next) == Fragments.MAIN }
    }

    @Test fun registerInFiveSteps() {
        val main = Host.launch()
        main.wait("phone login") { Host.state(main) == Fragments.AUTH_PHONE }
        main.view().findViewById<View>(R.id.tvRegistration).performClick()
        main.wait("birth date") { Host.state(main) == Fragments.REGISTER_BIRTH_DATE }
        // April has 30 days, so 31.04 is no date and the next button stays unclickable.
        main.birthDate("31", "04", "2000")
        assertFalse(main.next().isClickable)
        // A birth year ten years back is a real date but under 18, which brings up the warning
        // dialog instead of the next step.
        main.birthDate("01", "01", "${Calendar.getInstance().get(Calendar.YEAR) - 10}")
        main.tap(main.next())
        main.wait("under-18 warning") { dialogShows(app.getString(R.string.warning_18_years_old)) }
        ShadowDialog.getLatestDialog().dismiss()
        main.birthDate("15", "05", "1990")
        main.tap(main.next())
        main.wait("phone step") { Host.state(main) == Fragments.REGISTER_PHONE }
        val phone = newPhone()
        // Only the characters after the phone's first two are typed, while the SMS code is looked
        // up by the full phone, so the screen must send it in that full form.
        main.type(R.id.etPhoneNumber, phone.substring(2))
        main.tap(main.next())
        main.wait("SMS step") { Host.state(main) == Fragments.REGISTER_SMS_CONFIRM }
        main.type(R.id.etCode, Host.backend.lastSmsCode(phone))
        main.tap(main.next())
        main.wait("user data step") { Host.state(main) == Fragments.REGISTER_USER_DATA }
        main.view().findViewById<View>(R.id.etChoose_city).performClick()
        // The wait also needs the list filled, since the radio is found by its text.
        main.wait("city list") { Host.state(main) == Fragments.CHOOSE_CITY_FROM_LIST && main.radio("Советск") != null }
        main.radio("Советск")!!.performClick()
        main.view().findViewById<View>(R.id.choose_city_button).performClick()
        main.wait("user data with the city") { Host.state(main) == Fragments.REGISTER_USER_DATA && main.shows("Советск") }
        main.type(R.id.etName, "Пётр Новиков")
        // This address lacks a domain ending, and it alone keeps the button unclickable here, as
        // every other field is filled.
        main.type(R.id.etEmail, "petr@example")
        main.type(R.id.etPassword, "123456")
        main.view().findViewById<View>(R.id.rbMale).performClick()
        assertFalse("e-mail without its form", main.next().isClickable)
        main.type(R.id.etEmail, "petr@example.com")
        // Five characters, one short of the six the step needs.
        main.type(R.id.etPassword, "12345")
        assertFalse("password under 6", main.next().isClickable)
        main.type(R.id.etPassword, "123456")
        main.tap(main.next())
        main.wait("promo code step") { Host.state(main) == Fragments.REGISTER_PROMO_CODE }
        main.view().findViewById<View>(R.id.tvNoPromoCode).performClick()
        main.wait("home as the new user") { Host.state(main) == Fragments.MAIN && main.shows("Пётр Новиков") }
        assertNotNull(UserPreferences.getUserToken(app))
        assertNotNull(Api.getInstance().mobile().startLogin(phone).blockingGet())
    }

    @Test fun chooseCityFromHome() {
        registered()
        val main = Host.launch()
        main.wait("home with city") { Host.state(main) == Fragments.MAIN && main.shows("Ваш город Калининград") }
        // Two items of the proxy beer go into the activity's shared cart before the city changes.
        val cart = ViewModelProvider(main)[MainViewModel::class.java].cart()
        cart.addToCart(beer, 2)
        main.view().findViewById<View>(R.id.tvYourCityIs).performClick()
        main.wait("city list") { Host.state(main) == Fragments.CHOOSE_CITY_FROM_LIST && main.radio("Советск") != null }
        val accept = main.view().findViewById<View>(R.id.choose_city_button)
        // Accept stays off until a city is picked.
        assertFalse(accept.isEnabled)
        // An upper-case query must still find the mixed-case name, while the wait also checks that
        // other cities leave the list.
        main.type(R.id.etSearch, "СОВ")
        main.wait("search filters") { main.radio("Калининград") == null && main.radio("Советск") != null }
        main.radio("Советск")!!.performClick()
        assertTrue(accept.isEnabled)
        accept.performClick()
        main.wait("home with the new city") { Host.state(main) == Fragments.MAIN && main.shows("Ваш город Советск") }
        // The backend's profile must carry the new city, not only the home screen.
        main.wait("saved in the profile") { profile().cityGeo == "Советск" }
        // Changing the city empties the cart filled above.
        assertTrue(cart.getProducts().isEmpty())
    }

    @Test fun cityByGeolocation() {
        registered()
        // Granting the permission and enabling the GPS provider lets the app read a location here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = Host.launch()
        main.wait("home with city") { Host.state(main) == Fragments.MAIN && main.shows("Ваш город Калининград") }
        // pull to refresh
        val swipe = main.view().findViewById<SwipeRefreshLayout>(R.id.swipeRoot)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The dialog showing is taken as the location search having started.
        main.wait("location search") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A fix stamped with the current time is pushed to the GPS provider; the dialog must then
        // offer the city checked next.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.08; longitude = 21.89; time = System.currentTimeMillis() })
        main.wait("nearest shop's city offered") { dialogShows("Советск") }
        // Confirming the dialog must write the city to the backend profile and then to the home
        // screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.geolocation_dialog_ok))
        main.wait("profile's city") { profile().cityGeo == "Советск" }
        main.wait("shown on home") { main.shows("Ваш город Советск") }
    }

    @Test fun activatePromoCode() {
        registered()
        val main = Host.launch()
        main.wait("home") { Host.state(main) == Fragments.MAIN && main.shows("Олег") }
        // Each entry opens the promo dialog afresh and confirms the typed code from there.
        fun enter(code: String) {
            main.view().findViewById<View>(R.id.btnPromocode).performClick()
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etPromocode).setText(code)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOK).performClick()
        }
        enter("NOSUCH")
        main.wait("wrong code") { ShadowToast.getTextOfLatestToast() == "Неверный промокод" }
        enter("beer100")
        main.wait("success") { ShadowToast.getTextOfLatestToast() == "Промокод успешно применен" }
        // After the one accepted code the backend counts 100 points for this user.
        assertEquals(100, Api.getInstance().mobile().user.blockingGet().user.points)
    }

    @Test fun editProfileAndShareOwnCode() {
        val main = registeredOnProfile()
        assertEquals("Олег", main.field(R.id.etName))
        // The code comes from the backend profile, so the screen must show that same one.
        val code = profile().promoCode
        main.wait("own promo code") { main.shows(code) }
        val codeView = main.view().findViewById<View>(R.id.myPromoCodeViewMain)
        click(codeView.findViewById<View>(R.id.bCopy).findViewById(R.id.vgBackground))
        // Copy must put exactly the code on the clipboard.
        assertEquals(code, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        click(codeView.findViewById<View>(R.id.bShare).findViewById(R.id.vgBackground))
        // Share starts a chooser whose wrapped intent, in EXTRA_INTENT, carries text containing
        // the code.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        main.type(R.id.etName, "Олег Сидоров")
        main.button(R.id.saveButtonMain).performClick()
        main.wait("home after save") { Host.state(main) == Fragments.MAIN && main.shows("Олег Сидоров") }
        // The navigation header's name follows the save as well.
        assertEquals("Олег Сидоров", main.findViewById<TextView>(R.id.tvNavUserName).text.toString())
        main.findViewById<View>(R.id.navUserView).performClick()
        // Reopening the profile shows the saved name, so the edit reached the data the screen
        // loads.
        main.wait("profile shows the edit") { Host.state(main) == Fragments.INFO && main.field(R.id.etName) == "Олег Сидоров" }
    }

    @Test fun editsSavedFromTheBackDialog() {
        val main = registeredOnProfile()
        main.type(R.id.etName, "Олег Кузнецов")
        main.type(R.id.etEmail, "kuznetsov@example.com")
        // Leaving with unsaved edits asks first instead of going straight back.
        click(main.view().findViewById<View>(R.id.leftButton).findViewById(R.id.vgBackground))
        main.wait("unsaved changes") { dialogShows(app.getString(R.string.something_change_alert)) }
        clickText(app.getString(R.string.save))
        main.wait("home greets the new name") { Host.state(main) == Fragments.MAIN && main.shows("Олег Кузнецов") }
        Host.settle() // the city is written after
        // Name and e-mail were saved from the dialog, and the city stays as it was.
        assertEquals(listOf("Олег Кузнецов", "kuznetsov@example.com", "Калининград"), profile().let { listOf(it.firstName, it.email, it.city) })
        assertTrue(main.shows("Олег Кузнецов"))
    }

    @Test fun profileAdditionalFields() {
        registered()
        val main = Host.launch()
        main.wait("home") { Host.state(main) == Fragments.MAIN && main.shows("Олег") }
        main.findViewById<View>(R.id.navUserView).performClick()
        main.wait("profile") { Host.state(main) == Fragments.INFO }
        // The second tab holds the additional fields the server defines.
        main.view().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        main.wait("server's fields") { main.shows("Любимый сорт пива", "Из рекламы") }
        main.view().findViewById<View>(R.id.fromServerView).findViewById<EditText>(R.id.etInputText).setText("Лагер")
        main.radio("Из рекламы")!!.performClick()
        main.button(R.id.saveButtonAdditional).performClick()
        main.wait("home after save") { Host.state(main) == Fragments.MAIN }
        val fields = Api.getInstance().mobile().additionalRegFields.blockingGet()
        // Field 1 takes the free-text answer and field 2 the choice, whose child 22 must now be
        // the selected one.
        assertEquals("Лагер", fields.first { it.id == 1 }.currentValue)
        assertTrue(fields.first { it.id == 2 }.children.first { it.id == 22 }.selected)
        main.findViewById<View>(R.id.navUserView).performClick()
        main.wait("profile") { Host.state(main) == Fragments.INFO }
        main.view().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // On reopening, the saved choice and text must be read back into the form.
        main.wait("saved answers shown again") { main.radio("Из рекламы")?.isChecked == true &&
            main.view().findViewById<View>(R.id.fromServerView).findViewById<EditText>(R.id.etInputText).text.toString() == "Лагер" }
    }

    @Test fun logOutAfterAFailedTry() {
        Host.loggedIn()
        val token = UserPreferences.getUserToken(app)
        val main = Host.launch()
        // The wait also needs the barcode kept, so logging out has something to clear.
        main.wait("home, barcode kept") { Host.state(main) == Fragments.MAIN && UserPreferences.getUserBarCode(app) != null }
        main.findViewById<View>(R.id.navUserView).performClick()
        main.wait("profile") { Host.state(main) == Fragments.INFO }
        fun logOut() {
            main.exit()
            main.wait("confirm") { dialogShows(app.getString(R.string.logout_dialog)) }
            clickText(app.getString(R.string.yes))
        }
        // the network fails at the first try
        val field = Api::class.java.getDeclaredField("accountService").apply { isAccessible = true }
        val service = field.get(Api.getInstance())
        // The account service is swapped for one aimed at port 1 on the local host, where the call
        // fails; finally puts the real one back whatever happens.
        field.set(Api.getInstance(), Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build().create(AccountService::class.java))
        try {
            logOut()
            // The connection error's message names the address, which shows the failure reached
            // the toast.
            main.wait("the failure shown") { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1") == true }
        } finally {
            field.set(Api.getInstance(), service)
        }
        // The failed logout leaves the screen and the token as they were.
        assertEquals(Fragments.INFO, Host.state(main))
        assertEquals(token, UserPreferences.getUserToken(app))
        // With the real service back, the same logout goes through.
        logOut()
        main.wait("phone login") { Host.state(main) == Fragments.AUTH_PHONE }
        assertNull(UserPreferences.getUserToken(app))
        assertNull(UserPreferences.getUserData(app))
        assertNull(UserPreferences.getUserBarCode(app))
        // The backend refuses the old token afterwards, so logout ended the session there too.
        assertTrue(runCatching { Api.getInstance().mobile().getUser(token).blockingGet() }.isFailure)
        // the next user, on the same running app, gets a card of their own
        main.type(R.id.etPhoneNumber, "9001110001")
        main.button(R.id.loginButton).performClick()
        main.wait("SMS screen") { Host.state(main) == Fragments.AUTH_SMS }
        main.type(R.id.etCode, Host.backend.lastSmsCode("+79001110001"))
        main.button(R.id.loginButton).performClick()
        // The card saved now must belong to the new phone, not the one cleared above.
        main.wait("the next user's card") { Host.state(main) == Fragments.MAIN && UserPreferences.getUserBarCode(app)?.code == "9001110001;ANNA250" }
    }

    /**
     * Reads the profile straight from the backend through the app's Api, blocking until it
     * answers.
     */
    private fun profile() = Api.getInstance().mobile().profileInfo.blockingGet()

    /**
     * Every CartItem method answers by its return type: each int method gives 3, getCartPrice
     * gives 100, each String method the same title, and getCartItemType null.
     */
    private val beer = Proxy.newProxyInstance(CartItem::class.java.classLoader, arrayOf(CartItem::class.java)) { _, m, _ ->
        when (m.returnType) { Int::class.javaPrimitiveType -> 3; Number::class.java -> 100; String::class.java -> "Лагер"; else -> null }
    } as CartItem
}
