/*
 * Asks for a screen switch by posting a sticky event on the default EventBus, so a subscriber that
 * registers later still receives the latest request.
 */
package su.priritia.pivnoidvor.helpers.deeplinks

import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import su.priritia.flowcontrol.events.SwitchFragmentEvent
import su.priritia.pivnoidvor.fragments.base.Fragments

class DeepLinkTypeHandler : (Fragments, Bundle) -> Unit {
    override fun invoke(fragment: Fragments, bundle: Bundle) {
        EventBus.getDefault().postSticky(SwitchFragmentEvent(fragment, bundle))
    }
}
