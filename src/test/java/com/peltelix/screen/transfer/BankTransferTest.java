/*
 * Covers wallet bank transfers: sending to an account picked by bank, province and branch, saving
 * a card transfer to confirm later, and reusing a saved payee. Each test signs in through
 * signIn(), which gives a 2.000.000 đ balance and a fixed wallet password. The tests drive the
 * form and, for transfers sent at once, pass through the confirm screen with confirm(). They then
 * check the balance, the screen texts or what the test server stored. The third test first creates
 * and cancels a transfer through Host.otherDevice requests, so the app only meets that payee on
 * its list.
 */
package com.peltelix.screen.transfer;

import static com.peltelix.host.Touch.find;
import static com.peltelix.host.Touch.row;
import static com.peltelix.host.Touch.shows;
import static com.peltelix.host.Touch.tap;
import static com.peltelix.host.Touch.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class BankTransferTest extends HostedTest {

    private static Accounts.User signIn(String phone) {
        // Every user here shares the login password, a 2.000.000 đ balance and wallet password
        // 2468, which confirm() must be given to succeed.
        return Host.signIn(phone, "secret1", 2_000_000, "2468");
    }

    /** Confirms the waiting transfers with the wallet password typed into the confirm dialog. */
    private static void confirm(Activity confirm, String password) {
        // Requires the summary line before continuing, so the password dialog opens from a loaded
        // confirm screen.
        assertTrue(shows(confirm, "Tổng thanh toán"));
        confirm.findViewById(R.id.transfer_confirm_continue).performClick();
        Host.settle(100);
        MaterialDialog dialog = Touch.dialog();
        // The password goes into the material dialog's input field and is submitted with its
        // positive button.
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void sendsToAPickedBankBranchAndProvinceAndSeesItInTheHistory() {
        Accounts.User user = signIn("0916000011");
        Activity home = Host.launch();
        tap(home, "Chuyển khoản");
        Activity main = Host.next(home);
        tap(main, "Tạo lệnh chuyển tiền");
        Activity form = Host.next(main);
        tap(form, "Số tài khoản");
        form.findViewById(R.id.transfer_form_bank_bank_name_root).performClick();
        tap(form, "BIDV");
        type(form, R.id.transfer_form_bank_number, "12010000123456");
        ((EditText) form.findViewById(R.id.transfer_form_bank_number)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(shows(form, "PHAM THU DUNG"));
        form.findViewById(R.id.transfer_form_bank_province_root).performClick();
        tap(form, "Hà Nội");
        form.findViewById(R.id.transfer_form_bank_bank_branch_root).performClick();
        tap(form, "BIDV Chi nhánh Đông Đô");
        type(form, R.id.transfer_form_input_price, "500000");
        type(form, R.id.transfer_form_input_desc, "Tiền nhà tháng 5");
        form.findViewById(R.id.transfer_form_btn_transfer).performClick();
        // Submitting closes the form and opens the confirm screen read below.
        assertTrue(Host.await(form::isFinishing, 5000));

        Activity confirm = Host.next(form);
        // The confirm screen lists a 3.300 đ fee.
        assertTrue(Host.texts(confirm).contains("3.300 đ"));
        confirm(confirm, "2468");
        assertTrue(shows(confirm, "Chuyển tiền thành công"));
        // The amount plus the fee was taken: 500.000 + 3.300 = 503.300.
        assertEquals(2_000_000 - 503_300, user.balance);

        Activity again = Host.launch();
        tap(again, "Chuyển khoản");
        Activity transfers = Host.next(again);
        tap(transfers, "Lịch sử");
        // BIDV takes transfers in its own time: the row waits as in progress.
        assertTrue(find(row(transfers, "Đang xử lý"), "PHAM THU DUNG") != null);
    }

    @Test
    public void aSavedCardTransferWaitsUntilConfirmedOrCancelled() {
        Accounts.User user = signIn("0916000012");
        Activity main = Host.open(MainFragment.class.getName(), null);
        tap(main, "Tạo lệnh chuyển tiền");
        Activity form = Host.next(main);
        EditText card = form.findViewById(R.id.transfer_form_atm_number);
        card.setText("9704360000000000");
        card.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An unknown card number shows an error on the form.
        assertTrue(shows(form, "Số thẻ không đúng"));
        card.setText("9704366800123456");
        card.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A known card shows its holder and bank after the lookup.
        assertTrue(shows(form, "NGUYEN VAN AN - Ngân hàng TMCP Ngoại thương Việt Nam"));
        type(form, R.id.transfer_form_input_price, "100000");
        type(form, R.id.transfer_form_input_desc, "Trả tiền sách");
        // Saving keeps the transfer as waiting instead of sending it.
        form.findViewById(R.id.transfer_form_btn_save).performClick();
        assertTrue(Host.await(form::isFinishing, 5000));
        // No confirm screen was started, because the transfer was only saved.
        assertEquals(null, Host.next(form));

        // Back on the list: the created-transfers flag reloads it with the waiting transfer.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        assertTrue(shows(main, "Lệnh chuyển tiền chờ xác nhận"));
        // Exactly one decoration remains, so reloading the list does not stack a second divider.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.transfer_main_pending_recycler)).getItemDecorationCount());
        main.findViewById(R.id.transfer_main_pending_button_trans).performClick();
        Activity confirm = Host.next(main);
        // 1357 is not this user's wallet password (2468), so confirming must fail.
        confirm(confirm, "1357");
        assertTrue(Host.await(() -> "Mật khẩu ví không đúng".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The failed confirm leaves the balance untouched.
        assertEquals(2_000_000, user.balance);

        // Choosing the waiting transfer and answering yes cancels it, which hides the transfer
        // button.
        tap(main, "Chọn");
        tap(main, "Có");
        assertTrue(Host.await(() -> main.findViewById(R.id.transfer_main_pending_button_trans).getVisibility() != View.VISIBLE, 5000));
    }

    @Test
    public void aTransferToASavedPayeeSendsThePayeesProvinceAndBranch() throws Exception {
        // The user is registered straight on the test server, with the login password sent as its
        // md5 hash.
        Accounts.User user = Host.server().accounts.register("0916000013", "", AppUtils.md5("secret1"));
        String token = Host.server().accounts.signIn(user);
        // The province and branch names are URL-encoded as UTF-8 because they hold non-ASCII
        // letters.
        JSONObject made = Host.otherDevice("bank-transfer/create?type=account&bank_id=970418&account_number=12010000123456"
                + "&province_id=01&province_name=" + URLEncoder.encode("Hà Nội", StandardCharsets.UTF_8)
                + "&branch_id=01201002&branch_name=" + URLEncoder.encode("BIDV Chi nhánh Đông Đô", StandardCharsets.UTF_8)
                + "&amount=100000&description=Thu", token);
        // Cancelling at once leaves no waiting transfer. The payee still appears on the list, as
        // the tap below shows.
        Host.otherDevice("bank-transfer/cancel?transfer_id=" + made.getJSONObject("data").getString("id"), token);
        signIn("0916000013");
        Activity main = Host.open(MainFragment.class.getName(), null);
        // Tapping the payee opens the form already filled in, which the branch name confirms.
        tap(main, "PHAM THU DUNG");
        Activity form = Host.next(main);
        assertTrue(shows(form, "BIDV Chi nhánh Đông Đô"));
        type(form, R.id.transfer_form_input_price, "300000");
        type(form, R.id.transfer_form_input_desc, "Tiền nhà tháng 6");
        form.findViewById(R.id.transfer_form_btn_transfer).performClick();
        assertTrue(Host.await(form::isFinishing, 5000));
        // What the server got: the waiting transfer carries the payee's province and branch.
        JSONObject sent = Host.otherDevice("bank-transfer/list?status=3", user.token)
                .getJSONObject("data").getJSONArray("list_request").getJSONObject(0);
        // The waiting transfer holds the branch id and name from the saved payee, not values typed
        // on the form.
        assertEquals("01201002", sent.optString("branch_id"));
        assertEquals("BIDV Chi nhánh Đông Đô", sent.optString("branch_name"));
        assertEquals("Hà Nội", sent.optString("province_name"));
    }
}
