/*
 * Adapts four lambdas to RxJava's Observer: each Observer method forwards its argument to the
 * matching property.
 */
package su.priritia.pivnoidvor.network

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The properties are vars, so callbacks can be swapped after construction; any left unset does
 * nothing.
 */
class LambdaObserver<T> @JvmOverloads constructor(
    var onNext: (T) -> Unit = {},
    var onError: (Throwable) -> Unit = {},
    var onComplete: () -> Unit = {},
    var onSubscribe: (Disposable) -> Unit = {}
) : Observer<T> {
    override fun onComplete() = onComplete.invoke()

    override fun onSubscribe(d: Disposable) = onSubscribe.invoke(d)

    override fun onNext(t: T) = onNext.invoke(t)

    override fun onError(e: Throwable) = onError.invoke(e)
}
