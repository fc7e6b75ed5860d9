/*
 * Retrofit POST calls for orders. createOrder builds an order from a CreateOrderBody plus a
 * preOrder flag, other calls list client and subject orders, and getDocHistory fetches document
 * history under Main.
 */
package su.priritia.pivnoidvor.network.service

import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import su.priritia.pivnoidvor.network.model.CreateOrderBody
import su.priritia.pivnoidvor.network.model.DocHistory
import su.priritia.pivnoidvor.network.model.OrderResponse

interface OrderService {

    @POST("Order/CreateOrder")
    fun createOrder(
        @Body body: CreateOrderBody,
        @Query(PREORDER) preOrder: Boolean
    ): Single<OrderResponse>

    @POST("Order/GetClientOrders")
    fun getOrders(): Single<List<OrderResponse>>

    @POST("Order/GetActiveSubjectOrders")
    fun getActiveSubjectOrders(
        @Query(LICENSE) license: String?
    ): Single<Any>

    @POST("Order/CreateSiteOrder")
    fun getOrdersPoints(): Single<List<OrderResponse>>

    @POST("Main/DocHistory")
    fun getDocHistory(): Single<List<DocHistory>>

    companion object {
        const val LICENSE = "License"
        const val PREORDER = "preOrder"
    }
}
