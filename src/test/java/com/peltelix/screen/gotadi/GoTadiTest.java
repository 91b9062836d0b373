/*
 * Walks a flight booking through the booking WebView and pays for it from the wallet. The test
 * reads the booking site's JSON at the page's address, follows the first offer's book address, and
 * hands the returned link to the WebView client as a page navigating to it would. The app then
 * shows the price and charges the wallet only when the wallet password matches.
 */
package com.peltelix.screen.gotadi;

import static com.peltelix.host.Touch.next;
import static com.peltelix.host.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.server.Accounts;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GoTadiTest extends HostedTest {

    /** What the booking site answers at the address, as the page in the WebView reads it. */
    static JSONObject site(String address) throws Exception {
        // Reads the whole body as UTF-8 JSON; try-with-resources closes the stream even if parsing
        // fails.
        try (InputStream in = new URL(address).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void orderHandedBackByTheBookingPageIsPaidWithTheWalletPassword() throws Exception {
        // Besides the phone and sign-in password, the account starts with 3.000.000 in the wallet
        // and a wallet password of 135790, the one that pays below.
        Accounts.User user = Host.signIn("0917000021", "secret21", 3_000_000, "135790");
        Activity home = Host.launch();
        tap(home, "Vé máy bay");
        Activity gotadi = next(home);
        WebView web = gotadi.findViewById(R.id.web_view);
        // The WebView loads its page asynchronously, so the test waits until an address has been
        // loaded before reading it.
        assertTrue(Host.await(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));

        // The user books the first flight on the site, which hands the order back through its link.
        JSONObject offer = site(shadowOf(web).getLastLoadedUrl()).getJSONArray("offers").getJSONObject(0);
        String link = site(offer.getString("book")).getString("link");
        // A true return means the app handles the order link itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertTrue(Host.await(() -> Host.texts(gotadi).contains("1.890.000 VND"), 5000));

        ((EditText) gotadi.findViewById(R.id.wallet_password)).setText("000000");
        gotadi.findViewById(R.id.gotadi_confirm_pay).performClick();
        assertTrue(Host.await(() -> "Mật khẩu ví không đúng".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The refused payment leaves the balance untouched.
        assertEquals(3_000_000, user.balance);

        ((EditText) gotadi.findViewById(R.id.wallet_password)).setText("135790");
        gotadi.findViewById(R.id.gotadi_confirm_pay).performClick();
        // The null check is needed because the booking-code view may be absent until the paid
        // booking's details are shown; the code must be six characters.
        assertTrue(Host.await(() -> gotadi.findViewById(R.id.gotadi_detail_pnr) != null
                && ((TextView) gotadi.findViewById(R.id.gotadi_detail_pnr)).length() == 6, 5000));
        // 3.000.000 minus the 1.890.000 shown leaves 1.110.000, so the charge is exactly the
        // displayed price.
        assertEquals(1_110_000, user.balance);
    }
}
