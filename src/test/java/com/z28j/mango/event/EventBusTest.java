/*
 * Checks delivery rules of the shared EventBus singleton. Each test subscribes Recorder instances
 * under its own event name, fires events with dispatch (with a value) or publish (without one),
 * and then reads the "name=value" strings each recorder collected. The tests cover which listeners
 * receive an event, listeners that are disabled, listeners that throw, and listeners that
 * subscribe others while an event is being delivered.
 */
package com.z28j.mango.event;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    /**
     * Keeps every delivery in arrival order as a "name=value" string, so a single list comparison
     * checks both the content and the order.
     */
    private static class Recorder extends EventListener {
        final List<String> got = new ArrayList<>();

        @Override
        public void onEvent(String name, Object value) {
            got.add(name + "=" + value);
        }
    }

    @Test
    public void eventReachesOnlyTheSubscribersOfItsName() {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        Recorder other = new Recorder();
        // Each test uses its own event name, so only the listeners subscribed here receive what
        // this test fires.
        EventBus.getInstance().subscribe("EVENT_TEST_DELIVERY", a);
        EventBus.getInstance().subscribe("EVENT_TEST_DELIVERY", b);
        EventBus.getInstance().subscribe("EVENT_TEST_OTHER", other);

        EventBus.getInstance().dispatch("EVENT_TEST_DELIVERY", 7);
        // publish sends no value, and the recorder sees it as null, which gives
        // "EVENT_TEST_DELIVERY=null" after the "=7" from dispatch.
        EventBus.getInstance().publish("EVENT_TEST_DELIVERY");

        assertEquals(List.of("EVENT_TEST_DELIVERY=7", "EVENT_TEST_DELIVERY=null"), a.got);
        assertEquals(a.got, b.got);
        assertEquals(List.of(), other.got);
    }

    @Test
    public void disabledListenerGetsNoMoreEvents() {
        Recorder a = new Recorder();
        EventBus.getInstance().subscribe("EVENT_TEST_DISABLE", a);
        EventBus.getInstance().publish("EVENT_TEST_DISABLE");

        // After disable(), the second publish must not reach the recorder, so its list stays at
        // the single entry from the first publish.
        a.disable();
        EventBus.getInstance().publish("EVENT_TEST_DISABLE");

        assertEquals(1, a.got.size());
    }

    @Test
    public void aThrowingListenerDoesNotStopTheOthers() {
        EventListener thrower = new EventListener() {
            @Override
            public void onEvent(String name, Object value) {
                throw new IllegalStateException("boom");
            }
        };
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        EventBus.getInstance().subscribe("EVENT_TEST_THROW", a);
        // The thrower sits between a and b. b still getting its one entry, with no exception
        // reaching the test, shows that delivery carries on past a listener that fails.
        EventBus.getInstance().subscribe("EVENT_TEST_THROW", thrower);
        EventBus.getInstance().subscribe("EVENT_TEST_THROW", b);

        EventBus.getInstance().dispatch("EVENT_TEST_THROW", "x");

        assertEquals(1, a.got.size());
        assertEquals(1, b.got.size());
    }

    @Test
    public void listenersSubscribingDuringDeliveryDoNotStopTheOthers() {
        final List<Recorder> late = new ArrayList<>();
        List<Recorder> subscribers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each original listener subscribes a fresh Recorder under the same name while the
            // event is being delivered. The test requires that all three originals still get
            // exactly one call, with no error and no repeat delivery caused by the list growing
            // mid-delivery.
            Recorder r = new Recorder() {
                @Override
                public void onEvent(String name, Object value) {
                    super.onEvent(name, value);
                    Recorder added = new Recorder();
                    late.add(added);
                    EventBus.getInstance().subscribe(name, added);
                }
            };
            subscribers.add(r);
            EventBus.getInstance().subscribe("EVENT_TEST_NESTED", r);
        }

        EventBus.getInstance().publish("EVENT_TEST_NESTED");

        for (Recorder r : subscribers) {
            assertEquals(1, r.got.size());
        }
    }
}
