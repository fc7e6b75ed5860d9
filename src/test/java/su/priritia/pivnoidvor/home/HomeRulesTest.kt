/*
 * Unit checks, with no app started, of the rules the home, barcode and friends screens rest on:
 * the barcode text and format made from a profile, the friends state chosen from the counts of
 * friends and invites, the filter that keeps active invites and how a contact's phone is
 * normalised.
 */
package su.priritia.pivnoidvor.home

import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.Consts.FriendsState.*
import su.priritia.pivnoidvor.helpers.utils.Utils
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.mvvm.interactors.FriendsInteractor
import su.priritia.pivnoidvor.network.model.Invite
import su.priritia.pivnoidvor.network.model.ProfileInfo

/** The rules the home, barcode and friends jobs rest on. */
class HomeRulesTest {
    @Test fun barcodeTextIsPhoneWithoutPlusSevenThenPromoCode() {
        // With or without the plus, the leading 7 is dropped: +79001234567 gives
        // 9001234567;IVAN350, encoded as CODE_128.
        for (phone in listOf("+79001234567", "79001234567")) {
            val model = BarCodeModel.make(ProfileInfo().apply { phoneMobile = phone; promoCode = "IVAN350" })
            assertEquals(phone, "9001234567;IVAN350", model.code)
            assertEquals(BarcodeFormat.CODE_128, model.format)
        }
    }

    @Test fun friendsStateByFriendsAndInvitesUpToTheLimitOf21() {
        val invite = listOf(Invite())
        // Only list sizes matter, so friends are plain objects.
        fun friends(n: Int) = List(n) { Any() }
        assertEquals(21, Consts.MinMaxValues.MAX_FRIENDS)
        assertEquals(NO_ACTIVE__NO_INVITE, Consts.FriendsState.getFriendState(friends(0), emptyList()))
        assertEquals(NO_ACTIVE__INVITE_SENT, Consts.FriendsState.getFriendState(friends(0), invite))
        // 20 friends is still below the limit of 21; at 21 the max state wins even with an invite
        // pending.
        assertEquals(ACTIVE_LESSER_THAN_MAX__NO_INVITE, Consts.FriendsState.getFriendState(friends(20), emptyList()))
        assertEquals(ACTIVE_LESSER_THAN_MAX__INVITE_SENT, Consts.FriendsState.getFriendState(friends(20), invite))
        assertEquals(ACTIVE_MAX__NO_MORE_INVITE, Consts.FriendsState.getFriendState(friends(21), invite))
    }

    @Test fun invitesKeepOnlyActiveOnesAndContactPhonesBecomeElevenDigits() {
        val active = Invite().apply { active = true }
        // Invites not marked active are dropped from the list.
        assertEquals(listOf(active), FriendsInteractor.FilterInvites().apply(listOf(Invite(), active)))
        // A ten-digit number gets a leading 7; an eleven-digit one starting with 7 is left
        // unchanged.
        assertEquals("79005556677", Utils.fixPhoneNumber("9005556677"))
        assertEquals("79005556677", Utils.fixPhoneNumber("79005556677"))
    }
}
