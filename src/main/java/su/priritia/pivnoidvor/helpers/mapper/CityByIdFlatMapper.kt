/*
 * Finds a city by id in the list from the cities request and emits it wrapped in Optional.
 */
package su.priritia.pivnoidvor.helpers.mapper

import android.util.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.network.model.City

class CityByIdFlatMapper(
    val allCities: Single<List<City>>
): Function<Int, Observable<Optional<City>>> {
    override fun apply(t: Int): Observable<Optional<City>> {
        Log.w("TAG", "CityByIdFlatMapper $t")
        return allCities.flatMapObservable {
            // An unknown id still emits one Optional holding null rather than an error; each
            // subscription subscribes to allCities again.
            Observable.just(Optional(it.find { city -> city.id == t }))
        }
    }
}
