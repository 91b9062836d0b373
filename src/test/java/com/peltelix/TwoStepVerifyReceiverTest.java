/*
 * Drives a two-step sign-in confirmation end to end: this phone signs in and turns verification
 * on, and a second device makes sign-in calls through Host.otherDevice. The push that results is
 * fed to GcmIntentService by hand. The notification it posts carries an action whose intent, when
 * sent, makes the server push a confirmation link to the new device, and that link finishes the
 * second sign-in. Server state is read through SecurityCalls, and each step needs the previous
 * one's temp token, option id or push.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.notify.GcmIntentService;
import com.peltelix.notify.GcmManager;
import com.peltelix.server.SecurityCalls;
import com.peltelix.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class TwoStepVerifyReceiverTest extends HostedTest {

    @Test
    public void aSignInElsewhereIsConfirmedFromThisPhonesNotification() throws Exception {
        String phone = "0910000031";
        Host.signIn(phone, "matkhau1");
        String token = AppPreferences.getUser(Host.context()).getToken();
        // Verification is turned on with this phone's token before the second device signs in; a
        // status of 1 is the success the later steps rely on.
        assertEquals(1, Host.otherDevice("user-security/enable-two-steps-verify?enable=1", token).getInt("status"));

        // A new phone signs in and asks this one (its NOTIFY option) to confirm.
        JSONObject login = Host.otherDevice("user/loginv2?mobile=" + phone + "&password=" + AppUtils.md5("matkhau1")
                + "&reg_id=new-phone", null);
        // The password goes as its MD5 hash from AppUtils.md5; temp_token from this reply is the
        // key that later calls use for the pending sign-in.
        String key = login.getJSONObject("data").getString("temp_token");
        JSONArray options = login.getJSONObject("data").getJSONArray("options");
        assertEquals("NOTIFY", options.getJSONObject(0).getString("type"));
        // The option id tells verify-login-request which confirmation channel to use, here the
        // NOTIFY option at index 0.
        int optionId = options.getJSONObject(0).getInt("id");
        Host.otherDevice("user/verify-login-request?key=" + key + "&id=" + optionId, null);

        // GCM hands the push to this phone; it asks the user, who confirms from the notification.
        SecurityCalls security = SecurityCalls.of(Host.server());
        List<JSONObject> pushes = security.pushesTo(GcmManager.getStoredRegistrationId(Host.context()));
        // The last push sent to this phone's stored registration id is the confirmation request;
        // earlier pushes to the same id are ignored.
        JSONObject ask = pushes.get(pushes.size() - 1);
        Bundle push = new Bundle();
        // Only these four fields are copied into the Bundle that processMessage receives.
        for (String name : new String[] {"type", "link_confirm", "message", "expired_time"}) push.putString(name, ask.getString(name));
        // buildService(...).create() runs the service's onCreate, and processMessage is then
        // called directly instead of through a GCM delivery.
        Robolectric.buildService(GcmIntentService.class).create().get().processMessage(push);
        // settle lets posted work run so the notification exists before it is counted.
        Host.settle(100);
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(ask.getString("message"), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Sending the first action's PendingIntent is the user's confirmation; the server then
        // pushes to the new-phone registration id, which is polled for up to 5000 ms.
        shown.get(0).actions[0].actionIntent.send();
        assertTrue(Host.await(() -> security.pushesTo("new-phone").size() > 0, 5000));

        // The new phone's sign-in completes with the link this phone's confirmation sent it.
        String link = new String(android.util.Base64.decode(security.pushesTo("new-phone").get(0).getString("link_confirm"),
                android.util.Base64.DEFAULT), "UTF-8");
        // The pushed link_confirm is Base64 text; decoded as UTF-8 it is a path the new device
        // calls with the same key appended, and a status of 1 with a non-empty token means the
        // sign-in completed.
        JSONObject signedIn = Host.otherDevice(link + "&key=" + key, null);
        assertEquals(1, signedIn.getInt("status"));
        assertTrue(signedIn.getJSONObject("data").getString("token").length() > 0);
    }
}
