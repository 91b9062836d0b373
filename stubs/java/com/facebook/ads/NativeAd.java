// Plain stand-in for Facebook's Audience Network NativeAd (ads are a service not rebuilt here):
// loading never gets an ad; it reports an error to the listener on the main thread, as a failed
// network load would. The ad's texts and images are therefore all empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

    /** An image of an ad. */
    public static class Image {
    }

    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onError(NativeAd.this, new AdError("No ad for placement " + placementId));
                }
            }
        });
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
