/*
 * Replaces a city id of 0 with the id of the profile's city, resolved through the injected
 * name-to-id function; any other id passes through unchanged.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.network.model.ProfileInfo

class DefaultCityFlatMapper(
    val profileInfoRequest: Single<ProfileInfo>,
    val cityNameToIdFlatMapper: Function<String, Single<Int>>
): Function<Int, Observable<Int>> {
    override fun apply(t: Int): Observable<Int> {
        return when (t) {
            0 -> {
                // The profile's cityGeo is turned into an id; if that name is unknown, the name
                // mapper decides the result, for example 0 from CityIdByNameFlatMapper.
                profileInfoRequest.flatMap {
                    cityNameToIdFlatMapper.apply(it.cityGeo)
                }.toObservable()
            }
            else -> {
                // Any nonzero id, negative ones included, is emitted as is, with no request made.
                Observable.just(t)
            }
        }
    }
}
