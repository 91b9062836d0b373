/*
 * Exercises the coach-ticket booking flow through its screens. Static helpers search tomorrow's
 * trips from the app's launch screen, pick cities and dates, choose a trip and seats, and read row
 * texts. showsAlone() checks that the top booking step covers every step beneath it. The tests
 * chain these helpers with sign-ins on the test server to book a seat and see it taken for another
 * user, to sort trips and cap the seat count, and to cancel a ticket bought straight through the
 * repository. Helpers wait for their screen to show the expected text before returning, so later
 * steps can read views at once.
 */
package com.peltelix.screen.ticket;

import static com.peltelix.host.Touch.next;
import static com.peltelix.host.Touch.row;
import static com.peltelix.host.Touch.tap;
import static com.peltelix.host.Touch.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.server.Accounts;
import com.peltelix.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketTest extends HostedTest {

    /** Picks a city in the city picker, searching for it without diacritics. */
    static void pickCity(Activity ticket, int field, String query, String name) {
        ticket.findViewById(field).performClick();
        // Robolectric records a start-for-result instead of launching it. The test starts the
        // picker itself and later hands the result back.
        ShadowActivity.IntentForResult request = shadowOf(ticket).getNextStartedActivityForResult();
        Activity picker = Host.start(request.intent);
        ((EditText) picker.findViewById(R.id.ticket_choose_search_view)).setText(query);
        // A one-element array lets the lambda store the adapter, because locals captured by a
        // lambda must be effectively final.
        RecyclerView.Adapter<?>[] cities = new RecyclerView.Adapter<?>[1];
        // Waits until the search narrows the list to exactly one city, so tapping the name hits
        // that row.
        assertTrue(Host.await(() -> (cities[0] = ((RecyclerView) picker.findViewById(R.id.ticket_choose_recycler))
                .getAdapter()) != null && cities[0].getItemCount() == 1, 5000));
        tap(picker, name);
        // Delivers the picker's result code and intent to the booking screen, which Robolectric
        // does not do on its own.
        shadowOf(ticket).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.settle(100);
    }

    /** From the program's start, the signed-in user looks for tomorrow's trips Hà Nội → Hải Phòng. */
    static TicketActivity searchTomorrow() {
        Activity home = Host.launch();
        tap(home, "Vé xe");
        TicketActivity ticket = (TicketActivity) next(home);
        pickCity(ticket, R.id.ticket_choose_from, "ha noi", "Hà Nội");
        pickCity(ticket, R.id.ticket_choose_to, "hai phong", "Hải Phòng");
        ticket.findViewById(R.id.ticket_choose_date).performClick();
        // The date field is expected to open a platform DatePickerDialog; any other dialog fails
        // this cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the date over once the main looper runs: the form shows it, then the search.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
        // Accepts any text that ends with a comma, a space and the date, whatever precedes it on
        // the form.
        assertTrue(Host.await(() -> Host.texts(ticket).stream().anyMatch(text -> text.endsWith(", " + date)), 2000));
        ticket.findViewById(R.id.ticket_btn_find).performClick();
        Host.settle(100);
        return ticket;
    }

    /** Chooses the first trip of the list and waits for its seats. */
    static void chooseFirstTrip(TicketActivity ticket) {
        // Selects row 0 and confirms it. The free-seat line only appears once the seat map for
        // that trip has loaded.
        tapRow(ticket.getWindow().getDecorView(), R.id.ticket_choose_trip_recycler, 0);
        ticket.findViewById(R.id.ticket_choose_trip_btn).performClick();
        assertTrue(Host.await(() -> Host.texts(ticket).stream().anyMatch(text -> text.matches("Còn \\d+ chỗ trống")), 5000));
    }

    static void tapSeat(TicketActivity ticket, int coach, int position) {
        tapRow(ticket.getWindow().getDecorView(), coach, position);
    }

    /** The text (by id) of the first trip of the list, once the list shows it. */
    static String firstTrip(TicketActivity ticket, int id) {
        // Row 0 reflects the list's current order, so the sort test reads it after each sort
        // click.
        View trip = row(ticket.getWindow().getDecorView(), R.id.ticket_choose_trip_recycler, 0);
        return ((TextView) trip.findViewById(id)).getText().toString();
    }

    static String seatsChosen(TicketActivity ticket) {
        return ((TextView) ticket.findViewById(R.id.ticket_seat_code_value)).getText().toString();
    }

    /**
     * The step on top of the booking screen shows alone: it is opaque, so nothing of the steps
     * below shows through, and a tap on it where the search form's "from" field lies underneath
     * opens no city picker.
     */
    static void showsAlone(Activity ticket, String step) {
        ViewGroup steps = (ViewGroup) ticket.findViewById(R.id.fragment_container);
        // The steps stack as children of the container, so the last child is the step on top.
        assertTrue(step + " shows the steps below", steps.getChildAt(steps.getChildCount() - 1).isOpaque());
        // Clears earlier starts, so only an activity started by the tap below can be found
        // afterwards.
        shadowOf(ticket).clearNextStartedActivities();
        View from = ticket.findViewById(R.id.ticket_choose_from);
        int[] at = new int[2];
        // Window coordinates match what the decor view receives in dispatchTouchEvent, so the tap
        // lands on the field's centre.
        from.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same time and point form a tap. If it reaches the field
        // underneath, that field's click starts the city picker.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ticket.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + from.getWidth() / 2, at[1] + from.getHeight() / 2, 0));
        }
        Host.settle(100);
        assertNull(step + " lets a tap through", shadowOf(ticket).peekNextStartedActivity());
    }

    @Test
    public void eachStepShowsAloneAndTheBookedSeatIsTakenForOthersAndInTheHistory() {
        Accounts.User buyer = Host.signIn("0917000011", "secret11");
        // The balance is set high enough for the payment below to go through.
        buyer.balance = 1_000_000;
        TicketActivity ticket = searchTomorrow();
        // Reads the first trip's fare, which requires the trips list to be showing a row before
        // the check that follows.
        firstTrip(ticket, R.id.holder_ticket_trip_fare);
        showsAlone(ticket, "trips");
        chooseFirstTrip(ticket);
        // All 9 seats of the trip are free before anyone books.
        assertTrue(Host.texts(ticket).contains("Còn 9 chỗ trống"));
        // Seat A1 sits in the first row's third column of the 9-seat limousine.
        tapSeat(ticket, R.id.ticket_seat_coach_first, 2);
        assertEquals("A1", seatsChosen(ticket));
        showsAlone(ticket, "seats");
        ticket.findViewById(R.id.ticket_seat_continue).performClick();
        Host.settle(100);
        ((EditText) ticket.findViewById(R.id.ticket_customer_name)).setText("Nguyễn Văn An");
        ((EditText) ticket.findViewById(R.id.ticket_customer_email)).setText("an@example.vn");
        ticket.findViewById(R.id.ticket_customer_pickup).performClick();
        Host.settle(100);
        // Row 1 of the pickup dialog is the 06:20 stop that the next line expects.
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_recycler, 1);
        assertTrue(Host.texts(ticket).contains("06:20 - Bến xe Giáp Bát"));
        showsAlone(ticket, "customer");
        ticket.findViewById(R.id.ticket_customer_continue).performClick();
        Host.settle(100);
        // The payment step repeats the chosen destination.
        assertEquals("Hải Phòng", ((TextView) ticket.findViewById(R.id.ticket_payment_to)).getText().toString());
        showsAlone(ticket, "payment");
        ticket.findViewById(R.id.ticket_payment_pay).performClick();
        assertTrue(Host.await(() -> Host.texts(ticket).contains("Đặt chỗ thành công"), 5000));
        // Paying for the seat took 200.000 đ from the 1.000.000 đ set above.
        assertEquals(800_000, buyer.balance);
        // The texts are joined through List.toString, so the pattern searches all of them at once.
        // Group 1 keeps the code, VX followed by digits.
        Matcher code = Pattern.compile("Mã vé (VX\\d+)").matcher(Host.texts(ticket).toString());
        assertTrue(code.find());
        // Closing the success dialog brings the booking screen back.
        Touch.tap(DialogAction.POSITIVE);

        // The booking screen opens again with the ticket among those bought, and in the history.
        Activity again = next(ticket);
        // The reopened screen lists the bought ticket together with its pickup stop.
        assertTrue(Host.await(() -> Host.texts(again).contains("Đón 06:20 - Bến xe Giáp Bát"), 5000));
        tap(again, "Lịch sử đặt vé");
        assertTrue(Host.await(() -> Host.texts(again).contains("Thành công"), 5000));
        assertTrue(Host.texts(again).contains("Mã vé: " + code.group(1)));
        showsAlone(again, "history");

        // For another user, seat A1 of that trip is taken.
        Host.signIn("0917000012", "secret12");
        TicketActivity other = searchTomorrow();
        chooseFirstTrip(other);
        // One fewer free seat for the second user: 9 − 1 = 8.
        assertTrue(Host.texts(other).contains("Còn 8 chỗ trống"));
        tapSeat(other, R.id.ticket_seat_coach_first, 2);
        // Tapping the taken seat leaves the selection empty.
        assertEquals("", seatsChosen(other));
    }

    @Test
    public void tripsSortByDepartureOrLeastFareAndAtMostSixSeatsAreChosen() {
        Host.signIn("0917000013", "secret13");
        TicketActivity ticket = searchTomorrow();
        // Earliest departure first; the same button again turns the order round.
        assertTrue(firstTrip(ticket, R.id.holder_ticket_trip_time).startsWith("06:00"));
        ticket.findViewById(R.id.ticket_choose_trip_sort_departure).performClick();
        // Pressing the departure sort again reverses the order, putting the latest trip, 17:30,
        // first.
        assertTrue(firstTrip(ticket, R.id.holder_ticket_trip_time).startsWith("17:30"));
        // Cheapest fare first, then dearest first, by the discounted fare where a trip has one:
        // 150.000 đ (230.000 đ before the discount), 200.000 đ (220.000 đ).
        View byFare = ticket.findViewById(R.id.ticket_choose_trip_sort_price);
        byFare.performClick();
        assertEquals("Giá từ 150.000 đ", firstTrip(ticket, R.id.holder_ticket_trip_fare));
        byFare.performClick();
        // Dearest first goes by the discounted fare, so 200.000 ranks above 150.000. By the
        // undiscounted fares, 230.000 would have put the other trip first.
        assertEquals("Giá từ 200.000 đ", firstTrip(ticket, R.id.holder_ticket_trip_fare));
        // A third press brings the cheapest trip back to the top before it is chosen.
        byFare.performClick();

        // The cheapest trip is a two-floor sleeper: six seats over both floors at the fare shown,
        // and no seventh.
        chooseFirstTrip(ticket);
        // Four seats go on the first floor, then three on the second. The seventh tap is refused
        // with the toast checked next.
        for (int i = 0; i < 4; i++) tapSeat(ticket, R.id.ticket_seat_coach_first, i);
        for (int i = 0; i < 3; i++) tapSeat(ticket, R.id.ticket_seat_coach_second, i);
        assertEquals("Bạn chỉ được chọn tối đa 6 ghế", ShadowToast.getTextOfLatestToast());
        assertEquals("A01, A02, A03, A04, B01, B02", seatsChosen(ticket));
        // Six seats at 150.000 đ each: 6 × 150.000 = 900.000 đ.
        assertEquals("900.000 đ", ((TextView) ticket.findViewById(R.id.ticket_seat_total_money)).getText().toString());
    }

    @Test
    public void refundAsksTheWalletPasswordAndPaysBackWhatIsLeftAfterTheFee() {
        // This form of signIn also sets the balance to 500.000 đ and the wallet password.
        Accounts.User user = Host.signIn("0917000014", "secret14", 500_000, "246810");
        // A seat on the 08:30 trip of the day after tomorrow (200.000 đ), bought beforehand: more
        // than a day ahead whatever the time, so the refund is priced by one rule to the end.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        HashMap<String, String> order = new HashMap<>();
        // The trip code joins a prefix, the date as yyyyMMdd and the departure time 0830.
        order.put("trip_code", "VX01" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "0830");
        order.put("seats", "A1|1|1|3");
        // The wallet password is sent as its md5 hash, not as typed.
        order.put("password", AppUtils.md5("246810"));
        JSONObject[] bought = new JSONObject[1];
        // Booking through the repository skips the screens, so the ticket exists before the
        // booking screen opens.
        TicketRepository.getInstance(ApplicationController.getInstance()).reserveTicket(order,
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        bought[0] = response;
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
        assertTrue(Host.await(() -> bought[0] != null, 5000));
        // The purchase took 200.000 đ: 500.000 − 200.000 = 300.000.
        assertEquals(300_000, user.balance);

        Activity home = Host.launch();
        tap(home, "Vé xe");
        Activity ticket = next(home);
        tap(ticket, "Hủy vé");
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.dialog_refund_reason)).setText("Đổi lịch");
        ((EditText) confirm.findViewById(R.id.dialog_wallet_password)).setText("111111");
        confirm.findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(Host.await(() -> "Mật khẩu ví không đúng".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A wrong password refunds nothing, so the balance is unchanged.
        assertEquals(300_000, user.balance);

        // The cancel dialog is opened anew for the second attempt.
        tap(ticket, "Hủy vé");
        Dialog again = ShadowDialog.getLatestDialog();
        // Captures the refund figure from the dialog text. Its thousands dots are stripped below,
        // so "1.234" becomes 1234.
        Matcher refund = Pattern.compile("hoàn lại: ([\\d.]+) đ")
                .matcher(((TextView) again.findViewById(R.id.dialog_desc)).getText());
        assertTrue(refund.find());
        ((EditText) again.findViewById(R.id.dialog_refund_reason)).setText("Đổi lịch");
        ((EditText) again.findViewById(R.id.dialog_wallet_password)).setText("246810");
        again.findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(Host.await(() -> "Hủy vé thành công".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The balance rises by exactly the quoted refund.
        assertEquals(300_000 + Long.parseLong(refund.group(1).replace(".", "")), user.balance);
        // Once refunded, the ticket no longer offers cancelling.
        assertFalse(Host.texts(ticket).contains("Hủy vé"));
    }
}
