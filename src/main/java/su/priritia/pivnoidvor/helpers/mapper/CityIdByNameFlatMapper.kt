/*
 * Resolves a city name to its id by exact match against the list from the cities request.
 */
package su.priritia.pivnoidvor.helpers.mapper

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.network.model.City

class CityIdByNameFlatMapper(val allCities: Single<List<City>>): Function<String, Single<Int>> {
    override fun apply(name: String): Single<Int> {
        // A name with no exact match, including one that differs only in case, yields 0 rather
        // than an error.
        return allCities.flatMap {
            Single.just(
                it.find { city -> city.cityName == name }?.id ?: 0
            )
        }
    }
}
