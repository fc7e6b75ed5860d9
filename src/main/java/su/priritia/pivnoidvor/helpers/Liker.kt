/*
 * Toggles a shop's favorite state through MainViewModel and reports the outcome as a (shopId,
 * liked) pair, with static helpers to force a geofence resubscription and to show a dialog on the
 * first like only.
 */
package su.priritia.pivnoidvor.helpers

import android.content.Context
import io.reactivex.rxjava3.core.Single
import kotlin.jvm.functions.Function2
import su.priritia.pivnoidvor.dialog.FavoriteShopAddedDialog
import su.priritia.pivnoidvor.geofences.GeofencesUtils
import su.priritia.pivnoidvor.helpers.preferences.OtherPreferences
import su.priritia.pivnoidvor.mvvm.viewmodel.MainViewModel

class Liker(private val mainViewModel: MainViewModel): Function2<Int, Boolean, Single<Pair<Int, Boolean>>> {

    override fun invoke(shopId: Int, toLike: Boolean):
            Single<Pair<Int, Boolean>> {

        // liked state is whether the shop is still in the updated list
        return (
                when(toLike){
                    // The flag is read from the returned list, not from toLike: if a removal
                    // returns a list that still holds shopId, the pair is (shopId, true).
                    true -> mainViewModel.addSubjectToClient(shopId)
                    false -> mainViewModel.removeSubjectFromClient(shopId)
                }
                )
            .map { updated ->
                Pair(shopId, null != updated.find { it.subjectId == shopId })
            }

    }

    companion object{

        @JvmStatic
        fun onChange(screen: Context?){
            // force subscription update
            GeofencesUtils.unsubscribeAndTryGetGeofencesAndPushes(screen)
        }

        @JvmStatic
        fun showLikeOkDialog(screen: Context?, toLike: Boolean){
            // The first-like flag is saved before the dialog is built, so later likes skip it;
            // unlikes and a null context do nothing.
            if(toLike && screen != null && OtherPreferences.isFirstLike(screen)) {
                OtherPreferences.saveFirstLike(screen)
                FavoriteShopAddedDialog(screen)
            }
        }

    }
}
