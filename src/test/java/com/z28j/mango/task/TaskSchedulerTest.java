/*
 * Checks TaskScheduler's threading and cancellation. submit runs compute on a worker thread and
 * delivers onResult on the main looper's thread, which the test reaches by idling the Robolectric
 * main looper. executeWithToken ties tasks to a CancelToken, and cancelling the token must stop
 * the results of tasks still computing from being delivered.
 */
package com.z28j.mango.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskSchedulerTest {

    @Test
    public void workRunsInTheBackgroundAndTheResultOnTheMainThread() throws Exception {
        // AtomicReferences hold values written on the worker thread and read on the test thread.
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<Thread> receiver = new AtomicReference<>();
        final AtomicReference<String> result = new AtomicReference<>();

        TaskScheduler.submit(new Task<String>() {
            @Override
            public String compute() {
                worker.set(Thread.currentThread());
                return "done";
            }

            @Override
            public void onResult(String value) {
                receiver.set(Thread.currentThread());
                result.set(value);
            }
        });
        // Polls up to 500 times at 10 ms intervals (about 5 s). It idles the main looper each time
        // so that the posted onResult can run.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("done", result.get());
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertSame(Looper.getMainLooper().getThread(), receiver.get());
    }

    @Test
    public void cancellingAPageTokenDropsEveryPendingResult() throws Exception {
        CancelToken page = new CancelToken();
        // started confirms both computes are running, gate holds them until the token has been
        // cancelled, and computed confirms both have returned "late".
        final CountDownLatch started = new CountDownLatch(2);
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch computed = new CountDownLatch(2);
        final List<Object> delivered = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 2; i++) {
            TaskScheduler.executeWithToken(page, new Task<Object>() {
                @Override
                public Object compute() {
                    started.countDown();
                    try {
                        gate.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return null;
                    }
                    computed.countDown();
                    return "late";
                }

                @Override
                public void onResult(Object value) {
                    delivered.add(value);
                }
            });
        }

        assertTrue(started.await(5, TimeUnit.SECONDS));
        // The cancel happens while both tasks are blocked inside compute, so both results are
        // produced only after the token is cancelled.
        page.cancel();
        gate.countDown();
        assertTrue(computed.await(5, TimeUnit.SECONDS));
        // The pause gives any posting of results time to happen before the looper is idled, so an
        // empty delivered list means the results were dropped and not merely late.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), delivered);
    }
}
