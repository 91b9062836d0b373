/*
 * Tests the escrow payment screens: creating a payment, what sender and receiver see, the release
 * that pays the receiver, receiver checks, and paging of the received list. Accounts are made
 * directly on the test server with a known wallet password, and the app is switched between users
 * by signing in and launching home again. Server-side payments for paging go through pay(), which
 * calls the server as another device with the payer's token, so the app's own signed-in user stays
 * the receiver.
 */
package com.peltelix.screen.intermediary;

import static com.peltelix.host.Touch.find;
import static com.peltelix.host.Touch.row;
import static com.peltelix.host.Touch.shows;
import static com.peltelix.host.Touch.tap;
import static com.peltelix.host.Touch.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.server.Accounts;
import com.peltelix.utils.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

public class IntermediaryTest extends HostedTest {

    /**
     * Registers with an empty email and a hashed sign-in password secret1, then sets the name
     * shown to senders and the hash of wallet password 2468.
     */
    private static Accounts.User register(String phone, String name) {
        Accounts.User user = Host.server().accounts.register(phone, "", AppUtils.md5("secret1"));
        user.name = name;
        user.walletPassword = AppUtils.md5("2468");
        return user;
    }

    @Test
    public void createsAnEscrowPaymentThatTheReceiverSeesAndGetsOnceReleased() {
        Accounts.User sender = register("0916000021", "Lê Văn Cường");
        // The balance is set on the server's account object, so later assertions read the server's
        // own figure.
        sender.balance = 1_000_000;
        Accounts.User receiver = register("0916000022", "Trần Thị Bình");
        Host.signIn("0916000021", "secret1");
        Activity home = Host.launch();
        tap(home, "Giao dịch trung gian");
        Activity main = Host.next(home);
        // Nothing sent yet: the sent tab shows the escrow guide.
        WebView guide = main.findViewById(R.id.web_view);
        // With no sent payments, the tab's WebView must load the guide address from the app's
        // strings.
        assertTrue(Host.await(() -> main.getString(R.string.intermediary_guide_url).equals(shadowOf(guide).getLastLoadedUrl()), 5000));
        main.findViewById(R.id.intermediary_floating).performClick();
        Activity create = Host.next(main);
        type(create, R.id.intermediary_amount_value, "250000");
        // The amount is also spelled out in words as it is typed.
        assertTrue(Host.texts(create).contains("Hai trăm năm mươi nghìn đồng"));
        EditText to = create.findViewById(R.id.intermediary_input_receiver);
        to.setText("0916000022");
        // The done action on the keyboard is what runs the wallet lookup; setText alone does not.
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(shows(create, "Trần Thị Bình (ID ví: 0916000022)"));
        // 1.000 đ and 0,5 % of the amount.
        assertTrue(Host.texts(create).contains("Phí giao dịch: 2.250 đ"));
        type(create, R.id.intermediary_title, "Mua điện thoại cũ");
        type(create, R.id.intermediary_description, "Giao hàng trong tuần");
        type(create, R.id.wallet_password, "2468");
        create.findViewById(R.id.intermediary_btn_transfer).performClick();
        // Transfer asks for confirmation, and only the positive tap sends the payment.
        assertTrue(shows(create, "Bạn có chắc chắn?"));
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(Host.await(create::isFinishing, 5000));
        // The sender pays 250.000 plus the fee 1.000 + 1.250 = 2.250, so 252.250 leaves the
        // wallet.
        assertEquals(1_000_000 - 252_250, sender.balance);

        // Back on the sent tab, the flag the create screen set reloads the list.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause must come before the resume so the activity goes through a full resume cycle,
        // where the sent list reloads.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        assertNotNull(find(row(main, "Mua điện thoại cũ"), "Trần Thị Bình"));

        // Signing in as the receiver replaces the app's user; a fresh launch then shows that
        // user's lists.
        Host.signIn("0916000022", "secret1");
        Activity home2 = Host.launch();
        tap(home2, "Giao dịch trung gian");
        Activity received = Host.next(home2);
        tap(received, "Đã nhận");
        assertNotNull(find(row(received, "Mua điện thoại cũ"), "Đang chờ"));
        // While the payment waits, the receiver's wallet gets nothing.
        assertEquals(0, receiver.balance);

        // The sender releases it: the receiver's wallet gets the amount, the list shows it done.
        Host.signIn("0916000021", "secret1");
        Activity home3 = Host.launch();
        tap(home3, "Giao dịch trung gian");
        Activity sent = Host.next(home3);
        // The release asks for the wallet password in a dialog before anything moves.
        tap(sent, "Xác nhận chuyển tiền");
        MaterialDialog confirm = Touch.dialog();
        confirm.getInputEditText().setText("2468");
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The receiver gets the full 250.000; the fee was taken from the sender at creation.
        assertTrue(Host.await(() -> receiver.balance == 250_000, 5000));
        Activity home4 = Host.launch();
        tap(home4, "Giao dịch trung gian");
        assertNotNull(find(row(Host.next(home4), "Mua điện thoại cũ"), "Thành công"));
    }

