package su.priritia.pivnoidvor.network.observers

import android.util.Log

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Hands the result to onSuccess, which does nothing by default (for requests fired only for their
 * side effects). Errors are only logged: callers that show them do so in their own doOnError.
 */
open class SimpleSingle<T : Any> @JvmOverloads constructor(
    private val onSuccess: (T) -> Unit = {}
) : SingleObserver<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(t: T) = onSuccess.invoke(t)

    override fun onError(e: Throwable) {
        Log.w("SimpleSingle", e)
    }
}
