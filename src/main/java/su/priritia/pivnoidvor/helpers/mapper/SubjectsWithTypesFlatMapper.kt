/*
 * Turns a list of shop contacts into a Single list of ContactItem. It waits for the group and
 * favourite data that the base class combines in zipped(), then gives each shop a ShopType and a
 * favourite flag. As an RxJava Function, it can be passed to flatMap over a Single of contacts.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ShopType
import su.priritia.pivnoidvor.network.model.ClientSubject
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.SubjectGroup

class SubjectsWithTypesFlatMapper(
    typesRequest: Single<List<SubjectGroup>>,
    pushSubjectsRequest: Single<List<ClientSubject>>
) : BaseSubjectsWithTypesMapper(typesRequest, pushSubjectsRequest),
    Function<List<ContactModel>, Single<List<ContactItem>>> {

    override fun apply(shops: List<ContactModel>): Single<List<ContactItem>> =
        zipped().map {
            // The zipped result is split into subject groups and favourites, which are then used
            // for every shop.
            val (subjectGroups, favorites) = it
            val list = arrayListOf<ContactItem>()

            // The output has one item per shop, in input order, so an empty shop list gives an
            // empty list.
            shops.forEach { model ->
                val group = findSubjectGroupId(model.id, subjectGroups)
                with(ContactItem(
                        model,
                        ShopType.find(group?.id),
                        isInFavorites(model.id, favorites)
                )) {
                    list.add(this)
                }
            }
            list
        }
}
