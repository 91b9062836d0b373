package com.peltelix.cpi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;

public class InstallReferrerTest extends HostedTest {

    @Test
    public void theInstallReferrersCodeAndIdAreKept() {
        // The store hands the referrer of the install link on, still encoded (any case of hex).
        Host.context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(Host.context().getPackageName())
                .putExtra("referrer", "utm_source%3dCTV0918%26utm_content%3D4f2a-9c%2B1"));
        Host.settle(100);
        SharedPreferences prefs = Host.context().getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);
        assertEquals("CTV0918", prefs.getString("refcode", null));
        assertEquals("4f2a-9c+1", prefs.getString("uuid", null));
        // The referral service was not reached, so a later send is still allowed.
        assertEquals(0, Host.context().getSharedPreferences("my_prefs_check_send", Context.MODE_PRIVATE).getInt("count", 0));
    }
}
