/*
 * Implements every Observer callback as a no-op, so an onError that is not overridden drops the
 * error and onSubscribe keeps no Disposable.
 */
package com.dratavia.commonlib.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose callbacks all default to doing nothing; subclasses override what they need.
 */
public class GTSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
