package su.priritia.pivnoidvor.network.observers

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

import org.greenrobot.eventbus.EventBus

import su.priritia.pivnoidvor.events.ErrorEvent

/**
 * Hands the result to onSuccess and the error to onError. Without an onError the error is posted
 * as an ErrorEvent, which MainActivity shows as a toast of the throwable's message.
 */
class LambdaSingle<T : Any>(
    private val onSuccess: (T) -> Unit,
    private val onError: (Throwable) -> Unit
) : SingleObserver<T> {

    /**
     * The one-argument form; some callers name its parameter consumer.
     */
    constructor(consumer: (T) -> Unit) : this(consumer, ::postError)

    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(t: T) = onSuccess.invoke(t)

    override fun onError(e: Throwable) = onError.invoke(e)
}

internal fun postError(e: Throwable) {
    EventBus.getDefault().post(ErrorEvent(e))
}
