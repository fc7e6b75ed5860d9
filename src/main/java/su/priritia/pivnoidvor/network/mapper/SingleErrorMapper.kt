/*
 * Maps a failed Single's Throwable into a replacement SingleSource. An HttpException whose error
 * body has a non-zero length becomes Api.ApiErrorException holding that body converted to Message.
 * A zero-length body, or any non-HTTP error, is emitted again unchanged.
 */
package su.priritia.pivnoidvor.network.mapper

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.Message

/**
 * Маппер ошибок от API для Single.
 */
open class SingleErrorMapper<T>(
        private val apiErrorConverter: Converter<ResponseBody, Message>
) : Function<Throwable, SingleSource<T>> {

    override fun apply(t: Throwable): SingleSource<T> = getData(apiErrorConverter, t)

    /**
     * Пока что создадим нового @link{ApiErrorException} внутри, на основе этого и будем заниматься
     * обработкой ошибок.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getData(apiErrorConverter: Converter<ResponseBody, Message>, throwable: Throwable): SingleSource<T> {
        return if (throwable is HttpException) {
            val response: Response<T>? = throwable.response() as Response<T>?
            response?.errorBody()?.let {
                when {
                    // contentLength is -1 when the length is unknown, so such bodies are still
                    // converted; only a declared length of 0 keeps the original exception.
                    it.contentLength() != 0L -> Single
                            .error(Api.ApiErrorException(
                                    apiErrorConverter
                                            .convert(it)))
                    else -> Single
                            .error(throwable)
                }
            } ?: Single.create { emitter ->
                response?.body()?.let {
                    emitter.onSuccess(it)
                } ?: emitter.onError(throwable)
            }
        } else Single.error(throwable)
    }
}
