package su.priritia.pivnoidvor.network.observers

import io.reactivex.rxjava3.functions.Consumer

/**
 * An Rx Consumer that hands each value to consumer (callers pass it to doOnSubscribe).
 */
class LambdaConsumer<T : Any>(
    private val consumer: (T) -> Unit
) : Consumer<T> {

    override fun accept(t: T) = consumer.invoke(t)
}
