/*
 * Checks the cost optimizer, reached from the home's optimize function after choosePackage chose
 * Tomato. It prices this month's seeded calls and SMS on each package of the carrier and lists the
 * packages cheapest first.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** A tall screen, so that the ranking shows whole. */
@Config(qualifiers = "h1400dp")
public class OptimizeCostFragmentTest extends HostedTest {

    @Test
    public void theMonthsCallsPricedOnEveryPackageOfTheCarrierCheapestFirst() {
        long now = System.currentTimeMillis();
        DeviceLog.call("0987654321", CallLog.Calls.OUTGOING_TYPE, 120, now - 4000);   // Viettel, 2 min
        DeviceLog.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 60, now - 3000);    // VinaPhone, 1 min
        DeviceLog.sms("0987654321", 2, "Chao ban", now - 2000);                       // one Viettel SMS
        Activity home = HomeCostFragmentTest.choosePackage();

        home.findViewById(R.id.function_optimize).performClick();
        Activity optimize = Host.next(home);
        // Pricing runs asynchronously, so the test waits until a package name appears.
        assertTrue(Host.await(() -> Host.texts(optimize).contains("Student"), 5000));
        List<String> texts = Host.texts(optimize);
        // Student: 2 x 1190 + 1390 + 100 = 3870 (HiSchool the same); Economy: 3770 + 300; Tomato,
        // the package in use: 2 x 1590 + 1790 + 200 = 5170.
        assertTrue(texts.toString(), texts.contains("Bạn đang sử dụng gói cước Tomato. Có 3 gói cước rẻ hơn là Student, HiSchool, Economy. Bấm vào tên gói cước để chuyển đổi"));
        // The order of the shown texts follows the list rows: cheaper packages first and the
        // package in use after them.
        assertTrue(texts.indexOf("Student") < texts.indexOf("Economy") && texts.indexOf("Economy") < texts.indexOf("Tomato"));
        // Totals show with a dot as the thousands separator: 4.070 is Economy's 3770 + 300.
        assertTrue(texts.contains("3.870") && texts.contains("4.070") && texts.contains("5.170"));
        assertTrue(((AppCompatActivity) optimize).getSupportActionBar().getTitle().toString().startsWith("Tối ưu cước "));

        // A package opens its detail.
        shadowOf((ListView) optimize.findViewById(R.id.listview)).performItemClick(1);
        // Clicking row 1 starts the detail screen through MainActivity2, with the fragment and
        // package id as extras.
        Intent detail = shadowOf(optimize).getNextStartedActivity();
        assertEquals(PackageDetailFragment.class.getName(), detail.getStringExtra("fragment"));
        assertEquals(4, detail.getIntExtra("packageId", -1));
    }
}
