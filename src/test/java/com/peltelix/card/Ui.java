package com.peltelix.card;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.host.Host;

import java.util.ArrayList;
import java.util.List;

/** What a user does on screen: reads the texts of every window (dialogs and pop-up menus too) and taps one. */
final class Ui {

    private Ui() {
    }

    /** The fragment that SingleFragmentActivity or MainActivity2 hosts. */
    static Fragment hosted(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The texts shown in all windows, topmost last. */
    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) collect(root, texts, null, null);
        return texts;
    }

    /** Whether a shown text contains the part. */
    static boolean shows(String part) {
        for (String text : texts()) {
            if (text.contains(part)) return true;
        }
        return false;
    }

    static boolean await(String part, long millis) {
        return Host.await(() -> shows(part), millis);
    }

    /** Taps the shown text equal to the given one (the topmost window's first), as a finger does. */
    static void tap(String text) {
        List<View> found = new ArrayList<>();
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0 && found.isEmpty(); i--) collect(roots.get(i), new ArrayList<>(), found, text);
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" in " + texts());
        View view = found.get(0);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // A row of a list: the list reports the tap on the row.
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

    private static void collect(View view, List<String> texts, List<View> found, String wanted) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
                if (found != null && text.toString().trim().equals(wanted)) found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts, found, wanted);
        }
    }
}
