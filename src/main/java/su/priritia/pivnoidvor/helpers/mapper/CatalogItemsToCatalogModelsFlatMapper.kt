/*
 * Turns a list of catalog items into one Single of models, pairing each item with its cart count
 * data for Rx flatMap use.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.model.CountData
import su.priritia.pivnoidvor.network.model.CatalogItem

class CatalogItemsToCatalogModelsFlatMapper(private val alreadyInCartCountFunc: ((CatalogItem) -> Int)?): Function<List<CatalogItem>, Single<List<CatalogItemModel>>> {

    override fun apply(t: List<CatalogItem>): Single<List<CatalogItemModel>> {
        val result = mutableListOf<CatalogItemModel>()

        // Input order is kept and an empty list yields an empty list; the count is 0 when no
        // function is given, and the third CountData value is 1 here.
        t.forEach { catalogItem ->
            result.add(CatalogItemModel(catalogItem, CountData(alreadyInCartCountFunc?.invoke(catalogItem) ?: 0, catalogItem.cartMaxCount, 1)))
        }

        // The list is built eagerly, so the count function runs once per item when apply is
        // called, not on subscription.
        return Single.just(result)
    }
}
