/*
 * Finds each of OpenAndViewLixi's bound views by id in the source view, checking the type where
 * the field is more specific than View, and assigns them to the activity's fields; unbind nulls
 * them all again. The activity relies on these fields being set before it starts its animations,
 * fonts, listeners and requests in onCreate.
 */
package com.peltelix.screen.lixi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class OpenAndViewLixi_ViewBinding implements Unbinder {
    private OpenAndViewLixi target;

    /**
     * Every lookup is required: a missing id or a view of the wrong type fails here, with the
     * field name in the message, instead of as a null later in the activity.
     */
    public OpenAndViewLixi_ViewBinding(OpenAndViewLixi target, View source) {
        this.target = target;

        // Plain View fields such as the detail panel, divider, footer, cover and cover top use
        // findRequiredView, because the activity only sets their click handling, visibility and
        // animation.
        target.mViewDetail = Utils
                .findRequiredView(source, R.id.lixi_detail_content, "field 'mViewDetail'");
        target.mImgHeaderAvatar = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_header_avatar, "field 'mImgHeaderAvatar'", ImageView.class);
        target.mTvwHeaderName = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_header_name, "field 'mTvwHeaderName'", TextView.class);
        target.mTvwHeaderWish = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_header_wish, "field 'mTvwHeaderWish'", TextView.class);
        target.mTvwHeaderAmount = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_header_amount, "field 'mTvwHeaderAmount'", TextView.class);
        target.mTvwGroupSize = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_group_size, "field 'mTvwGroupSize'", TextView.class);
        target.mTvwRemain = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_remain, "field 'mTvwRemain'", TextView.class);
        target.mViewInfoDivider = Utils
                .findRequiredView(source, R.id.lixi_detail_divider, "field 'mViewInfoDivider'");
        // The recycler must be a RecyclerView, since showReceivers sets its layout manager,
        // decoration, adapter and nested scrolling.
        target.mRecyclerView = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mViewFooter = Utils
                .findRequiredView(source, R.id.lixi_detail_footer, "field 'mViewFooter'");
        target.mViewTheme = Utils
                .findRequiredView(source, R.id.lixi_detail_theme, "field 'mViewTheme'");
        target.mViewThemeTop = Utils
                .findRequiredView(source, R.id.lixi_detail_theme_top, "field 'mViewThemeTop'");
        target.mImgThemeTop = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_theme_top_image, "field 'mImgThemeTop'", ImageView.class);
        target.mImgThemeTopAvatar = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_theme_top_avatar, "field 'mImgThemeTopAvatar'", ImageView.class);
        target.mImgThemeTopName = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_theme_top_name, "field 'mImgThemeTopName'", TextView.class);
        target.mImgThemeMiddle = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_theme_middle, "field 'mImgThemeMiddle'", ImageView.class);
        target.mImgThemeBottom = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_theme_bottom, "field 'mImgThemeBottom'", ImageView.class);
        // The progress bar is only shown and hidden, around the info request in fetchLixiInfo.
        target.mProgress = Utils
                .findRequiredViewAsType(source, R.id.lixi_detail_loading, "field 'mProgress'", ProgressBar.class);
    }

    /**
     * Clears the target first, so a second unbind fails with an exception; afterwards any use of
     * these fields in the activity would meet null.
     */
    public void unbind() {
        OpenAndViewLixi target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mViewDetail = null;
        target.mImgHeaderAvatar = null;
        target.mTvwHeaderName = null;
        target.mTvwHeaderWish = null;
        target.mTvwHeaderAmount = null;
        target.mTvwGroupSize = null;
        target.mTvwRemain = null;
        target.mViewInfoDivider = null;
        target.mRecyclerView = null;
        target.mViewFooter = null;
        target.mViewTheme = null;
        target.mViewThemeTop = null;
        target.mImgThemeTop = null;
        target.mImgThemeTopAvatar = null;
        target.mImgThemeTopName = null;
        target.mImgThemeMiddle = null;
        target.mImgThemeBottom = null;
        target.mProgress = null;
    }
}
