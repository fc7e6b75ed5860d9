/*
 * Loads the user's friends and pending invites and caches each list in LiveData that screens can
 * observe. Each friend is enriched with one extra request that counts that friend's own friends,
 * and the combined list is stored on the main thread. Invites are filtered to active ones before
 * they are cached. clear sets both caches to null, which makes getMyFriends fetch again.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

import su.priritia.pivnoidvor.model.FriendWithFriends
import su.priritia.pivnoidvor.model.IFriendData
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.model.Invite

class FriendsInteractor {
    private val myFriends: MutableLiveData<List<IFriendData>?> = MutableLiveData()
    private val invites: MutableLiveData<List<Invite>?> = MutableLiveData()

    init {
        clear()
    }

    fun clearFriends() {
        myFriends.value = null
    }

    fun clearInvites() {
        invites.value = null
    }

    fun clear() {
        clearFriends()
        clearInvites()
    }

    fun getFriendsLiveData(): LiveData<List<IFriendData>?> {
        return myFriends
    }

    fun getInvitesLiveData(): LiveData<List<Invite>?> {
        return invites
    }

    fun getMyFriends(): Single<List<IFriendData>> {
        val savedFriends = myFriends.value
        // Null means the list has not been loaded yet. An empty list is a valid cached result and
        // is returned without a request.
        return if (savedFriends == null) {
            getMyFriendsRequest()
        } else {
            Single.just(savedFriends)
        }
    }

    fun getMyFriendsRequest(): Single<List<IFriendData>> {
        return Api.getInstance().Mobile().getFriends()
            .requestWithFriend()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                myFriends.value = it
            }
    }

    private fun Single<List<Friend>>.requestWithFriend(): Single<List<IFriendData>> {
        // Each friend becomes one getUserFriendsRequest. concatMapEager runs these requests
        // together but emits the results in the original order, so the server's friend order is
        // kept. For example, friends A with 3 friends and B with 0 yield FriendWithFriends(A, 3)
        // and then FriendWithFriends(B, 0). If any inner request fails, the whole Single fails.
        return this.flatMapObservable { list ->
            Observable.fromIterable(list)
        }.concatMapEager {friend ->
            getUserFriendsRequest(friend.id).map { list ->
                FriendWithFriends(friend, list.size)
            }.toObservable()
        }
            .toList()
            .map<List<IFriendData>> { list -> list }
    }


    fun getUserFriendsRequest(clientId: Int): Single<List<Friend>> {
        return Api.getInstance().Mobile().getFriends(clientId)
    }

    fun deleteFromFriends(clientId: Int): Completable {
        return Api.getInstance().Mobile().deleteFromFriends(clientId)
    }

    fun getInvitesRequest(): Single<List<Invite>> {
        return Api.getInstance().mobile().getInvites().map(FilterInvites()).observeOn(AndroidSchedulers.mainThread()).doOnSuccess {
            invites.value = it
        }
    }

    fun removeInvite(phone: String?): Completable {
        return Api.getInstance().Mobile().removeInvite(phone).observeOn(
            AndroidSchedulers.mainThread()
        ).ignoreElement()
    }

    class FilterInvites : Function<List<Invite>, List<Invite>> {
        override fun apply(invites: List<Invite>): List<Invite> {
            return invites.filter {
                it.active
            }
        }
    }
}
