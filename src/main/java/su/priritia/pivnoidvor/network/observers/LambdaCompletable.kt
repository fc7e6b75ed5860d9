package su.priritia.pivnoidvor.network.observers

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Runs onComplete on completion and onError on error. Without an onError the error is posted as
 * an ErrorEvent, as in LambdaSingle.
 */
class LambdaCompletable(
    private val onComplete: () -> Unit,
    private val onError: (Throwable) -> Unit = ::postError
) : CompletableObserver {

    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() = onComplete.invoke()

    override fun onError(e: Throwable) = onError.invoke(e)
}
