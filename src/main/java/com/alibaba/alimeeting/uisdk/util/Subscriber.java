/*
 * Supplies one observer type for all four RxJava source kinds.
 */
package com.alibaba.alimeeting.uisdk.util;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class Subscriber<T> implements Observer<T>, SingleObserver<T>, MaybeObserver<T>, CompletableObserver {

    /**
     * Returns a new instance on each call.
     */
    public static <T> Subscriber<? super T> create() {
        return new Subscriber<T>();
    }

    Subscriber() {

    }

    //region Observer implements
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged and not rethrown, so a stream that fails ends quietly; every
        // other callback does nothing.
        AMUISDKLogger.e(this, "Subscriber", e, e);
    }

    @Override
    public void onComplete() {
    }
    //endregion
}
