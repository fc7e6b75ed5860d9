package su.priritia.pivnoidvor.network.mapper

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.HttpException
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.Message

/**
 * Маппер ошибок от API для Completable.
 */
class CompletableErrorMapper(
        private val apiErrorConverter: Converter<ResponseBody, Message>
) : Function<Throwable, CompletableSource> {

    override fun apply(t: Throwable): CompletableSource = getData(apiErrorConverter, t)

    /**
     * Пока что создадим нового @link{ApiErrorException} внутри, на основе этого и будем заниматься
     * обработкой ошибок.
     */
    private fun getData(apiErrorConverter: Converter<ResponseBody, Message>, throwable: Throwable): CompletableSource {
        // Errors other than HttpException are passed on unchanged.
        return if (throwable is HttpException) {
            // An HttpException with no response or no error body is passed on unchanged.
            throwable.response()?.takeIf { it.errorBody() != null }?.let {
                when {
                    // The error body is converted to a Message and wrapped in ApiErrorException.
                    it.errorBody() != null -> Completable
                            .error(Api.ApiErrorException(
                                    apiErrorConverter
                                            .convert(it.errorBody())))
                    else -> Completable
                            .error(throwable)
                }
            } ?: Completable.error(throwable)
        } else Completable.error(throwable)
    }
}
