/*
 * The program's start on this machine (see README): Robolectric is the app's host. Boots the app
 * through Host as Android would, with the back end's stand-in running, then writes a PNG of the
 * window to target/screen.png and prints the texts on screen.
 *   mvn -q test -Dtest=Start                                   the launcher activity
 *   mvn -q test -Dtest=Start -Dpeltelix.fragment=<class name>  that screen in SingleFragmentActivity
 */
package com.peltelix.host;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends HostedTest {

    @Test
    public void start() {
        String fragment = System.getProperty("peltelix.fragment");
        Activity activity = fragment == null || fragment.isEmpty() ? Host.launch() : Host.open(fragment, null);
        Host.settle(3000);
        File png = new File("target/screen.png");
        Host.screenshot(activity, png);
        System.out.println("== " + activity.getClass().getName() + " (" + png.getAbsolutePath() + ")");
        for (String text : Host.texts(activity)) {
            System.out.println(text);
        }
    }
}
