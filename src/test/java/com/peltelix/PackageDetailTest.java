/*
 * Tests the package detail screen. It covers showing and editing the chosen package's prices, the
 * user's own promotions, changing to another package by SMS, and the view of a second SIM's
 * package. Each test stores a choice with PackageSelectTest.chosen first. The screen is then
 * opened from the home's info function or directly with a packageId extra. forResult drives
 * screens that the detail starts for a result and hands their result back, since Robolectric does
 * not deliver results between activities by itself.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.charge.promotion.Promotion;
import com.peltelix.database.PackageInfo2;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.Consumer;

public class PackageDetailTest extends HostedTest {

    /**
     * Waits for the title naming Tomato, so callers must have chosen Tomato first.
     */
    private static Activity openFromHome() {
        Activity home = Host.launch();
        home.findViewById(R.id.function_info).performClick();
        Activity detail = Host.next(home);
        assertTrue(Host.await(() -> Host.texts(detail).contains("Giá cước Gói Tomato"), 3000));
        return detail;
    }

    @Test
    public void showsAndEditsTheChosenTariffsPrices() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Activity detail = openFromHome();
        EditText intraCall = detail.findViewById(R.id.intra_call_cost);
        assertEquals("1590", intraCall.getText().toString());
        assertTrue(Host.texts(detail).contains("Bạn đang dùng Gói cước"));

        // Editing must be unlocked with edit_package before the price field takes a new value.
        detail.findViewById(R.id.edit_package).performClick();
        intraCall.setText("1200");
        detail.findViewById(R.id.ripple_view_save).performClick();
        // Saving asks for confirmation; the stored package changes only after the positive button.
        Touch.tap(DialogAction.POSITIVE);

        PackageInfo2 saved = AppPreferences.getNetworkPackage(Host.context());
        assertEquals(1200f, saved.getIntraCostPerMinute(), 0f);
        // An edited package is stored under its name with the edited suffix and marked custom in
        // the app state.
        assertEquals("Tomato (chỉnh sửa)", saved.getName());
        assertTrue(AppPreferences.getAppState(Host.context()).isPackageCustom());
        // Lets the save's animations and closing run before the app is launched again.
        Touch.animate(2500);

        Activity home = Host.launch();
        home.findViewById(R.id.function_info).performClick();
        Activity again = Host.next(home);
        assertTrue(Host.await(() -> Host.texts(again).contains("Giá cước Gói Tomato (chỉnh sửa)"), 3000));
        assertEquals("1200", ((EditText) again.findViewById(R.id.intra_call_cost)).getText().toString());
    }

    /** The screen that the view opens for a result, then its result handed back, as Android does. */
    private static void forResult(Activity detail, View view, Consumer<Activity> use) {
        view.performClick();
        // The click must have started an activity for a result; its request intent is used both to
        // start the screen and to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        Activity opened = Host.start(request.intent);
        use.accept(opened);
        // The code and data that the opened screen set as its result are passed back to the
        // detail.
        shadowOf(detail).receiveResult(request.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        // Lets the detail act on the result before the caller looks at it.
        Host.settle(50);
    }

    @Test
    public void ownPromotionsAreEditedAndDeletedFromTheirRows() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Activity detail = openFromHome();
        // Two of the carrier's promotions, added from the search.
        for (String name : new String[]{"10 phút gọi nội mạng miễn phí mỗi ngày", "Gọi nội mạng giảm 50%"}) {
            // Each promotion is picked by name in the search list and confirmed; its result adds
            // it as a row of the detail.
            forResult(detail, detail.findViewById(R.id.search), list -> {
                Touch.tap(list, name);
                Touch.tap(DialogAction.POSITIVE);
            });
        }
        // Scrolled to the rows: the header with the prices has left the list.
        ListView list = detail.findViewById(R.id.listview);
        // Scrolls past the header views, so child 0 is the first promotion row.
        list.setSelection(list.getHeaderViewsCount());
        Touch.animate(100);
        // Checks that the scroll took effect; otherwise getChildAt below would return header
        // views.
        assertEquals(list.getHeaderViewsCount(), list.getFirstVisiblePosition());

        // The first one's price changed from 2.000đ to 3.000đ, then the second one deleted.
        forResult(detail, list.getChildAt(0).findViewById(R.id.period_change), settings -> {
            Touch.type(settings, R.id.price, "3000");
            // add_criteria applies the typed price to the period before save stores it.
            settings.findViewById(R.id.add_criteria).performClick();
            settings.findViewById(R.id.save).performClick();
        });
        // After the edit, child 1 is still the second promotion's row.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        Touch.tap(DialogAction.POSITIVE);
        List<Promotion> saved = AppPreferences.getPromotions(Host.context());
        assertEquals(1, saved.size());
        assertEquals("10 phút gọi nội mạng miễn phí mỗi ngày", saved.get(0).getName());
        assertEquals(3000, saved.get(0).getPeriodCriteria().getPrice());
    }

    @Test
    public void anotherTariffIsChangedToBySmsToTheCarrier() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Bundle extras = new Bundle();
        // Package 2 is Economy, as the title checked below shows.
        extras.putInt("packageId", 2);
        Activity detail = Host.open(PackageDetailFragment.class.getName(), extras);
        assertTrue(Host.await(() -> Host.texts(detail).contains("Giá cước Gói Economy"), 3000));
        assertTrue(Host.texts(detail).contains("Gói cước"));
        detail.findViewById(R.id.action).performClick();
        Touch.tap(DialogAction.POSITIVE);
        Intent sms = Touch.sent(detail);
        // The change is an SMS to the carrier's number, with the package name as the body.
        assertEquals("sms:195", sms.getDataString());
        assertEquals("Economy", sms.getStringExtra("sms_body"));
    }

    @Test
    public void secondSimsOwnTariffIsItsCurrentOne() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        AppState state = ApplicationController.getInstance().getAppState();
        state.setDualSim(true);
        state.setNetwork2("MOBI");
        state.setPackageId2(11);
        // The second SIM's carrier and package are saved before the screen opens.
        AppPreferences.saveAppState(Host.context(), state);
        Promotion own = new Promotion();
        own.setName("KM SIM 2");
        // The promotion is added to the in-memory state after it was saved.
        state.getPromotions2().add(own);
        Bundle extras = new Bundle();
        extras.putInt("packageId", 11);
        // is_Sim1 false makes the screen show the second SIM's package and promotions.
        extras.putBoolean("is_Sim1", false);
        Activity detail = Host.open(PackageDetailFragment.class.getName(), extras);
        assertTrue(Host.await(() -> Host.texts(detail).contains("Giá cước Gói MobiCard"), 3000));
        assertTrue(Host.texts(detail).contains("SIM 2 của bạn đang dùng Gói cước"));
        // The button that changes package by SMS is hidden for the second SIM.
        assertEquals(View.GONE, detail.findViewById(R.id.action).getVisibility());
        // SIM 2's own promotions are listed, and a new one is made for SIM 2.
        ListView list = detail.findViewById(R.id.listview);
        assertEquals("KM SIM 2", ((Promotion) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
        // The add field and button sit in a list footer, reached through the button's parent.
        View footer = (View) detail.findViewById(R.id.add_promotion).getParent();
        ((EditText) footer.findViewById(R.id.name)).setText("KM mới");
        footer.findViewById(R.id.add_promotion).performClick();
        // The screen started for the new promotion carries sim 2.
        assertEquals(2, Touch.sent(detail).getIntExtra("sim", 0));
    }
}
