/*
 * Maps a shop id to an Optional of the matching contact from the shops request, emitting one value
 * per call.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.network.model.ContactModel

class ShopByIdFlatMapper(
    val shopsRequest: Single<List<ContactModel>>
): Function<Int, Observable<Optional<ContactModel>>> {
    override fun apply(t: Int): Observable<Optional<ContactModel>> {
        return when (t) {
            // Id 0 means no shop, so this emits an empty Optional without subscribing to
            // shopsRequest.
            0 -> Observable.just(Optional.of<ContactModel>(null))
            else -> {
                shopsRequest.flatMapObservable {
                    // An id missing from the list also gives an Optional holding null, not an
                    // error.
                    Observable.just(Optional(it.find { shop -> shop.id == t }))
                }
            }
        }
    }
}
