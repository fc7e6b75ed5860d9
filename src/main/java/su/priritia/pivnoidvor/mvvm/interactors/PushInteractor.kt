/*
 * Caches the client's push subjects from Api and returns them as Singles. getClientSubjects serves
 * the cache unless refresh is true or nothing is cached. Every successful fetch, add or remove
 * replaces the cache with the list the server returns, so the cache follows the latest server
 * reply without a separate reload.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import io.reactivex.rxjava3.core.Single
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.ClientSubject

class PushInteractor {
    private var clientSubjects: List<ClientSubject>? = null

    init {
        clear()
    }

    fun clear() {
        clientSubjects = null
    }

    fun getClientSubjects(refresh: Boolean): Single<List<ClientSubject>> {
        return clientSubjects?.takeIf { !refresh }?.let { Single.just(it) }
            ?: getClientSubjectsRequest()
    }

    fun getClientSubjectsRequest(): Single<List<ClientSubject>> {
        return Api.getInstance().push().getClientSubjects()
            .doOnSuccess { clientSubjects = it }
    }

    fun addSubjectToClient(id: Int): Single<List<ClientSubject>> {
        return Api.getInstance().push().addSubjectToClient(id)
            .doOnSuccess { clientSubjects = it }
    }

    fun removeSubjectFromClient(id: Int): Single<List<ClientSubject>> {
        return Api.getInstance().push().removeSubjectFromClient(id)
            .doOnSuccess { clientSubjects = it }
    }
}
