/*
 * Checks that promotions change call prices once the package screen syncs. economyWithCalls stores
 * Economy as the chosen package, restarts the controller so its prices load, writes one-minute
 * calls at the given hours, and opens the package detail screen into the shared detail field.
 * resync presses the screen's sync menu, waits for "Xong!", and reads each call's stored cost. One
 * test adds a carrier promotion found by search; the other builds the user's own promotion from
 * criteria: call price, hours and a free monthly period.
 */
package com.peltelix.charge.promotion;

import static com.peltelix.host.Touch.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.PackageSelectTest;
import com.peltelix.R;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PromotionTest extends HostedTest {

    /**
     * Set by economyWithCalls, which every test must call before resync or any use of detail.
     */
    private Activity detail;

    /** Viettel's Economy package (1190 đ a minute in network) is SIM 1's, and the calls are in the history. */
    private void economyWithCalls(int... hours) {
        Context context = Host.context();
        // As the package screen leaves the state when Economy is chosen.
        PackageSelectTest.chosen("VIETTEL", 2, "Economy", 1);
        // The app starts again: the chosen package's prices are found from the stored state.
        ApplicationController.getInstance().onCreate();

        HistoryDatabase history = new HistoryDatabase(context);
        history.open();
        for (int i = 0; i < hours.length; i++) {
            // Each call is dated today at the given hour and minute 30, so hour 9 gives 9:30,
            // inside an 8–12 interval, and 20 gives 20:30, outside it.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hours[i]);
            time.set(Calendar.MINUTE, 30);
            CallRecord call = new CallRecord();
            // Ids run 1, 2, … in the order of the hours passed.
            call.setId(i + 1);
            call.setDate(time.getTimeInMillis());
            call.setNumber("0981234567");
            // A 60-second call is exactly one minute, so its cost equals the per-minute price:
            // 1190 on Economy before any promotion.
            call.setDuration(60);
            call.setDirection(1);
            call.setSim(1);
            history.insertCall(call);
        }
        history.close();

        Activity home = Host.launch();
        home.findViewById(R.id.function_info).performClick();
        detail = Host.next(home);
        assertTrue(Host.await(() -> Host.texts(detail).contains("Giá cước Gói Economy"), 3000));
    }

    /** Menu "sync" on the package screen, then the calls' costs as priced. */
    private List<Float> resync() {
        shadowOf(detail).clickMenuItem(R.id.action_sync);
        assertTrue(Host.await(() -> Host.texts(detail).contains("Xong!"), 5000));
        HistoryDatabase history = new HistoryDatabase(Host.context());
        history.open();
        List<Float> costs = new ArrayList<>();
        // Costs are returned in the database's order; the tests take index 0 as the first call
        // inserted and index 1 as the second.
        for (CallRecord call : history.getCallRecords(0, 0)) costs.add(call.getCost());
        history.close();
        return costs;
    }

    @Test
    public void carriersPromotionAddedChangesTheCostOfAMatchingCall() {
        economyWithCalls(10);
        // One call at 10:30 costs Economy's full 1190 before any promotion.
        assertEquals(1190f, resync().get(0), 0.01);

        // Search the carrier's promotions, pick "Gọi nội mạng giảm 50%" and confirm.
        detail.findViewById(R.id.search).performClick();
        Activity list = Host.next(detail);
        ListView rows = list.findViewById(R.id.listView);
        // The promotion list loads from the server, so the test waits until it has more than one
        // entry.
        assertTrue(Host.await(() -> rows.getAdapter().getCount() > 1, 5000));
        // The adapter's positions count header rows, so the search starts just past them. The loop
        // relies on the wanted promotion being present.
        int row = rows.getHeaderViewsCount();
        while (!((Promotion) rows.getAdapter().getItem(row)).getName().equals("Gọi nội mạng giảm 50%")) row++;
        // A click on the row's view opens the confirmation that the positive tap accepts, and the
        // list screen then finishes.
        rows.getAdapter().getView(row, null, rows).performClick();
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(list.isFinishing());

        // Saved for SIM 1, and the call is priced at half.
        assertEquals("Gọi nội mạng giảm 50%", AppPreferences.getPromotions(Host.context()).get(0).getName());
        // Half of 1190 is 595, the price of the same one-minute call after the resync.
        assertEquals(595f, resync().get(0), 0.01);
    }

    /** The floating button, then the criterion of that position in the list it opens. */
    private static void addCriterion(Activity settings, int position) {
        settings.findViewById(R.id.add_criteria).performClick();
        // The dialog's list is never laid out on its own. It is measured 480 px wide and up to
        // 1200 px high, then laid out, so the view holder at the position exists to click.
        RecyclerView items = Touch.dialog().getRecyclerView();
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, items.getMeasuredHeight());
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void ownPromotionWithItsCriteriaPricesTheCallsItCovers() {
        economyWithCalls(9, 20);

        // A named promotion of the user's own.
        View footer = (View) detail.findViewById(R.id.add_promotion).getParent();
        type(footer, R.id.name, "Giờ vàng");
        footer.findViewById(R.id.add_promotion).performClick();
        Activity settings = Host.next(detail);
        settings.findViewById(R.id.save).performClick();
        // Saving a promotion with no criteria is refused with a toast.
        assertEquals("Bạn chưa thêm đủ điều kiện khuyến mại", ShadowToast.getTextOfLatestToast());

        // In-network calls at 500 đ a minute, from 8h to 12h.
        addCriterion(settings, 0);
        View call = settings.findViewById(R.id.free_call_layout);
        ((RadioButton) call.findViewById(R.id.discount_exact_price)).setChecked(true);
        type(call, R.id.discount_price, "500");
        // add_criteria is pressed again after each criterion is filled in, before the next one is
        // picked.
        settings.findViewById(R.id.add_criteria).performClick();
        // Position 5 opens the hours criterion.
        addCriterion(settings, 5);
        View hours = settings.findViewById(R.id.time_layout);
        type(hours, R.id.start_free, "12");
        type(hours, R.id.end_free, "8");
        hours.findViewById(R.id.add_interval).performClick();
        // An interval from 12 to 8 is refused, with the error on the end field: the end hour must
        // exceed the start.
        assertEquals("Y phải lớn hơn X", ((TextInputLayout) hours.findViewById(R.id.end_free_title)).getError().toString());
        type(hours, R.id.start_free, "8");
        type(hours, R.id.end_free, "12");
        // With 8 to 12 the interval is accepted.
        hours.findViewById(R.id.add_interval).performClick();
        settings.findViewById(R.id.add_criteria).performClick();
        settings.findViewById(R.id.save).performClick();
        // The price and period are still missing, so saving is refused again.
        assertEquals("Bạn chưa nhập Giá tiền & Thời hạn sử dụng", ShadowToast.getTextOfLatestToast());

        // Free, for a month.
        addCriterion(settings, 6);
        View period = settings.findViewById(R.id.period_layout);
        type(period, R.id.price, "0");
        ((RadioButton) period.findViewById(R.id.month)).setChecked(true);
        settings.findViewById(R.id.add_criteria).performClick();
        settings.findViewById(R.id.save).performClick();
        // With call price, hours and period all set, saving closes the settings screen.
        assertTrue(settings.isFinishing());

        // The 9h call is in the hours, the 20h one is not.
        List<Float> costs = resync();
        // The 9:30 call lies inside 8–12 and costs 500 for its one minute; the 20:30 call is
        // outside and keeps Economy's 1190.
        assertEquals(500f, costs.get(0), 0.01);
        assertEquals(1190f, costs.get(1), 0.01);
    }
}
