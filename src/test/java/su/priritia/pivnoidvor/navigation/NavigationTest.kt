/*
 * Drives MainActivity's fragment stack by posting SwitchFragmentEvent on the default EventBus,
 * then checks which screen Host reports and which arguments it holds. The local go posts one event
 * and idles, so each switch has finished before the next check. at compares the current state, and
 * exit presses a button on the latest AlertDialog and idles. Every step builds on the stack that
 * the step before it left, so reordering the calls changes what each assertion means.
 */
package su.priritia.pivnoidvor.navigation

import androidx.appcompat.app.AlertDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import su.priritia.flowcontrol.events.SwitchFragmentEvent
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.flowcontrol.navigation.Operations
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.fragments.base.Fragments

class NavigationTest : AppTest() {
    @Test fun mainActivityMovesThroughItsStackAndHandsOnArguments() {
        Host.loggedIn()
        val main = Host.launch()
        Host.until(main) { Host.state(main) == Fragments.MAIN }
        fun go(state: Fragments, operation: Operations, id: Int? = null) {
            EventBus.getDefault().post(SwitchFragmentEvent(operation, state, id?.let { ArgsBuilder.create().ID(it).bundle() }))
            Host.idle()
        }
        fun at(state: Fragments) = assertEquals(state, Host.state(main))
        fun exit(answer: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick().also { Host.idle() }

        // MAIN, which LOADING chose at the start, is the root: back asks to leave
        main.onBackPressed()
        // With MAIN as the root, back opens the leave dialog, and the negative answer keeps the
        // activity on MAIN.
        exit(AlertDialog.BUTTON_NEGATIVE)
        at(Fragments.MAIN)

        go(Fragments.GIFTS, Operations.FORWARD_TO, 1)
        at(Fragments.GIFTS)
        assertEquals(1, ArgsBuilder.create(Host.screen(main)!!.arguments).ID)
        go(Fragments.NEWS, Operations.FORWARD_TO)
        // REPLACE_TO swaps NEWS for LOYALTY instead of stacking it, so the BACK that follows lands
        // on GIFTS, which still holds ID 1.
        go(Fragments.LOYALTY, Operations.REPLACE_TO)
        at(Fragments.LOYALTY)
        go(Fragments.LOYALTY, Operations.BACK)
        at(Fragments.GIFTS)
        assertEquals(1, ArgsBuilder.create(Host.screen(main)!!.arguments).ID)
        go(Fragments.NEWS, Operations.FORWARD_TO)
        go(Fragments.LOYALTY, Operations.FORWARD_TO)
        // BACK_TO pops NEWS, LOYALTY and GIFTS down to the MAIN under them.
        go(Fragments.MAIN, Operations.BACK_TO)
        at(Fragments.MAIN)
        go(Fragments.FRIENDS_LEVEL_1, Operations.ROOT_TO)
        at(Fragments.FRIENDS_LEVEL_1)
        // Back from FRIENDS_LEVEL_1 returns to MAIN without a dialog, so the activity is not
        // finishing.
        main.onBackPressed()
        Host.idle()
        at(Fragments.MAIN)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // Only the positive answer in the leave dialog finishes the activity.
        exit(AlertDialog.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
    }
}
