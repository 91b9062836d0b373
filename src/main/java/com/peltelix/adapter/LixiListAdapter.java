/*
 * Lists LixiTheme entries with one TextView per row and reuses recycled rows. Each label shows the
 * theme name, followed by the theme id when one is present.
 */
package com.peltelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.screen.lixi.LixiTheme;

import java.util.ArrayList;

public class LixiListAdapter extends ArrayAdapter<LixiTheme> {
    private int layoutResId;
    private ArrayList<LixiTheme> items;

    public LixiListAdapter(Context context, int layoutId, ArrayList<LixiTheme> items) {
        super(context, layoutId, items);

        this.items = items;
        this.layoutResId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with no parent, so layout params declared on the layout's root
            // are not applied.
            v = vi.inflate(layoutResId, null);
        }

        LixiTheme p = items.get(position);

        if (p != null) {
            TextView valueView = (TextView) v.findViewById(R.id.value);

            if (valueView != null) {
                // A non-empty id gives "name - id": name "Gold" with id "5" becomes "Gold - 5". A
                // null or empty id shows the name alone.
                if (p.getThemeId() != null && p.getThemeId().length() > 0) {
                    valueView.setText(p.getName() + " - " + p.getThemeId());
                } else {
                    valueView.setText(p.getName());
                }
            }
        }

        return v;
    }
}
