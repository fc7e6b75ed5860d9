/*
 * Loads the client's orders and document history from Api, reverses each list and keeps the result
 * in LiveData. getOrder serves an order from the held list when it can and otherwise fetches the
 * list first. createOrderRequest starts an order reload after each successful creation. After
 * construction or clear(), orders is null and history is an empty list.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.CreateOrderBody
import su.priritia.pivnoidvor.network.model.DocHistory
import su.priritia.pivnoidvor.network.model.OrderResponse
import su.priritia.pivnoidvor.network.observers.SimpleSingle

class OrderInteractor {
    private val orders = MutableLiveData<List<OrderResponse>?>()

    private val _history = MutableLiveData<List<DocHistory>>()
    private val history: LiveData<List<DocHistory>> = _history

    init {
        clear()
    }

    /**
     * Both clears use setValue, so they must run on the main thread, including the call from the
     * constructor.
     */
    fun clear() {
        clearOrders()
        clearHistory()
    }

    fun clearOrders() {
        orders.value = null
    }

    fun clearHistory() {
        _history.value = emptyList()
    }

    fun getOrdersLiveData(): LiveData<List<OrderResponse>?> {
        return orders
    }

    fun getHistory(): LiveData<List<DocHistory>> {
        return history
    }

    /**
     * The result is reversed before it is stored, so a server list [a, b, c] reaches observers as
     * [c, b, a].
     */
    fun getOrdersRequest(): Single<List<OrderResponse>> {
        return Api.getInstance().Order().getClientsOrders()
            .observeOn(AndroidSchedulers.mainThread())
            .map(Reversed())
            .doOnSuccess { orders.postValue(it) }
    }

    fun getDocHistoryRequest(): Single<List<DocHistory>> {
        return Api.getInstance().Order().getDocHistory()
            .observeOn(AndroidSchedulers.mainThread())
            .map(Reversed())
            .doOnSuccess { _history.postValue(it) }
    }

    /**
     * Looks only in the orders already held. If orderId is absent there, a full reload runs and
     * stores the new list, and an id that is still missing makes the !! throw, failing the Single.
     */
    fun getOrder(orderId: Int): Single<OrderResponse> {
        val order = orders.value?.find { it.id == orderId }
        return if (order != null) {
            Single.just(order)
        } else {
            getOrdersRequest()
                .map { orders -> orders.find { it.id == orderId }!! }
        }
    }

    /**
     * The reload is subscribed inside doOnSuccess rather than chained. The created order is
     * therefore emitted without waiting for the reload, and the reload's outcome goes to
     * SimpleSingle, not to this caller.
     */
    fun createOrderRequest(body: CreateOrderBody, preorder: Boolean = false): Single<OrderResponse> {
        return Api.getInstance().order().createOrder(body, preorder)
            .doOnSuccess { getOrdersRequest().subscribe(SimpleSingle()) }
    }

    /**
     * Used with map to reverse a list of any element type into a new list.
     */
    private class Reversed<T> : Function<List<T>, List<T>> {
        override fun apply(t: List<T>): List<T> {
            return t.reversed()
        }
    }
}
