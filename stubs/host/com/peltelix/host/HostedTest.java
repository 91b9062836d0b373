/*
 * Part of the device's stand-in (see Host): the base of the start command and the tests. Runs
 * under Robolectric, the app's host here, with the back end's stand-in started before the app
 * boots so that its requests go there.
 */
package com.peltelix.host;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @BeforeClass
    public static void backEnd() {
        Host.server();
    }
}
