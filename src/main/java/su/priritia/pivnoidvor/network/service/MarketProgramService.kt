/*
 * One Retrofit POST call that fetches active market program content as a PromosItem list.
 */
package su.priritia.pivnoidvor.network.service

import io.reactivex.rxjava3.core.Single
import retrofit2.http.POST
import su.priritia.pivnoidvor.network.model.PromosItem

interface MarketProgramService {

    @POST("MarketProgram/GetActiveMarketProgramsMobileContent")
    fun getPromos(): Single<List<PromosItem>>
}
