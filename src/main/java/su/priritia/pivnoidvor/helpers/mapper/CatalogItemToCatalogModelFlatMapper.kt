/*
 * Wraps one catalog item, with its cart count data, in an already completed Single so it can serve
 * as an Rx flatMap function.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.model.CountData
import su.priritia.pivnoidvor.network.model.CatalogItem

class CatalogItemToCatalogModelFlatMapper(private val alreadyInCartCountFunc: ((CatalogItem) -> Int)?): Function<CatalogItem, Single<CatalogItemModel>> {
    override fun apply(catalogItem: CatalogItem): Single<CatalogItemModel> {
        // Without a count function the in-cart count is 0; the count is read when apply runs, and
        // the third CountData value here is 0.
        return Single.just(CatalogItemModel(catalogItem, CountData(alreadyInCartCountFunc?.invoke(catalogItem) ?: 0, catalogItem.cartMaxCount, 0)))
    }
}
