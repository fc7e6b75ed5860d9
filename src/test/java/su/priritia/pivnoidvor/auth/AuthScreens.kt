/*
 * Shared helpers for the auth tests: they register a client straight through the app's Api against
 * the test backend, store its session as the registration screen does, and then drive MainActivity
 * through Host. Extension functions on MainActivity look up views inside the current screen's
 * fragment view, type, tap and wait; a wait that times out becomes an AssertionError carrying the
 * screen state, the visible texts, the latest dialog and the latest toast. Both dialog helpers
 * read Robolectric's latest dialog, so they only work once the dialog in question has opened.
 */
package su.priritia.pivnoidvor.auth

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.model.LoginData
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.RegisterBody

internal val app get() = RuntimeEnvironment.getApplication()

/**
 * Gives +7955 and a seven-digit tail from 1000000 to 9999999, an eleven-digit number unlikely to
 * repeat across tests.
 */
internal fun newPhone() = "+7955" + (1000000..9999999).random()

/** A new client registered through the app's Api, the session kept as the registration screen does. */
internal fun registered() {
    val phone = newPhone()
    // The confirm code is requested first so the backend has an SMS code for this phone that
    // lastSmsCode can return below.
    Api.getInstance().mobile().sendConfirmCode(phone).blockingGet()
    val body = RegisterBody().apply {
        // confirmPassword reads password, set earlier in the same block, so the two always match.
        cardNum = phone; firstName = "Олег"; email = "oleg@example.com"; password = "123456"; confirmPassword = password
        birthday = "15.5.1990"; genderId = 1; city = "Калининград"; phoneConfirmCode = Host.backend.lastSmsCode(phone)
    }
    val response = Api.getInstance().mobile().register(body).blockingGet()
    // The login data and the token are stored before any launch, so the app started afterwards
    // finds a session and goes to home.
    UserPreferences.saveUserData(app, LoginData(phone, body.phoneConfirmCode))
    UserPreferences.saveUserToken(app, response.token)
}

/** A newly registered user, started and moved from home to the filled profile through the drawer's header. */
internal fun registeredOnProfile(): MainActivity {
    registered()
    val main = Host.launch()
    // Both the name and the city line must be on screen before the drawer header is tapped.
    main.wait("home with the city") { Host.state(main) == Fragments.MAIN && main.shows("Олег", "Ваш город Калининград") }
    main.findViewById<View>(R.id.navUserView).performClick()
    // Waiting for the e-mail field to hold the registered address makes sure the profile has
    // loaded before a test edits it.
    main.wait("profile filled") { Host.state(main) == Fragments.INFO && main.field(R.id.etEmail) == "oleg@example.com" }
    return main
}

/**
 * Meant for when a fragment is on screen: the !! fails if Host has no screen, and requireView
 * throws if the fragment has no view yet.
 */
internal fun MainActivity.view(): View = Host.screen(this)!!.requireView()
internal fun MainActivity.type(id: Int, text: String?) = view().findViewById<EditText>(id).setText(text)
internal fun MainActivity.field(id: Int) = view().findViewById<EditText>(id).text.toString()
/** The WorkingButtonView's text view, which holds its click listener; the button is on when the text has the enabled colour. */
internal fun MainActivity.button(id: Int): TextView = view().findViewById<View>(id).findViewById(R.id.tvLoginButton)
/**
 * Compares with the enabled colour, so any other text colour counts as off.
 */
internal fun MainActivity.isOn(id: Int) = button(id).currentTextColor == ContextCompat.getColor(this, R.color.black)
internal fun MainActivity.next(): View = view().findViewById<View>(R.id.regBottomBar).findViewById(R.id.tvRegBarNext)
internal fun MainActivity.birthDate(d: String, m: String, y: String) {
    type(R.id.etBirthDay, d); type(R.id.etBirthMonth, m); type(R.id.etBirthYear, y)
}
/** A tap reaches only a clickable view. */
internal fun MainActivity.tap(v: View) {
    // The failure message lists the screen's texts to show where the test stood.
    assertTrue("not clickable: ${Host.texts(view())}", v.isClickable)
    v.performClick()
}
internal fun MainActivity.radio(text: String) = find(view()) { it is RadioButton && it.text.toString() == text } as RadioButton?
internal fun MainActivity.shows(vararg s: String) = Host.texts(window.decorView).let { t -> s.all { x -> t.any { it.contains(x) } } }
/**
 * Clicks the first of the toolbar's right-hand buttons through its clickable background.
 */
internal fun MainActivity.exit() = click(view().findViewById<ViewGroup>(R.id.llRightButtons).getChildAt(0).findViewById(R.id.vgBackground))
/**
 * Host.until signals a timeout with IllegalStateException; rethrowing it as AssertionError makes
 * JUnit report a failure with the state, texts, dialog and toast at that moment.
 */
internal fun MainActivity.wait(what: String, condition: () -> Boolean) = try {
    Host.until(this, condition = condition)
} catch (e: IllegalStateException) {
    throw AssertionError("$what: on ${Host.state(this)} ${Host.texts(window.decorView)}; dialog " +
        "${ShadowDialog.getLatestDialog()?.let { Host.texts(it.window!!.decorView) }}; toast ${ShadowToast.getTextOfLatestToast()}")
}

/**
 * performClick returns true only when a click listener ran, so a view without one fails here.
 */
internal fun click(v: View) = assertTrue(v.performClick())
internal fun clickText(text: String) =
    click(find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.isShown && it.text.toString() == text }!!)
internal fun dialogShows(text: String) =
    ShadowDialog.getLatestDialog()?.let { it.isShowing && Host.texts(it.window!!.decorView).any { t -> t.contains(text) } } == true
/**
 * Depth-first in child order: a view is tested before its children, and the first match found is
 * returned.
 */
internal fun find(v: View?, pred: (View) -> Boolean): View? = when {
    v == null -> null
    pred(v) -> v
    v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), pred) }.firstOrNull()
    else -> null
}
