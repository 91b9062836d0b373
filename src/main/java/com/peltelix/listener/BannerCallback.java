/*
 * Callback that receives a HomeBanner once it has loaded.
 */
package com.peltelix.listener;

import com.peltelix.database.model.HomeBanner;

public interface BannerCallback {
    void onBannerLoaded(HomeBanner banner);
}
