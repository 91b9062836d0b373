/*
 * Shows a horizontally paged list of home banners, each page a single image loaded with Picasso
 * that reports a click through the banner callback. For each page, instantiateItem builds a fresh
 * BannerHolder, inflates the image view and binds the banner at that position. It then adds the
 * view to the container and returns that same view as the page key. destroyItem removes that view,
 * and isViewFromObject matches pages by the same object. Because getItemPosition reports
 * POSITION_NONE, a notifyDataSetChanged after setBanners rebuilds every page from the new list.
 */
package com.peltelix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.HomeBanner;
import com.peltelix.holder.ViewHolderBase;
import com.peltelix.listener.BannerCallback;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    private static final String TAG = "o";

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<HomeBanner> banners;
    private BannerCallback clickListener;

    public BannerPagerAdapter(Context context, ArrayList<HomeBanner> banners,
                              BannerCallback callback) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.banners = banners;
        clickListener = callback;
    }

    /**
     * Only swaps the list reference; the caller must then call notifyDataSetChanged so the pager
     * re-reads getCount and rebuilds its pages.
     */
    public void setBanners(ArrayList<HomeBanner> banners)
    {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be attached before any banners
        // arrive.
        if (banners == null)
        {
            return 0;
        }
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so a page and its key are
        // the same object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem");
        // Pages are not recycled: every instantiation creates its own holder, which lives only as
        // long as its view.
        BannerHolder holder = new BannerHolder(context, clickListener);
        holder.inflateView(container, inflater);
        holder.bindData(banners.get(position));

        View view = holder.getItemView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // Forces all pages to be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    private class BannerHolder extends ViewHolderBase {
        private BannerCallback clickListener;
        private ApplicationController controller;
        private ImageView imageView;
        private HomeBanner banner;

        /**
         * The application context must be an ApplicationController, since it is cast to that type
         * here.
         */
        private BannerHolder(Context context, BannerCallback callback) {
            clickListener = callback;
            controller = (ApplicationController) context.getApplicationContext();
        }

        @Override
        public void inflateView(ViewGroup container, LayoutInflater inflater) {
            imageView = (ImageView) inflater.inflate(R.layout.holder_home_banner,
                    container, false);

            imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the banner field when tapped, so the callback receives
                            // whatever bindData stored last.
                            clickListener.onBannerLoaded(banner);
                        }
                    });
                    // Tagging the view with its holder keeps a path from the view back to the
                    // holder.
                    imageView.setTag(this);
                    setItemView(imageView);
        }

        @Override
        public void bindData(Object data) {
            banner = (HomeBanner) data;
            loadImage();
        }

        private void loadImage() {
            Log.d(TAG, "drawHolderDetail: " + banner.getImageUrl());
            // The placeholder colour shows until the image from the banner's URL finishes loading.
            Picasso.get().load(banner.getImageUrl()).placeholder(R.color.colorPrimary).into(imageView);
        }
    }
}
