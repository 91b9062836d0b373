/*
 * Part of the device's stand-in (see Host): the base of the start command and the tests. Runs
 * under Robolectric, the app's host here, with the back end's stand-in started before the app
 * boots so that its requests go there.
 */
package com.peltelix.host;

import com.peltelix.database.PackageDatabaseHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @BeforeClass
    public static void backEnd() {
        Host.server();
    }

    /**
     * Each test is a fresh install with its own files, but the app keeps its one database helper in
     * a static field, which outlives the test and would hand the next test this test's rows: it is
     * dropped, so the next test's app opens its own database.
     */
    @After
    public void dropDatabase() throws Exception {
        Field instance = PackageDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
