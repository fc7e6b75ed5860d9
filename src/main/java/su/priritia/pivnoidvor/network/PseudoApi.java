package su.priritia.pivnoidvor.network;

import io.reactivex.rxjava3.core.Observable;

/**
 * Stands in for a save request that has no endpoint yet: emits true at once.
 */
public final class PseudoApi {

    private PseudoApi() {
    }

    public static Observable<Boolean> request() {
        return Observable.just(true);
    }
}
