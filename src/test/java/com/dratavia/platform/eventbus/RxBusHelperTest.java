/*
 * Registers a BaseEvent listener with RxBusHelper.doOnMainThread, posts from a background thread
 * and drains the main looper to see what arrived. The expected list shows that a posted String is
 * skipped by type. It also shows that an exception from onEvent reaches onError with code -8007
 * without ending the subscription, and that nothing is delivered once the CompositeDisposable is
 * cleared.
 */
package com.dratavia.platform.eventbus;

import android.os.Looper;

import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.eventbus.entities.ErrorBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxBusHelperTest {

    @Test
    public void eventsOfTheTypeReachTheListenerOnTheMainThreadEvenAfterAFailure() throws Exception {
        List<String> seen = new ArrayList<>();
        CompositeDisposable disposable = new CompositeDisposable();
        RxBusHelper.doOnMainThread(BaseEvent.class, disposable, new RxBusHelper.OnEventListener<BaseEvent>() {
            @Override
            public void onEvent(BaseEvent event) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                if ("bad".equals(event.getType())) throw new IllegalStateException();
                seen.add(event.getType());
            }

            @Override
            public void onError(ErrorBean errorBean) {
                seen.add("error " + errorBean.getCode());
            }
        });

        // All three posts come from another thread, so the looper check inside onEvent proves the
        // hop to the main thread; join makes sure every post happened before the looper is
        // drained.
        Thread poster = new Thread(() -> {
            RxBusHelper.post("not an event");
            RxBusHelper.post(BaseEvent.withType("bad"));
            RxBusHelper.post(BaseEvent.withType("commonlogout"));
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error -8007", "commonlogout"), seen);

        disposable.clear();
        RxBusHelper.post(BaseEvent.withType("late"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
    }
}
