/*
 * Shows a list of selectable lixi themes, each row a thumbnail image on a background that marks
 * the checked theme. The adapter gives the click listener to each holder at creation. On each bind
 * it passes the theme to bindData for drawing, then to bindListeners together with its position.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.screen.lixi.LixiCounter;

import java.util.ArrayList;

public class LixiThemeAdapter extends
        RecyclerView.Adapter<ListItemHolder> {
    private ApplicationController controller;

    private ArrayList<LixiCounter> themes;

    private ItemClickListener<LixiCounter> listener;

    public LixiThemeAdapter(ApplicationController context,
                            ArrayList<LixiCounter> themes,
                            ItemClickListener<LixiCounter> clickListener) {
        this.controller = context;
        this.themes = themes;
        listener = clickListener;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter.
     */
    public void setThemes(ArrayList<LixiCounter> themes) {
        this.themes = themes;
    }

    public ListItemHolder createHolder(ViewGroup parent, int viewType) {
        LixiThemeHolder holder = new LixiThemeHolder(LayoutInflater.from(controller)
                .inflate(R.layout.holder_lixi_theme,
                        parent, false), controller);
        // Set once per holder, before any bind.
        holder.setListener(listener);
        return holder;
    }

    public void bindHolder(ListItemHolder holder, int position) {
        LixiCounter theme = themes.get(position);
        holder.bindData(theme);
        // Runs after bindData on every bind, so the holder gets the current position and theme
        // even after recycling.
        holder.bindListeners(position, theme);
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (themes == null) {
            return 0;
        }
        return themes.size();
    }

    private class LixiThemeHolder extends ListItemHolder {
        private ApplicationController controller;
        private ImageView image;
        private LinearLayout background;

        private LixiThemeHolder(View v,
                                ApplicationController context) {
            super(v);
            controller = context;
            image = v.findViewById(R.id.lixi_theme_img);
            background = v.findViewById(R.id.lixi_them_bg);

        }

        @Override
        public void bindData(Object data) {
            LixiCounter theme = (LixiCounter) data;
            // The thumbnail path is built from the theme's count value.
            String url = "https://wallet.example/assets/images/lixi/" + theme.getCount() + "/thumbnail.png";
            Picasso.get().load(url).into(image);
            // Both branches set the background, so a recycled row loses the highlight of its
            // previous theme.
            if(theme.getChecked()) {
                background.setBackgroundResource(R.color.lixi_bg);
            } else {
                background.setBackgroundResource(R.color.white);
            }
        }
    }


}