    @Test
    public void anUnknownWalletOrTheUsersOwnIsRefused() {
        register("0916000023", "Phạm Thu Dung").balance = 500_000;
        Host.signIn("0916000023", "secret1");
        // Host.open shows the create fragment directly, without the main list.
        Activity create = Host.open(IntermediaryCreateFragment.class.getName(), null);
        EditText to = create.findViewById(R.id.intermediary_input_receiver);
        to.setText("0916999999");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An unknown wallet is reported by number.
        assertTrue(shows(create, "Không tìm thấy ví 0916999999"));
        to.setText("0916000023");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The signed-in user's own wallet is refused as a receiver.
        assertTrue(shows(create, "Không thể chuyển tiền cho chính ví của bạn"));
        type(create, R.id.intermediary_amount_value, "100000");
        type(create, R.id.intermediary_description, "Thử");
        type(create, R.id.wallet_password, "2468");
        // Even with amount, description and password filled in, no confirmation appears and
        // nothing is sent.
        create.findViewById(R.id.intermediary_btn_transfer).performClick();
        // No receiver checked: nothing is asked or sent.
        assertEquals("Vui lòng nhập và kiểm tra tài khoản ví",
                String.valueOf(((EditText) create.findViewById(R.id.intermediary_input_receiver)).getError()));
    }

    @Test
    public void aReceiverEditedAfterItsLookupMustBeCheckedAgainBeforeTheTransfer() {
        register("0916000026", "Ngô Thị Lan").balance = 500_000;
        register("0916000027", "Bùi Văn Khánh");
        register("0916000028", "Lý Thị Mai");
        Host.signIn("0916000026", "secret1");
        Activity create = Host.open(IntermediaryCreateFragment.class.getName(), null);
        EditText to = create.findViewById(R.id.intermediary_input_receiver);
        to.setText("0916000027");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(shows(create, "Bùi Văn Khánh (ID ví: 0916000027)"));
        // The user types another wallet and taps transfer while the field still has focus.
        to.setText("0916000028");
        type(create, R.id.intermediary_amount_value, "100000");
        type(create, R.id.intermediary_description, "Tiền hàng");
        type(create, R.id.wallet_password, "2468");
        // The transfer must not go to the wallet looked up before the edit.
        create.findViewById(R.id.intermediary_btn_transfer).performClick();
        // No confirmation for the wallet looked up before: the field asks for a check.
        assertEquals("Vui lòng nhập và kiểm tra tài khoản ví", String.valueOf(to.getError()));
    }

    @Test
    public void theReceivedListLoadsTheNextPageByLastIdAtItsEnd() throws Exception {
        Accounts.User payer = register("0916000024", "Đỗ Quang Huy");
        payer.balance = 1_000_000;
        register("0916000025", "Vũ Thị Hoa");
        // The payer's token lets pay() act on the server without changing who is signed in in the
        // app.
        String token = Host.server().accounts.signIn(payer);
        // Eleven payments, one more than the first page holds, force a second page.
        for (int i = 1; i <= 11; i++) pay(token, "Don" + i);
        Host.signIn("0916000025", "secret1");
        Activity main = Host.open(IntermediaryMainFragment.class.getName(), null);
        tap(main, "Đã nhận");
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The first page shows 10 of the 11 payments.
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10, 5000));
        // Scrolling far past the end reaches the last row, which asks for the next page after the
        // last shown id.
        list.scrollBy(0, 100_000);
        assertTrue(Host.await(() -> list.getAdapter().getItemCount() == 11, 5000));
        list.scrollBy(0, 100_000);
        // After the second page, Don1 must be among the rows.
        assertNotNull(find(list, "Don1"));

        // At the end no page follows; a reload of the tab pages again from its first page.
        Host.settle(300);
        pay(token, "Don12");
        pay(token, "Don13");
        // Switching tabs away and back reloads the received list from its first page.
        tap(main, "Đã gửi");
        tap(main, "Đã nhận");
        Host.settle(300);
        list.scrollBy(0, 100_000);
        // 13 = 10 on the first page plus 3 on the next, after Don12 and Don13 were added.
        assertTrue(Host.await(() -> list.getAdapter().getItemCount() == 13, 5000));
    }

    /** An escrow payment of 10.000 đ to the wallet 0916000025, sent as the app sends it. */
    private static void pay(String token, String title) throws Exception {
        // Pays 10.000 đ to 0916000025 with the hash of wallet password 2468; any status but 1
        // fails the test at once.
        assertEquals(1, Host.otherDevice("intermediary-payment/transfer?id=0916000025&amount=10000&title=" + title
                + "&message=x&password=" + AppUtils.md5("2468"), token).getInt("status"));
    }
}
