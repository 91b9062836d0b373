package com.peltelix.screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.host.Host;

/** Taps of the lixi, ticket and booking tests on what the user sees. */
public final class Touch {

    private Touch() {
    }

    /** The shown view whose text is the given one, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps what shows the text (waiting up to 5 s for it), as a finger does. */
    public static void tap(Activity activity, String text) {
        assertTrue(text, Host.await(() -> find(activity.getWindow().getDecorView(), text) != null, 5000));
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        Host.settle(200);
    }

    /** Taps the list's row at the position, once the list (found by its id) shows it. */
    public static void tapRow(View root, int list, int position) {
        assertTrue(Host.await(() -> root.findViewById(list) != null
                && ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position) != null, 5000));
        ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle(100);
    }

    /** The text of the view (by id) in the list's row at the position. */
    public static String rowText(Activity activity, int list, int position, int id) {
        View row = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity's fragment of the given class (a page of a pager, say). */
    public static Fragment fragment(Activity activity, Class<?> type) {
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        return null;
    }

    /** The activity that the one given started last, started as Android would; it must exist. */
    public static Activity next(Activity from) {
        Activity next = Host.next(from);
        assertNotNull(next);
        return next;
    }
}
