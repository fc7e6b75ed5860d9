/*
 * Gives subclasses a paired result from the subject-group and client-subject requests. It also
 * gives them lookups of a shop's group and of its favorite status in those lists.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Single
import su.priritia.pivnoidvor.network.model.ClientSubject
import su.priritia.pivnoidvor.network.model.SubjectGroup

open class BaseSubjectsWithTypesMapper(
    val typesRequest: Single<List<SubjectGroup>>,
    val pushSubjectsRequest: Single<List<ClientSubject>>
) {

    /**
     * Emits only after both requests succeed, and an error from either fails the pair; each
     * subscription subscribes to both requests again.
     */
    protected fun zipped(): Single<Pair<List<SubjectGroup>, List<ClientSubject>>> = Single.zip(
        typesRequest, pushSubjectsRequest
    ) { types: List<SubjectGroup>, pushes: List<ClientSubject> ->
        Pair(types, pushes)
    }

    // Group with the highest id whose shops contain the given shop
    protected fun findSubjectGroupId(shopId: Int, types: List<SubjectGroup>): SubjectGroup? =
        types.sortedBy { it.id }.asReversed().firstOrNull { group ->
            group.shops?.any { it.id == shopId } == true
        }

    /**
     * True when any client subject's subjectId equals the shop id, so an empty list gives false.
     */
    protected fun isInFavorites(shopId: Int, clientSubjects: List<ClientSubject>) = clientSubjects.any {
        it.subjectId == shopId
    }
}
