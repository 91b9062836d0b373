// Plain stand-in for the unserved referral SDK: told whether a referral was reported.
package com.referral.sdk;

public interface ReferralCallback {
    void onSuccess();

    void onFailure();
}
