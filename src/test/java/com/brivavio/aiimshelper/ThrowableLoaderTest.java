/*
 * Checks ThrowableLoader using a loader whose loadData either returns a value or throws one shared
 * exception, counting its calls. start registers a listener, starts the loader, and then polls the
 * main looper until something is delivered. Polling is needed because the load runs on a
 * background thread, and it gives up after 500 rounds of 10 ms, about five seconds.
 */
package com.brivavio.aiimshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.Loader;

import org.robolectric.RuntimeEnvironment;

import com.brivavio.aiimshelper.ui.ThrowableLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThrowableLoaderTest {

    /**
     * A single shared instance, so assertSame can prove that the loader kept the very exception
     * that was thrown.
     */
    private static final Exception FAILURE = new Exception("no data");

    /**
     * Counts loadData calls across starts of the same loader; JUnit makes a new test instance for
     * each test, so the count starts at zero.
     */
    private int loads;

    private ThrowableLoader<String> loader(final boolean fails) {
        return new ThrowableLoader<String>(RuntimeEnvironment.getApplication(), "initial") {
            @Override
            public String loadData() throws Exception {
                loads++;
                if (fails)
                    throw FAILURE;
                return "loaded";
            }
        };
    }

    /** Starts the loader and waits for what it delivers */
    private static List<String> start(ThrowableLoader<String> loader) throws InterruptedException {
        final List<String> delivered = new ArrayList<>();
        Loader.OnLoadCompleteListener<String> listener = (l, data) -> delivered.add(data);
        loader.registerListener(0, listener);
        loader.startLoading();
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistering lets the next start register listener 0 again, since a Loader accepts only
        // one such listener at a time.
        loader.unregisterListener(listener);
        return delivered;
    }

    @Test
    public void deliversLoadedDataAndKeepsItForTheNextStart() throws Exception {
        ThrowableLoader<String> loader = loader(false);
        assertEquals("[loaded]", start(loader).toString());

        // Stopping and restarting must deliver the kept data without loading again, which a count
        // of one load confirms.
        loader.stopLoading();
        assertEquals("[loaded]", start(loader).toString());
        assertEquals(1, loads);
        assertNull(loader.getException());
    }

    @Test
    public void failureHandsBackInitialDataAndKeepsException() throws Exception {
        ThrowableLoader<String> loader = loader(true);
        // When loadData throws, the loader delivers the initial value that was given to its
        // constructor.
        assertEquals("[initial]", start(loader).toString());

        assertSame(FAILURE, loader.getException());
        // clearException returns the kept exception and drops it, so a second call gives null.
        assertSame(FAILURE, loader.clearException());
        assertNull(loader.clearException());
    }
}
