// Plain stand-in for Facebook's Audience Network AdChoicesView: the ad-information badge shown
// beside a loaded ad. No ad is ever loaded, so it is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
