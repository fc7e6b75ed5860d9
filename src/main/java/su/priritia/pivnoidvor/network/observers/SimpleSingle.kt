package su.priritia.pivnoidvor.network.observers

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Hands the result to onSuccess, which does nothing by default (for requests fired only for their
 * side effects). An error is posted as an ErrorEvent, which MainActivity shows.
 */
open class SimpleSingle<T : Any> @JvmOverloads constructor(
    private val onSuccess: (T) -> Unit = {}
) : SingleObserver<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(t: T) = onSuccess.invoke(t)

    override fun onError(e: Throwable) = postError(e)
}
