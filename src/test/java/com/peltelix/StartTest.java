package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;

public class StartTest extends HostedTest {

    private static Fragment hosted(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launcherShowsHomeWithTheBackEndsPromotions() {
        Activity activity = Host.launch();
        assertTrue(activity instanceof MainActivity2);
        assertTrue(hosted(activity) instanceof HomeCostFragment);
        assertTrue(Host.await(() -> Host.texts(activity).contains("Tặng 50% thẻ nạp"), 5000));
        // No package chosen yet: the home screen asks for one.
        assertTrue(Host.texts(activity).contains("CÀI ĐẶT NGAY"));
    }

    @Test
    public void singleFragmentActivityHostsTheNamedFragmentWithItsExtras() {
        Bundle extras = new Bundle();
        extras.putString("title", "Cài đặt");
        extras.putString("network", "VIETTEL");
        Activity activity = Host.open(SettingsFragment.class.getName(), extras);
        Fragment fragment = hosted(activity);
        assertTrue(fragment instanceof SettingsFragment);
        assertEquals("VIETTEL", fragment.getArguments().getString("network"));
        assertNull(fragment.getArguments().getString("fragment"));
        assertEquals("Cài đặt", ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());

        // A class that is no Fragment is not hosted.
        assertTrue(Host.open(User.class.getName(), null).isFinishing());
    }
}
