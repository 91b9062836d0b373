/*
 * Seeds the device's call and SMS logs, lets the home screen's cost scan run for a chosen package,
 * then checks the month's history: totals by day, the by-contact view and its saved choice, and a
 * contact's own records. The inline prices are each record's cost, and the assertions check how
 * the screen sums them.
 */
package com.peltelix.screen.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.CallLog;
import android.widget.ListView;

import com.peltelix.ApplicationController;
import com.peltelix.HomeCostFragmentTest;
import com.peltelix.R;
import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** A tall screen, so that the list shows its rows under the month's header. */
@Config(qualifiers = "h1400dp")
public class MonthlyHistoryFragmentTest extends HostedTest {

    @Test
    public void theMonthsSpendingByDayAndByContactWithEachContactsRecords() {
        // All four records fall within the last five seconds, so they share the current day and
        // month; their order in time decides the by-contact order checked below.
        long now = System.currentTimeMillis();
        DeviceLog.call("0987654321", CallLog.Calls.OUTGOING_TYPE, 120, now - 5000);   // Viettel: 3180
        DeviceLog.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 60, now - 4000);    // VinaPhone: 1790
        DeviceLog.sms("0987654321", 2, "Chao ban", now - 3000);                       // 200
        DeviceLog.call("0987654321", CallLog.Calls.OUTGOING_TYPE, 30, now - 2000);    // 795
        // choosePackage, shared with the home cost test, brings the home screen to where its scan
        // result can be clicked.
        Activity home = HomeCostFragmentTest.choosePackage();

        // The scan's result opens the month's history.
        home.findViewById(R.id.initial_result).performClick();
        Activity history = Host.next(home);
        // 5.965 đ is the sum 3180 + 1790 + 200 + 795 of the four records.
        assertTrue(Host.await(() -> Host.texts(history).contains("5.965 đ"), 5000));
        List<String> texts = Host.texts(history);
        // The three calls last 120 + 60 + 30 = 210 seconds, shown as 3 minutes.
        assertTrue(texts.toString(), texts.contains("3 cuộc gọi (3 phút)"));
        assertTrue(texts.contains("1 tin nhắn"));
        // Two calls go to the Viettel number and one to VinaPhone; their 150 and 60 seconds show
        // as 2 and 1 minutes.
        assertTrue(texts.contains("Nội/Ngoại mạng: 2/1 cuộc, 2/1 phút"));

        // By contact: the most recently reached first.
        ((android.widget.RadioButton) history.findViewById(R.id.by_contact)).setChecked(true);
        assertTrue(Host.await(() -> Host.texts(history).contains("0912345678"), 5000));
        texts = Host.texts(history);
        // 0987654321 was last reached 2 seconds ago and 0912345678 4 seconds ago, so the first is
        // listed first.
        assertTrue(texts.indexOf("0987654321") < texts.indexOf("0912345678"));
        // The chosen grouping is kept in the app state, not only in the screen.
        assertEquals(SpentHistoryAdapter.groupByContact, ApplicationController.getInstance().getAppState().getHistorySortType());

        // A contact's row opens its records.
        shadowOf((ListView) history.findViewById(R.id.historyList)).performItemClick(2);
        Activity detail = Host.next(history);
        assertTrue(detail instanceof DetailHistoryActivity);
        assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("1 phút"));
        assertTrue(Host.texts(detail).contains("1.790 đ"));
    }
}
