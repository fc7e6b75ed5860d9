/*
 * Checks the birth-date, phone and e-mail rules directly on EditText fields built on the test
 * application, then drives two screen flows through Host: an unknown phone that leads into
 * registration, and a profile with a malformed e-mail that cannot be saved and asks about unsaved
 * changes on leaving. The app context, launched activity, waits and dialog lookups come from the
 * helpers in AuthScreens.
 */
package su.priritia.pivnoidvor.auth

import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.BirthDateValidate
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.helpers.viewlisteners.PhoneWatcherWithListener
import java.util.Calendar

/** The rules the account jobs rest on, their checked mistakes and their error paths. */
class AuthRulesTest : AppTest() {
    /**
     * Each call makes a fresh field on the test application's context, so the EditText overloads
     * of BirthDateValidate get the same input a screen would pass them.
     */
    private fun et(text: String) = EditText(app).apply { setText(text) }

    @Test fun birthDateRules() {
        // 31 April does not exist while 31 May does, so the check must compare the day with the
        // length of the month, not only with 31.
        assertFalse(BirthDateValidate.check(et("31"), et("04"), et("2000")))
        assertTrue(BirthDateValidate.check(et("31"), et("05"), et("2000")))
        // 29 February passes only in a leap year: 2000 is one, 2001 is not.
        assertTrue(BirthDateValidate.check(29, 2, 2000))
        assertFalse(BirthDateValidate.check(29, 2, 2001))
        assertFalse(BirthDateValidate.check(1, 13, 2000))
        // Years before 1900 and any year after the current one must fail.
        assertFalse(BirthDateValidate.check(1, 1, 1899))
        assertFalse(BirthDateValidate.check(1, 1, Calendar.getInstance().get(Calendar.YEAR) + 1))
        // An empty day field makes the whole date fail rather than throw.
        assertFalse(BirthDateValidate.check(et(""), et("04"), et("2000")))
        // checkByFields answers per field in day, month, year order: day 31 in April marks only
        // the day, month 13 marks only the month.
        assertArrayEquals(arrayOf(false, true, true), BirthDateValidate.checkByFields(et("31"), et("04"), et("2000")))
        assertArrayEquals(arrayOf(true, false, true), BirthDateValidate.checkByFields(et("12"), et("13"), et("2000")))
        // Goes that many years back, shifts by the given days and passes day, month and year as
        // strings; Calendar months count from 0, hence the +1. With 18 years and -10 days the
        // person turned 18 ten days ago; with +30 days they turn 18 in a month, so only the first
        // is adult.
        fun adult(years: Int, days: Int) = Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, days) }.let {
            BirthDateValidate.is18YearsOld(et("${it.get(Calendar.DAY_OF_MONTH)}"), et("${it.get(Calendar.MONTH) + 1}"), et("${it.get(Calendar.YEAR)}"))
        }
        assertTrue(adult(18, -10))
        assertFalse(adult(18, 30))
        assertFalse(BirthDateValidate.is18YearsOld(et(""), et("1"), et("1990")))
    }

    @Test fun phoneAndEmailChecks() {
        val phone = EditText(app)
        val watcher = PhoneWatcherWithListener(phone, true, null).also { phone.addTextChangedListener(it) }
        // The watcher is expected to put +7 before a bare number; nine digits after it are too
        // few, so lastState stays false.
        phone.setText("900123456")
        assertEquals("+7900123456", phone.text.toString())
        assertFalse(watcher.lastState)
        // Formatting characters are stripped and the surplus last digit dropped, leaving +7 and
        // ten digits, which makes lastState true.
        phone.setText("+7 (900) 123-45-678")
        assertEquals("+79001234567", phone.text.toString())
        assertTrue(watcher.lastState)
        assertTrue(Utils.isEmailValid("oleg@example.com"))
        // The bad address is the assertion message, so a failure names it; null must give false
        // rather than throw.
        for (bad in listOf("oleg.example.com", "oleg@", "", null)) assertFalse(bad, Utils.isEmailValid(bad))
    }

    @Test fun unknownPhoneIsOfferedRegistration() {
        val main = Host.launch()
        main.wait("phone login") { Host.state(main) == Fragments.AUTH_PHONE }
        main.type(R.id.etPhoneNumber, newPhone())
        main.button(R.id.loginButton).performClick()
        // A freshly generated number is not a known client, so login should offer registration
        // instead of sending a code.
        main.wait("offer to register") { dialogShows(app.getString(R.string.register_dialog)) }
        clickText(app.getString(R.string.yes))
        main.wait("registration") { Host.state(main) == Fragments.REGISTER_BIRTH_DATE }
    }

    @Test fun profileMistakes() {
        val main = registeredOnProfile()
        val email = main.view().findViewById<EditText>(R.id.etEmail)
        email.requestFocus()
        // The address is typed while the field has focus; moving focus to the name field is what
        // runs the check that turns it red and keeps save off.
        email.setText("oleg.example.com")
        main.view().findViewById<EditText>(R.id.etName).requestFocus()
        assertEquals(ContextCompat.getColor(app, R.color.red), email.currentTextColor)
        assertFalse(main.isOn(R.id.saveButtonMain))
        // Leaving with a pending change must raise the unsaved-changes dialog and keep the profile
        // screen in place.
        click(main.view().findViewById<View>(R.id.leftButton).findViewById(R.id.vgBackground))
        main.wait("asks about unsaved changes") { dialogShows(app.getString(R.string.something_change_alert)) }
        assertEquals(Fragments.INFO, Host.state(main))
    }
}
