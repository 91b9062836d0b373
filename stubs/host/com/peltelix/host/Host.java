/*
 * Stand-in for the device that hosts the app. Robolectric is the app's host here: this class boots
 * the app as Android would (the Application named in the manifest, then the launcher activity, or
 * SingleFragmentActivity with a fragment's class name as its "fragment" extra), with the back
 * end's stand-in running and peltelix.server pointing the app at it; lets the main looper run
 * while replies arrive; and shows what is on screen (a PNG of the window and its texts).
 * Used by Start (the program's start command) and by the tests.
 */
package com.peltelix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.server.Accounts;
import com.peltelix.server.StandInServer;
import com.peltelix.utils.AppUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public final class Host {

    private static StandInServer server;

    private Host() {
    }

    /** Starts the back end's stand-in once per JVM and points the app at it. Call before the app boots. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("peltelix.server", server.url());
        }
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        ResolveInfo info = context().getPackageManager().resolveActivity(main, 0);
        return start(main.setClassName(context(), info.activityInfo.name));
    }

    /** Opens the fragment by its class name in SingleFragmentActivity, with the given extras. */
    public static Activity open(String fragment, Bundle extras) {
        Intent intent = new Intent().setClassName(context(), "com.peltelix.SingleFragmentActivity");
        if (extras != null) intent.putExtras(extras);
        intent.putExtra("fragment", fragment);
        return start(intent);
    }

    /** Installs the content providers that the manifest declares, as Android does before the app runs. */
    private static void installProviders() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(),
                    PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                ContentProviderClient client =
                        context().getContentResolver().acquireContentProviderClient(provider.authority);
                if (client != null) {
                    client.close();
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.setupContentProvider(type, provider.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the phone in through the app's own sign-in screen, as a user does, registering it on the
     * back end's stand-in first if it is new. Returns the stand-in's account.
     */
    public static Accounts.User signIn(String phone, String password) {
        Accounts.User user = server().accounts.byPhone(phone);
        if (user == null) user = server().accounts.register(phone, "", AppUtils.md5(password));
        Activity login = start(new Intent().setClassName(context(), "com.peltelix.screen.login.LoginActivity"));
        ((EditText) login.findViewById(R.id.number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        if (!await(login::isFinishing, 5000)) throw new IllegalStateException("not signed in: " + texts(login));
        return user;
    }

    /**
     * Signs the phone in (see above) with the given wallet balance and wallet password (null for
     * none) set on the stand-in first, as the app reads them when it signs in.
     */
    public static Accounts.User signIn(String phone, String password, long balance, String walletPassword) {
        Accounts.User user = server().accounts.byPhone(phone);
        if (user == null) user = server().accounts.register(phone, "", AppUtils.md5(password));
        user.balance = balance;
        user.walletPassword = walletPassword == null ? null : AppUtils.md5(walletPassword);
        return signIn(phone, password);
    }

    /**
     * A call to the back end's API ("path?query" under /api/) made by another device, not this
     * app: with the token of the user signed in there, or none. Returns the reply.
     */
    public static JSONObject otherDevice(String pathAndQuery, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server().url() + "/api/" + pathAndQuery).openConnection();
        if (token != null) http.setRequestProperty("apptoken", token);
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The user grants the app these permissions, as in the system's dialog. */
    public static void grant(String... permissions) {
        shadowOf((Application) context()).grantPermissions(permissions);
    }

    /**
     * Creates, starts and resumes the activity that the intent names, then lets it settle (see
     * quiet). Robolectric's Choreographer moves the main looper's clock by a frame each time one is
     * asked for and runs it at once, so the first run of the main looper (when the window shows)
     * plays the screen's animations to their end. On a device they take their time, while the
     * tasks that the screen started in the background end: so the window shows once they are done.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        installProviders();
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> created =
                    Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
            long end = System.currentTimeMillis() + 5000;
            for (int calm = 0; calm < 2 && System.currentTimeMillis() < end; sleep(20)) {
                calm = tasksRunning() ? 0 : calm + 1;
            }
            Activity activity = created.visible().topActivityResumed(true).get();
            quiet(5000);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that this one started last, started as Android would, or null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Lets the main looper and the app's background work run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the app's background work run until all is quiet: the main looper
     * has nothing due, the app's requests to the back end are answered and its background tasks
     * done, twice in a row; for at most the given time. Says whether it got quiet.
     */
    public static boolean quiet(long millis) {
        int[] calm = new int[1];
        return await(() -> (calm[0] = busy() ? 0 : calm[0] + 1) >= 2, millis);
    }

    private static boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle() || tasksRunning()) return true;
        try {
            Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            Set<?> requests = (Set<?>) field.get(ApplicationController.getInstance().getRequestQueue());
            synchronized (requests) {
                return !requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app's background tasks (AsyncTask) are running or waiting to. */
    private static boolean tasksRunning() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
    }

    /** Runs the main looper until the condition holds, for at most the given time; says whether it held. */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() >= end) return false;
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts shown in the activity's window and in the dialogs and pop-ups on top of it, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View window : windows(activity)) collect(window, texts);
        return texts;
    }

    /** The texts shown in the view and the views within it, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * The activity's window and the windows it shows on top of it (dialogs, pop-up menus and
     * lists), topmost last; and the dialog shown last, whatever showed it.
     */
    static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        View own = activity.getWindow().getDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = root.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (root == own || context == activity) windows.add(root);
        }
        if (!windows.contains(own)) windows.add(0, own);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !windows.contains(dialog.getWindow().getDecorView())) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
