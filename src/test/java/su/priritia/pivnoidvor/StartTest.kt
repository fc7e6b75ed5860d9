package su.priritia.pivnoidvor

import org.junit.Assert.assertEquals
import org.junit.Test
import su.priritia.pivnoidvor.fragments.base.Fragments

/** The start: the app launched from its launcher against the backend stand-in, up to its first screen. */
class StartTest : AppTest() {
    @Test fun newUserStartsOnPhoneLogin() {
        val main = Host.launch()
        Host.until(main) { Host.state(main) == Fragments.AUTH_PHONE }
        println("First screen: ${Host.state(main)} ${Host.texts(Host.screen(main)?.view)}")
        assertEquals(Fragments.AUTH_PHONE, Host.state(main))
    }

    @Test fun savedSessionStartsOnHome() {
        Host.loggedIn()
        val main = Host.launch()
        Host.until(main) { Host.state(main) == Fragments.MAIN }
        println("First screen: ${Host.state(main)} ${Host.texts(Host.screen(main)?.view)}")
    }
}
