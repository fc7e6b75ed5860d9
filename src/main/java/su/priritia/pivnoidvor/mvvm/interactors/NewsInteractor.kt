/*
 * Wraps the news and promo endpoints of Api in Single requests and keeps the last successful lists
 * in LiveData for observers. The list requests switch to the main thread before writing, because
 * LiveData.setValue must run there. The per-item field requests only pass the Api result through
 * and store nothing. clear() resets both holders to null, which observers can read as not loaded.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.network.model.PromosItem

class NewsInteractor {
    private val news = MutableLiveData<List<NewsItem>?>()
    private val promos = MutableLiveData<List<NewsItem>?>()

    init {
        clear()
    }

    fun clear() {
        news.value = null
        promos.value = null
    }

    fun getNewsLiveData(): LiveData<List<NewsItem>?> {
        return news
    }

    fun getPromosLiveData(): LiveData<List<NewsItem>?> {
        return promos
    }

    fun getNewsRequest(): Single<List<NewsItem>> {
        return Api.getInstance().mobile().getNews()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { news.value = it }
    }

    /**
     * An empty promo list leaves the previous value in place, so a cleared holder stays null
     * rather than becoming an empty list.
     */
    fun getPromosRequest(): Single<List<PromosItem>> {
        return Api.getInstance().marketApi().getPromos()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { if (it.isNotEmpty()) promos.value = it }
    }

    fun getNewsItemFieldsRequest(id: Int): Single<List<ContentField>> {
        return Api.getInstance().mobile().getNewsItemFields(id)
    }

    /**
     * Fetches the whole promo list again and picks the item with the matching id; if none matches,
     * the !! throws and the Single ends with an error.
     */
    fun getPromoItemFieldsRequest(id: Int): Single<PromosItem> {
        return Api.getInstance().marketApi().getPromos()
            .map { it.find { promos -> promos.id == id }!! }
    }
}
