package com.peltelix.screen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.host.Host;

import org.robolectric.shadows.ShadowDialog;

/** Taps on what a user sees: the view that shows a text, in the window or in the dialog on top. */
public final class Taps {

    private Taps() {
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text in the dialog on top, else in the activity's window, once it shows (5 s at most). */
    public static View await(Activity activity, String text) {
        View[] found = new View[1];
        assertTrue("not shown: " + text + " in " + Host.texts(activity), Host.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) found[0] = find(dialog.getWindow().getDecorView(), text);
            if (found[0] == null) found[0] = find(activity.getWindow().getDecorView(), text);
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    /** Whether a text on screen (window and dialog on top) holds the part, waiting up to 5 s for it. */
    public static boolean shows(Activity activity, String part) {
        return Host.await(() -> Host.texts(activity).stream().anyMatch(text -> text.contains(part)), 5000);
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    public static View row(Activity activity, String text) {
        View view = await(activity, text);
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the row, button or tab that shows the text, as a finger does. */
    public static void tap(Activity activity, String text) {
        View view = await(activity, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        Host.settle(100);
    }
}
