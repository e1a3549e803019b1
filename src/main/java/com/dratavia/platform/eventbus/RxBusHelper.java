/*
 * One static serialized PublishSubject carries every event. post pushes into it, and
 * doOnMainThread filters by class, moves delivery to the main thread and ties the subscription to
 * the caller's CompositeDisposable. A PublishSubject keeps nothing, so an event posted before a
 * listener subscribes never reaches it.
 */
package com.dratavia.platform.eventbus;

import android.util.Log;

import com.dratavia.platform.eventbus.entities.ErrorBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: post from any thread, receive on the main thread by event type.
 */
public class RxBusHelper {
    /**
     * toSerialized lets post be called from several threads at once without breaking the subject's
     * serial-emission rule.
     */
    private static final Subject<Object> BUS = PublishSubject.create().toSerialized();

    public static void post(Object event) {
        BUS.onNext(event);
    }

    /**
     * Delivers every posted event of the given type to the listener on the main thread until the
     * composite is cleared. A listener that throws gets onError and keeps its subscription.
     */
    public static <T> void doOnMainThread(Class<T> type, CompositeDisposable disposable, final OnEventListener<T> listener) {
        // ofType matches by instance check, so subscribing to a supertype also receives events of
        // its subclasses.
        disposable.add(BUS.ofType(type).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            try {
                listener.onEvent(t);
            } catch (Exception e) {
                Log.e("RxBusHelper", "event handler failed", e);
                listener.onError(new ErrorBean(ErrorCode.ERROR_CODE_RXBUS, ErrorCode.ERROR_DESC_RXBUS));
            }
        }));
    }

    public interface OnEventListener<T> {
        void onEvent(T t);

        void onError(ErrorBean errorBean);
    }
}
