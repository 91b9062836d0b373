/*
 * Exercises bill payment against the test server's accounts. signIn creates a user with a wallet
 * balance and the wallet password 2468. pay enters a customer code, looks the bill up and confirms
 * it with that password in the dialog. The first test pays from the home screen and checks the
 * debit. The second test leaves two bills unpaid for lack of funds, then works the reminder list:
 * the totals, a toggle that removes one bill from the sum, a wrong password, and a final payment
 * that settles only the bill still selected.
 */
package com.peltelix.screen.bill;

import static com.peltelix.host.Touch.row;
import static com.peltelix.host.Touch.shows;
import static com.peltelix.host.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.server.Accounts;

import org.junit.Test;

import java.util.Arrays;

public class BillTest extends HostedTest {

    private static Accounts.User signIn(String phone, long balance) {
        // The fourth argument is the wallet password that pay and the reminder screen type in.
        return Host.signIn(phone, "secret1", balance, "2468");
    }

    /** Looks the customer's bill up on the sub-service screen and pays it with the wallet password. */
    private static void pay(Activity screen, String customerCode) {
        ((EditText) screen.findViewById(R.id.value)).setText(customerCode);
        screen.findViewById(R.id.get_bill).performClick();
        // The confirmation dialog must be showing once the lookup for the code has run.
        assertTrue(shows(screen, "XÁC NHẬN THANH TOÁN"));
        MaterialDialog dialog = Touch.dialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.password)).setText("2468");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void signedInUserPaysAnElectricityBillFromTheHomeScreen() {
        Accounts.User user = signIn("0916000001", 1_000_000);
        Activity home = Host.launch();
        tap(home, "Hóa đơn");
        Activity services = Host.next(home);
        tap(services, "Thanh toán tiền điện");
        Activity subService = Host.next(services);
        assertTrue(shows(subService, "EVN Hà Nội"));
        pay(subService, "PD01000123456");
        assertTrue(shows(subService, "Thanh toán thành công 356.000 đ cho khách hàng NGUYỄN VĂN AN"));
        // The server-side account holds 1,000,000 less the 356,000 bill, that is 644,000.
        assertEquals(644_000, user.balance);
    }

    @Test
    public void unpaidBillsWaitAsRemindersWithTotalsTogglesAndThePassword() {
        Accounts.User user = signIn("0916000002", 50_000);
        // Each entry is a bill type, its telco value and a customer code.
        for (String[] bill : new String[][]{{"TTDIEN", "11", "PD01000654321"}, {"TTNUOC", "21", "HN2201234"}}) {
            Bundle extras = new Bundle();
            extras.putString("type", bill[0]);
            extras.putString("telco", bill[1]);
            Activity subService = Host.open(BillSubServiceFragment.class.getName(), extras);
            assertTrue(shows(subService, "Mã khách hàng"));
            pay(subService, bill[2]);
            // The 50,000 balance is less than either bill amount, and the balance is checked
            // unchanged after the loop.
            assertTrue(Host.texts(subService).toString(), shows(subService, "Số dư ví không đủ"));
        }
        assertEquals(50_000, user.balance);

        Activity reminders = Host.open(BillRemindFragment.class.getName(), null);
        assertTrue(shows(reminders, "Thanh toán tiền điện - PD01000654321"));
        // The footer under the rows, as the user scrolls to it.
        ((RecyclerView) reminders.findViewById(R.id.bill_remind_recycler)).scrollToPosition(2);
        Host.settle(100);
        // Total 512.500 + 96.000, balance 50.000, still needed 558.500.
        assertTrue(Host.texts(reminders).containsAll(Arrays.asList("608.500 đ", "50.000 đ", "558.500 đ")));
        row(reminders, "Thanh toán tiền nước - HN2201234").findViewById(R.id.holder_remind_checkbox).performClick();
        // Unchecking the water bill drops its 96,000, so the total becomes 512,500, and 512,500
        // minus 50,000 leaves 462,500 still needed.
        assertTrue(Host.texts(reminders).containsAll(Arrays.asList("512.500 đ", "462.500 đ")));

        ((EditText) reminders.findViewById(R.id.bill_remind_password)).setText("1357");
        reminders.findViewById(R.id.bill_remind_pay).performClick();
        // The wrong password is refused and the balance stays unchanged.
        assertTrue(shows(reminders, "không đúng"));
        assertEquals(50_000, user.balance);

        // The server-side balance is raised directly so that the second attempt has the funds.
        user.balance = 600_000;
        ((EditText) reminders.findViewById(R.id.bill_remind_password)).setText("2468");
        reminders.findViewById(R.id.bill_remind_pay).performClick();
        assertTrue(shows(reminders, "Gửi yêu cầu thành công"));
        // The enabled bill is paid, the one toggled off is dropped from the list.
        assertEquals(87_500, user.balance);
        Activity again = Host.open(BillRemindFragment.class.getName(), null);
        assertTrue(shows(again, "không có"));
    }
}
