// Plain stand-in for Facebook's Audience Network (ads are a service not rebuilt here): an ad.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
