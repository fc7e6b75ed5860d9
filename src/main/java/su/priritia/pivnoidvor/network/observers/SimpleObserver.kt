package su.priritia.pivnoidvor.network.observers

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Hands every item to onNext. Completion does nothing; an error is posted as an ErrorEvent, as in
 * SimpleSingle.
 */
class SimpleObserver<T : Any>(
    private val onNext: (T) -> Unit
) : Observer<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) = onNext.invoke(t)

    override fun onError(e: Throwable) = postError(e)

    override fun onComplete() {}
}
