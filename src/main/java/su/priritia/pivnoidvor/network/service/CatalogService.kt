/*
 * Retrofit POST calls for catalog data: the full catalog, groups optionally narrowed by subject,
 * and the items of one group. Every argument travels in the query string under a key held in the
 * companion.
 */
package su.priritia.pivnoidvor.network.service

import io.reactivex.rxjava3.core.Single
import retrofit2.http.POST
import retrofit2.http.Query
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.network.model.GroupItem

interface CatalogService {

    @POST("Catalog/Get")
    fun getCatalog(): Single<List<CatalogItem>>

    @POST("Catalog/GetGroups")
    fun getGroups(
        @Query(SUBJECT_ID) subjectId: Int?
    ): Single<List<GroupItem>>

    @POST("Catalog/GetGroupItems")
    fun getGroupsItems(
        @Query(GROUP_ID) id: Int,
        @Query(SUBJECT_ID) subjectId: Int,
        @Query(SUBCATEGORY) subCategory: String?
    ): Single<List<CatalogItem>>

    companion object {
        const val SUBJECT_ID = "subjectId"
        const val GROUP_ID = "groupId"
        const val SUBCATEGORY = "subCategory"
    }
}
