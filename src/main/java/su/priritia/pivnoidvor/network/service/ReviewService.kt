/*
 * Retrofit POST calls that list feedback themes and send a FeedbackBody. The send returns a
 * Completable, so only success or error reaches the caller.
 */
package su.priritia.pivnoidvor.network.service

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST
import su.priritia.pivnoidvor.network.model.FeedbackThemeModel
import su.priritia.pivnoidvor.network.model.body.FeedbackBody

interface ReviewService {

    @POST("Reviews/ClientFeedbackThemes")
    fun getClientFeedbackThemes(): Single<List<FeedbackThemeModel>>

    @POST("Reviews/ClientFeedback")
    fun sendFeedback(@Body feedbackBody: FeedbackBody): Completable
}
