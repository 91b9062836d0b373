/*
 * Part of the device's stand-in (see Host): the user's touch. Finds what the user sees on a
 * screen (the activity's window and the dialogs and pop-ups it shows, the topmost first) and
 * taps it, types into its fields, reads them, and follows the screen that opens next. The waits
 * (5 s at most) let the main looper and the back end's replies run meanwhile.
 */
package com.peltelix.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.R;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class Touch {

    private static final long WAIT = 5000;

    private Touch() {
    }

    /** The shown view under the root whose text is the given one, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view that shows the text on the activity's screen, the topmost window first, once it shows. */
    public static View find(Activity activity, String text) {
        View[] found = new View[1];
        assertTrue("not shown: \"" + text + "\" in " + Host.texts(activity), Host.await(() -> {
            List<View> windows = Host.windows(activity);
            for (int i = windows.size() - 1; i >= 0 && found[0] == null; i--) found[0] = find(windows.get(i), text);
            return found[0] != null;
        }, WAIT));
        return found[0];
    }

    /** Whether a text on the activity's screen holds the part, once it shows. */
    public static boolean shows(Activity activity, String part) {
        return Host.await(() -> Host.texts(activity).stream().anyMatch(text -> text.contains(part)), WAIT);
    }

    /**
     * Taps what shows the text, as a finger does: the tap goes to the view (or the one around it)
     * that takes taps, and a row of a list reports it to its list.
     */
    public static void tap(Activity activity, String text) {
        View view = find(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                Host.settle(100);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        Host.settle(100);
    }

    /** The row of a list (RecyclerView) that shows the text. */
    public static View row(Activity activity, String text) {
        View view = find(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The row at the position of the list (a RecyclerView, by its id under the root), once it shows. */
    public static View row(View root, int list, int position) {
        assertTrue(Host.await(() -> root.findViewById(list) != null
                && ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position) != null, WAIT));
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at the position of the list, once it shows. */
    public static void tapRow(View root, int list, int position) {
        row(root, list, position).performClick();
        Host.settle(100);
    }

    /** Types the text into the field (by id) under the root: the activity's window, a dialog's, a panel. */
    public static void type(View root, int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
    }

    public static void type(Activity activity, int field, String text) {
        type(activity.getWindow().getDecorView(), field, text);
    }

    /** The text of the view (by id) in the activity's window. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The fragment that SingleFragmentActivity or MainActivity2 hosts. */
    public static Fragment hosted(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The activity's fragment of the given class (a page of a pager, say, also one nested in a fragment), or null. */
    public static Fragment fragment(Activity activity, Class<?> type) {
        return fragment(((AppCompatActivity) activity).getSupportFragmentManager(), type);
    }

    private static Fragment fragment(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return fragment;
            Fragment nested = fragment.isAdded() ? fragment(fragment.getChildFragmentManager(), type) : null;
            if (nested != null) return nested;
        }
        return null;
    }

    /** The activity that this one starts (at once or after a reply of the back end), started as Android would. */
    public static Activity next(Activity from) {
        assertTrue("nothing started by " + from, Host.await(() -> shadowOf(from).peekNextStartedActivity() != null, WAIT));
        return Host.next(from);
    }

    /** What the screen handed to another app (the phone's SMS or dialer app, say). */
    public static Intent sent(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing sent", intent);
        return intent;
    }

    /** The material dialog on top, which must be showing. */
    public static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    /** Taps the given button of the material dialog on top. */
    public static void tap(DialogAction action) {
        dialog().getActionButton(action).performClick();
        Host.settle(50);
    }

    /** The app's windows shown over other apps (its pop-ups after a call or a message). */
    public static List<View> overlays() {
        WindowManager windows = (WindowManager) Host.context().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** Runs the main looper with its clock moving by the given time, so that animations and delays end. */
    public static void animate(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.settle(50);
    }
}
