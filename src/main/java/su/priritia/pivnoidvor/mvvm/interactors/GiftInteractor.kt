/*
 * Fetches the personal and shop gift lists, tags each gift with its local type, and caches both
 * lists in LiveData on the main thread. getGiftById checks the personal cache first, then the shop
 * cache, and only after that asks the server through the shop list. Buying a gift reloads the
 * personal list as a side effect. clear sets both caches to null.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.Gift
import su.priritia.pivnoidvor.network.observers.SimpleSingle

class GiftInteractor {
    private val shopGifts = MutableLiveData<List<Gift>?>()
    private val personalGifts = MutableLiveData<List<Gift>?>()

    class GiftNotFoundException(message: String): Exception(message)

    /**
     * Changes each Gift in place and returns the same list, so the cached objects carry their
     * localType.
     */
    private class SetLocalType(
        private val localType: Consts.GiftType
    ) : Function<List<Gift>, List<Gift>> {
        override fun apply(gifts: List<Gift>): List<Gift> {
            for (gift in gifts) {
                gift.localType = localType
            }
            return gifts
        }
    }

    init {
        clear()
    }

    fun clear() {
        shopGifts.value = null
        personalGifts.value = null
    }

    fun getShopGiftsLiveData(): LiveData<List<Gift>?> {
        return shopGifts
    }

    fun getPersonalGiftsLiveData(): LiveData<List<Gift>?> {
        return personalGifts
    }

    fun buyGiftRequest(giftId: Int): Single<Gift> {
        return Api.getInstance()
            .mobile()
            .buyGift(giftId)
            .doOnSuccess {
                // The buy Single does not wait for this reload. The personal LiveData updates
                // whenever the reload finishes.
                getPersonalGiftsRequest().subscribe(SimpleSingle())
            }
    }

    fun getPersonalGiftsRequest(): Single<List<Gift>> {
        return Api.getInstance()
            .mobile()
            .gifts
            .observeOn(AndroidSchedulers.mainThread())
            .map(SetLocalType(Consts.GiftType.PERSONAL))
            .doOnSuccess {
                personalGifts.value = it
            }
    }

    fun getShopGiftsRequest(): Single<List<Gift>> {
        return Api.getInstance()
            .mobile()
            .shopGiftList
            .observeOn(AndroidSchedulers.mainThread())
            .map(SetLocalType(Consts.GiftType.SHOP))
            .doOnSuccess {
                shopGifts.value = it
            }
    }

    fun getGiftById(giftId: Int): Single<Gift> {
        val personalGift = personalGifts.value?.firstOrNull {
            it.id == giftId
        }

        val shopGift = shopGifts.value?.firstOrNull {
            it.id == giftId
        }

        // A gift present in both lists is taken from the personal list. An id found in neither
        // cache, which includes the case where both caches are still null, goes to the network.
        return when {
            personalGift != null -> Single.just(personalGift)
            shopGift != null -> Single.just(shopGift)
            else -> getGiftRequest(giftId)
        }
    }

    fun getGiftRequest(giftId: Int): Single<Gift> {

        // Reloads the whole shop list, which also refreshes shopGifts, and then searches it by id.
        // A miss becomes a GiftNotFoundException error rather than a null. Personal gifts are not
        // searched on this path.
        return getShopGiftsRequest().flatMap { giftList ->
            giftList.firstOrNull {
                it.id == giftId
            }?.let {
                Single.just(it)
            }?: run {
                Single.error(GiftNotFoundException("Gift with id $giftId not found"))
            }
        }
    }
}
