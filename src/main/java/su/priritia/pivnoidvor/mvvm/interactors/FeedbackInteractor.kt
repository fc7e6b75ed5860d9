/*
 * Caches the feedback themes after the first successful load and sends feedback bodies to the
 * review API. selectedThemeId is only held here for callers and starts at 0.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.FeedbackThemeModel
import su.priritia.pivnoidvor.network.model.body.FeedbackBody

class FeedbackInteractor {
    private var feedbackThemes: List<FeedbackThemeModel>? = null
    var selectedThemeId: Int = 0

    fun getFeedbackThemes(): Single<List<FeedbackThemeModel>> {
        // The cache is skipped when it is empty as well as when it is null, so an empty answer
        // from the server is requested again on every call.
        return if (feedbackThemes.isNullOrEmpty()) {
            getFeedbackThemesRequest()
        } else {
            Single.just(feedbackThemes!!)
        }
    }

    fun getFeedbackThemesRequest(): Single<List<FeedbackThemeModel>> {
        return Api.getInstance().reviewApi().getFeedbackThemes().doOnSuccess {
            feedbackThemes = it
        }
    }

    fun sendFeedbackRequest(body: FeedbackBody): Completable {
        return Api.getInstance().reviewApi().sendFeedback(body)
    }
}
