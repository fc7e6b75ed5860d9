package su.priritia.pivnoidvor.network.observers

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Runs onComplete on completion. An error is posted as an ErrorEvent, as in SimpleSingle.
 */
class SimpleCompletable(
    private val onComplete: () -> Unit
) : CompletableObserver {

    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() = onComplete.invoke()

    override fun onError(e: Throwable) = postError(e)
}
