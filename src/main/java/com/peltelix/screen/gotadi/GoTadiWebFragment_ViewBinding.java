/*
 * Connects GoTadiWebFragment's four view fields to its layout by id when ButterKnife.bind runs,
 * and clears them in unbind. A missing or mistyped view makes the constructor throw, and a second
 * unbind throws because the target is already cleared.
 */
package com.peltelix.screen.gotadi;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class GoTadiWebFragment_ViewBinding implements Unbinder {
    private GoTadiWebFragment target;

    public GoTadiWebFragment_ViewBinding(GoTadiWebFragment target, View source) {
        this.target = target;

        target.mABClose = Utils.findRequiredViewAsType(source, R.id.gotadi_ab_close, "field 'mABClose'", AppCompatImageView.class);
        target.mABTitle = Utils.findRequiredViewAsType(source, R.id.gotadi_ab_title, "field 'mABTitle'", TextView.class);
        target.mProgressWebView = Utils.findRequiredViewAsType(source, R.id.web_view_loading, "field 'mProgressWebView'", ProgressBar.class);
        // The WebView must be bound here before fetchUrl's success callback calls initWebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        GoTadiWebFragment target = this.target;
        // Clears the target first, so only the first unbind nulls the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mABClose = null;
        target.mABTitle = null;
        target.mProgressWebView = null;
        target.mWebView = null;
    }
}
