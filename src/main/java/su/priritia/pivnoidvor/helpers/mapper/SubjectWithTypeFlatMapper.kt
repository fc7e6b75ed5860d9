/*
 * Builds a ContactItem for a shop once both the group list and the client subjects have arrived.
 * It attaches the shop's type and favorite flag, using the paired requests and the lookups
 * inherited from BaseSubjectsWithTypesMapper.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ShopType
import su.priritia.pivnoidvor.network.model.ClientSubject
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.SubjectGroup

class SubjectWithTypeFlatMapper(
    typesRequest: Single<List<SubjectGroup>>,
    pushSubjectsRequest: Single<List<ClientSubject>>
): BaseSubjectsWithTypesMapper(typesRequest, pushSubjectsRequest), Function<ContactModel, Single<ContactItem>> {
    override fun apply(shop: ContactModel): Single<ContactItem> {
        return zipped().map { pair ->
            val subjectGroup = findSubjectGroupId(shop.id, pair.first)
            // When no group contains the shop, ShopType.find receives null; the favorite flag is
            // true when any client subject carries the shop's id.
            ContactItem(shop, ShopType.find(subjectGroup?.id), isInFavorites(shop.id, pair.second))
        }
    }
}
