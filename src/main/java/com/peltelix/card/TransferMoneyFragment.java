/*
 * Lets the user send an amount to another account holder, and lists past transfers below the form.
 * The submit button checks the amount and the recipient field, then looks up the recipient through
 * the API behind a progress dialog. After the user confirms, it posts the transfer with the MD5 of
 * the typed password and an optional message. A contact picker fills the recipient field with a
 * phone number; it sits behind a contacts-permission flow that may send the user to the app's
 * system settings. The history list is paged by the id of its last row: loadHistory sets the
 * shared loading flag, and the scroll listener calls loadMore, which does nothing while loading,
 * on an empty list, or once noMore is set.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.adapter.TransferHistoryAdapter2;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.KeyValue;
import com.peltelix.database.model.TransferBalanceHistory;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.screen.contact.ConvertContactManager;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferMoneyFragment extends BaseFragment {
    private static final String TAG = "x";
    /**
     * Set in onAttach; used as the dialog context and for toasts throughout.
     */
    private BaseActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TransferHistoryAdapter2 historyAdapter;
    /**
     * Current history rows. A request with last id "0" replaces them, any other request appends to
     * them, and the list is handed to the adapter.
     */
    private ArrayList<TransferBalanceHistory> historyList;
    /**
     * True from the start of a history request until its onResult or onFinish runs. loadMore
     * checks it so only one page request is issued at a time.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty, so later scrolls stop requesting more; resetForm clears
     * it.
     */
    private boolean noMore = false;
    /**
     * Parsed when submit is tapped. The confirmation text and the transfer call both read this
     * field.
     */
    private int amount = 0;
    private EditText amountInput;
    private EditText messageInput;
    private TextView formattedAmountView;
    private TextView passwordView;
    private TextView accountNumberView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.transfer_money_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_money_transfer, container, false);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        messageInput = (EditText) rootView.findViewById(R.id.txt_msg);
        formattedAmountView = (TextView) rootView.findViewById(R.id.text_format);
        passwordView = (TextView) rootView.findViewById(R.id.password);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.money_transfer_recycler);
        // Nested scrolling is turned off for the list so it does not take nested scroll events
        // itself.
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayout passwordLayout = (LinearLayout) rootView.findViewById(R.id.password_layout);
        View resetPasswordView = rootView.findViewById(R.id.reset_password);

        // The password row is shown only when the app reports that a password is required.
        if(getApp().isPasswordRequired()) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateProfileFragment.showForgotPasswordDialog(getActivity(), rootView, TransferMoneyFragment.this);
            }
        });

        rootView.findViewById(R.id.pick_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker directly if both contact permissions are held, or starts the
                // permission flow first.
                requestContactPermission();
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher is detached while the text is rewritten, because setText would
                    // otherwise fire this watcher again and recurse.
                    amountInput.removeTextChangedListener(this);

                    // Strips every character except digits and '+', so "1.500.000" becomes
                    // "1500000". The parser is given 0 as its default for text it cannot read.
                    long value = NumberParser.parseLongOrDefault(amountInput.getText().toString().replaceAll("[^\\d+]", ""), 0);
                    // Shows the number again through the shared formatter, so grouping separators
                    // are put back after every edit.
                    String out = NumberFormatter.getInstance().formatLong(value);
                    amountInput.setText(out);

                    String stringAmount = AmountWords.toWords(value, " đồng");
                    // Upper-cases only the first character of the AmountWords text. An empty
                    // result would make substring throw, and the catch below absorbs that.
                    stringAmount = stringAmount.substring(0, 1).toUpperCase() + stringAmount.substring(1);
                    formattedAmountView.setText(stringAmount);

                    //make sure cursor is at the end of EditText
                    amountInput.setSelection(amountInput.getText().length());

                    // The watcher is attached again both here and in the catch, so one failed edit
                    // never leaves the field unformatted afterwards.
                    amountInput.addTextChangedListener(this);
                } catch (Exception e) {
                    // Any failure above, such as a parse or substring error, still restores the
                    // watcher before the stack trace is printed.
                    amountInput.addTextChangedListener(this);
                    e.printStackTrace();
                }
            }
        });


        accountNumberView = (TextView) rootView.findViewById(R.id.account_number);

        View transferBtn = rootView.findViewById(R.id.submit);
        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same stripping as the watcher but parses to an int with default 0. A
                // blank field therefore gives 0 and is stopped by the check below.
                String amountS = amountInput.getText().toString().replaceAll("[^\\d+]", "");
                amount = NumberParser.parseIntOrDefault(amountS, 0);
                TextInputLayout amountInputLayout = ((TextInputLayout) rootView.findViewById(R.id.amount_input));

                // Zero covers an empty field. The error is shown on the wrapping TextInputLayout
                // and is turned off once the value passes.
                if (amount == 0) {
                    amountInputLayout.setError("Hãy nhập số tiền bạn cần chuyển");
                    amountInputLayout.setErrorEnabled(true);
                    return;
                }
                amountInputLayout.setErrorEnabled(false);

                final String accountNumber = accountNumberView.getText().toString().trim();
                TextInputLayout bankInputLayout = ((TextInputLayout) rootView.findViewById(R.id.bank_input));

                // The trimmed recipient text must not be empty; like the amount, its error is
                // cleared once the check passes.
                if (accountNumber.equals("")) {
                    bankInputLayout.setError("Hãy nhập mã số người nhận");
                    bankInputLayout.setErrorEnabled(true);
                    return;
                }
                bankInputLayout.setErrorEnabled(false);

                MaterialDialog.Builder descriptionDialogBuilder = new MaterialDialog.Builder(activity)
                        .title("Đang kiểm tra thông tin người nhận")
                        .content(R.string.msg_waiting)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false);
                // The dialog cannot be closed by touching outside it; both callbacks below dismiss
                // it.
                final MaterialDialog loadingDialog = descriptionDialogBuilder.show();

                // Looks up the recipient first so the confirmation can show their user name. The
                // transfer starts only from that dialog's positive button.
                PeltelixApi.getCtvUserInfo(accountNumber, new ResponseHandler() {
                    @Override
                    public boolean onResult(JSONObject rs) {
                        JLog.json("PELTELIX : ", rs.toString());
                        loadingDialog.dismiss();
                        // Dismissal comes before this check so the dialog never lingers, but no
                        // other UI is touched once the fragment is detached.
                        if (!isAdded() || getActivity() == null) {
                            return false;
                        }

                        // Stops here when checkLogin rejects the response.
                        if (!checkLogin(rs)) return false;

                        JSONObject user;
                        // A missing or non-object data field is reported as recipient not found.
                        if ((user = rs.optJSONObject("data")) == null) {
                            String msg = "Không tìm được người nhận. Vui lòng thử lại!";
                            Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                            return false;
                        }

                        try {
                            final String userName = user.optString("user_name");
                            // The numeric id from this response, not the typed account number, is
                            // what the transfer call receives.
                            final int userId = user.optInt("id");

                            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                                    .title(R.string.transfer_money_confirm)
                                    .content("Chuyển " + NumberFormatter.getInstance().formatInt(amount) + " vnđ cho " + userName + " ?")
                                    .positiveText("CHUYỂN TIỀN")
                                    .negativeText("HỦY")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {

                                            // Only the digest from AppUtils.md5 is passed to the
                                            // API, never the typed text itself.
                                            final String passwordMd5 = AppUtils.md5(passwordView.getText().toString());
                                            String msg = "";

                                            // A message of only whitespace is sent as an empty
                                            // string; otherwise the trimmed text is sent.
                                            if (messageInput.getText().toString().trim().length() > 0) {
                                                msg = messageInput.getText().toString().trim();
                                            }

                                            // userId is sent as its decimal string, so 42 becomes
                                            // "42".
                                            PeltelixApi.ctvTransfer(amount, "" + userId, passwordMd5, msg, new ResponseHandler() {
                                                @Override
                                                public boolean onResult(JSONObject rs) {
                                                    JLog.json("PELTELIX : ", rs.toString());
                                                    if (!isAdded() || getActivity() == null) {
                                                        return false;
                                                    }

                                                    // Status 1 is the only success value. A missing
                                                    // status reads as 0 and takes the failure branch,
                                                    // which shows the server message or a fixed
                                                    // fallback.
                                                    int status = rs.optInt("status", 0);

                                                    if (status == 1) {
                                                        String msg = "Chuyển tiền thành công!";
                                                        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();

                                                        passwordView.setText("");
                                                        // resetForm reloads history from the first page so
                                                        // the new transfer can appear. The amount and
                                                        // message fields keep their text.
                                                        resetForm();
                                                    } else {
                                                        String msg = rs.optString("message", "Chuyển tiền lỗi. Vui lòng thử lại!");
                                                        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public void onFinish() {
                                                    if (!isAdded() || getActivity() == null) {
                                                        return;
                                                    }
                                                    // Shows the generic error text, but only while the
                                                    // fragment is still attached.
                                                    String msg = getCachedResources().getString(R.string.msg_e_601_not_define);
                                                    Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                            dialogBuilder.show();
                        } catch (Exception e) {
                            // Any exception while building or showing the confirmation is reported
                            // as recipient not found.
                            String msg = "Không tìm được người nhận. Vui lòng thử lại!";
                            Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                        }
                        return false;
                    }

                    @Override
                    public void onFinish() {
                        // The progress dialog is dismissed here too, before the attachment check.
                        loadingDialog.dismiss();
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        String msg = getCachedResources().getString(R.string.msg_e_601_not_define);
                        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        });
        // The first page of history is requested as soon as the view exists; last id "0" makes
        // loadHistory replace the list.
        loadHistory("0");

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 103 is shared with the settings screen launch. The picker opens only when
        // every requested permission was granted.
        if (requestCode == 103 && PermissionHelper.isAllGranted(grantResults)) {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked contact URI is handled only on RESULT_OK and when the result carries data.
        if (requestCode == 1002) { // Pick a Contact
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                onContactPicked(data.getData());
            }
        } else if (requestCode == 103) {
            if (ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.WRITE_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED) {
                pickContact();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests tagged with the history path when the view is destroyed.
        getApp().cancelPendingRequests("ctv/history");
    }

    private void onContactPicked(Uri contactData) {
        // Each KeyValue pairs a key, used below as the dialog title, with a phone number value.
        ArrayList<KeyValue> phoneContacts = ConvertContactManager.readPhoneContacts(getApp(), contactData);

        if (phoneContacts == null || phoneContacts.isEmpty()) {
            Log.d(TAG, "error getContacts from intent data");
            return;
        }

        // A single number is filled in directly. With several, a list dialog titled by the first
        // entry's key lets the user choose; for example, three numbers give three rows, and
        // tapping the second fills that number.
        if (phoneContacts.size() == 1) {
            KeyValue phoneContact = phoneContacts.get(0);
            accountNumberView.setText(phoneContact.getValue());
            return;
        }
        String title = phoneContacts.get(0).getKey();
        final ArrayList<String> optionTxt = new ArrayList<>();
        for (KeyValue phoneContact : phoneContacts) {
            optionTxt.add(phoneContact.getValue());
        }
        new MaterialDialog.Builder(activity)
                .title(title)
                .items(optionTxt)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        accountNumberView.setText(optionTxt.get(position));
                    }
                }).show();
    }

    private void requestContactPermission() {
        // Both READ and WRITE contacts permissions must be granted to skip the explanation dialog.
        if (ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.WRITE_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            pickContact();
            return;
        }

        // Explains why contacts access is needed before anything is requested.
        new MaterialDialog.Builder(activity).content(R.string.msg_permission_contact).positiveText(R.string.ok).onPositive(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // Below Marshmallow, permissions are granted at install time, so this
                        // branch only shows the generic error toast.
                        if (DeviceHelper.isMarshmallowOrAbove()) {
                            // The preference defaults to true, so the first tap always requests
                            // the permissions and then sets it to false. After that, a request is
                            // made only while the system still asks for a rationale, which it
                            // stops doing once the user has chosen not to be asked again.
                            boolean permissionContactSecond = AppPreferences.getInstance(getApp()).getBoolean("permission_contact_1", true);
                            if (permissionContactSecond || shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CONTACTS)
                                    || shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                                if (permissionContactSecond) {
                                    AppPreferences.getInstance(getApp()).putBoolean("permission_contact_1", false);
                                }
                                requestPermissions(PermissionHelper.contactsPermissions(), 103);
                            } else {
                                // permission permanently denied: open the app's system settings
                                try {
                                    // Otherwise opens this app's details page in system settings
                                    // with request code 103, and onActivityResult checks the
                                    // permissions again on return.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", "com.peltelix", null));
                                    startActivityForResult(intent, 103);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    activity.showToastById(R.string.msg_e_601_not_define);
                                }
                            }
                        } else {
                            activity.showToastById(R.string.msg_e_601_not_define);
                        }
                    }
                }
        ).build().show();
    }

    private void pickContact() {
        try {
            // Picks from the contacts list; the result comes back to onActivityResult with code
            // 1002.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            this.startActivityForResult(intent, 1002);
        } catch (Exception e) {
            e.printStackTrace();
            // If the pick cannot start, for example when no app handles it, the not-supported
            // toast is shown.
            activity.showToastById(R.string.msg_e_600_not_support);
        }
    }

    private void resetForm() {
        // Restarts paging: the first page replaces the list, and load-more is allowed again.
        loadHistory("0");
        noMore = false;
    }

    // loads the next page once the end of the list is reached
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // visibleItemCount holds the layout manager's total item count. With 20 items, the
            // last visible position reaching 19 while the first visible position is above 0
            // triggers loadMore.
            int visibleItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Requiring firstVisibleItem > 0 stops a list that fits on screen, or one scrolled to
            // the top, from triggering load-more.
            if (layoutManager.findLastVisibleItemPosition() >= (visibleItemCount - 1) && firstVisibleItem > 0) {
                loadMore();
            }
        }
    };

    private void updateAdapter() {
        // The first call builds the adapter, layout manager, divider and scroll listener; later
        // calls only swap in the list and refresh it. layoutManager is created only here, and the
        // scroll listener is attached right after it.
        if (historyAdapter == null || recyclerView.getAdapter() == null) {
            historyAdapter = new TransferHistoryAdapter2(getApp(), historyList, new ItemClickListener<TransferBalanceHistory>() {
                @Override
                public void onItemClick(View view, int position, TransferBalanceHistory item) {
                }

                @Override
                public void onItemLongClick(View view, int position, TransferBalanceHistory item) {
                    // A long press shares the item's share text under the page title; a plain tap
                    // does nothing.
                    AppUtils.shareWithSubject(activity, getCachedResources().getString(R.string.transfer_money_title), item.getShare());
                }
            });
            layoutManager = new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getApp(), R.drawable.divider_1));
            recyclerView.setAdapter(historyAdapter);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            historyAdapter.setHistories(historyList);
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void loadMore() {
        // There is no last id to page from without loaded rows, so the first page must come from
        // loadHistory("0").
        if (historyList == null || historyList.isEmpty()) {
            Log.d(TAG, "empty list -> no load more");
            return;
        }

        if (loading) {
            Log.d(TAG, "loading -> no load more");
            return;
        }

        if (noMore) {
            Log.d(TAG, "isNoMore -> no load more");
            return;
        }

        // The paging cursor is the id of the last loaded row; rows ending with id "981" request
        // last_id 981 next.
        String lastId = "0";
        if (historyList != null && !historyList.isEmpty()) {
            lastId = historyList.get(historyList.size() - 1).getId();
        }

        loadHistory(lastId);
    }



    private void loadHistory(final String lastId) {
        // Set before the request so scroll events during it are ignored by loadMore.
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", lastId);
        PeltelixApi.getApiWithParams("ctv/history", params, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject rs) {
                JLog.d(TAG, "transfer_history: " + rs);
                // When checkLogin rejects the response, all handling is skipped, but loading is
                // still cleared below.
                if (checkLogin(rs)) {
                    if (rs.optInt("status") == 1) {
                        ArrayList<TransferBalanceHistory> transferHistory = parseHistory(rs.optJSONArray("data"));
                        // Last id "0" means a fresh first page, which replaces the list; any other
                        // id appends to it.
                        if ("0".equals(lastId)) {
                            historyList = transferHistory;
                        } else {
                            historyList.addAll(transferHistory);
                        }
                        updateAdapter();
                        // An empty page marks the end. The adapter is still refreshed first, so a
                        // first page with no rows shows an empty list.
                        if (transferHistory.isEmpty()) {
                            noMore = true;
                        }
                    } else {
                        activity.showToastById(R.string.msg_e_601_not_define);
                    }
                }
                // Cleared on every path through onResult, so the next scroll can request again.
                loading = false;
                return false;
            }

            @Override
            public void onFinish() {
                // Shows the generic error and clears loading so that paging can be tried again.
                activity.showToastById(R.string.msg_e_601_not_define);
                loading = false;
            }
        });
    }

    private ArrayList<TransferBalanceHistory> parseHistory(JSONArray jsonArray) {
        // Entries that fail to parse into a TransferBalanceHistory are skipped. A null array
        // yields an empty list, which loadHistory treats as the last page.
        ArrayList<TransferBalanceHistory> histories = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                try {
                    TransferBalanceHistory history = new TransferBalanceHistory(jsonArray.getJSONObject(i));
                    histories.add(history);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return histories;
    }
}
