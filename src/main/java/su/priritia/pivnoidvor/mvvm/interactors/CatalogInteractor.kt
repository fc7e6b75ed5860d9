/*
 * Wraps the catalog calls from Api in RxJava Singles. The full group list is kept in memory after
 * the first successful fetch, so getAllGroups reuses it until clear or a refresh. Subject groups
 * and catalog items are fetched fresh on every call.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import io.reactivex.rxjava3.core.Single

import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.network.model.GroupItem

class CatalogInteractor {
    private var allGroups: List<GroupItem>? = null

    init {
        clear()
    }

    fun clear() {
        allGroups = null
    }

    fun getAllGroups(refresh: Boolean = false): Single<List<GroupItem>> {
        // Either condition sends a new request. Only null counts as not loaded, so a cached empty
        // list is returned as it is.
        return if (refresh || allGroups == null) {
            getAllGroupsRequest()
        } else {
            Single.just(allGroups!!)
        }
    }

    fun getAllGroupsRequest(): Single<List<GroupItem>> {
        return Api.getInstance().catalog().getGroups(null).doOnSuccess { allGroups = it }
    }

    fun getGroupItemsForSubject(subjectId: Int): Single<List<GroupItem>> {
        return Api.getInstance().Catalog().getGroups(subjectId)
    }

    fun getGroupItems(subjectId: Int, groupId: Int, subcategory: String?): Single<List<CatalogItem>> {
        return Api.getInstance().catalog().getGroupItems(groupId, subjectId, subcategory)
    }

    fun getCatalogItemFromSubjectRequest(
        subjectId: Int,
        groupId: Int,
        catalogItemId: Int
    ): Single<CatalogItem> {
        // Loads the whole group with no subcategory and picks the item by id. If no item matches,
        // the !! throws inside map, so the Single ends with a NullPointerException error.
        return getGroupItems(subjectId, groupId, null).map { it.firstOrNull { catalogItem -> catalogItem.id == catalogItemId }!! }
    }
}
