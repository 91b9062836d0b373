/*
 * Lets the user top up a postpaid phone number: they type an amount in thousands, ask the server
 * for the cheapest offer, confirm it and submit an order. queryPrice must succeed before
 * submitting, because it fills topUpRequest and amountValue and is the only code here that
 * re-enables the submit button. The submit path saves the number into the shared top-up contact
 * list, asks for confirmation, sends the order with an MD5 of the password, and then shows a
 * result dialog or opens a deposit screen. The phone field suggests saved contacts and can also
 * fill from the system contact picker, after a contacts-permission flow that may go through the
 * app settings screen.
 */
package com.peltelix.card;

import android.Manifest;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.Carrier;
import com.peltelix.database.model.KeyValue;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.screen.contact.ContactInfo;
import com.peltelix.screen.contact.ConvertContactManager;
import com.peltelix.utils.AppConstants;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The host activity must be a BaseActivity, since onAttach casts it; the fragment also adds its
 * own options menu.
 */
public class PostpaidTopUpFragment extends BaseFragment {
    private static final String TAG = "v";

    /**
     * Filled only by a successful price query and read when the order is submitted and tracked, so
     * it holds the last quoted request.
     */
    private TopupOrder topUpRequest = new TopupOrder();
    /**
     * The typed number is in thousands, so typing 50 stores 50000 here; zero means nothing usable
     * was entered.
     */
    private int amount = 0;     // Giá trị nạp
    private TextView resultTitle;
    private ProgressBar progressBar = null;

    private TextView titleText = null;
    private ContactCompleteTextView phoneNumber;
    private ContactInfo selectedContact = null;
    private List<ContactInfo> contacts = null;
    private EditText valueInput = null;
    private ScrollView scrollView = null;

    private View priceView = null;
    private TextView priceText = null;
    private View priceLayout;
    private TextView timeText;
    private TextView submitButton;
    private View getPriceButton;
    private View getPrice2Button;

    private View resetPasswordView = null;

    /**
     * Value the server says it will actually top up for the quoted price; it can exceed amount,
     * and the confirmation dialog shows it.
     */
    private int amountValue;
    /**
     * Response code that, when a top-up request fails with it, makes the reset-password link
     * visible.
     */
    private final String errorCode = "PWERR";
    /**
     * Kept from onAttach so callbacks can build dialogs and intents; the cast throws if the host
     * is not a BaseActivity.
     */
    private BaseActivity activity;
    private View passwordLayout = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // All widgets are looked up from this root view, and callbacks capture it to anchor
        // snackbars and to find the password fields at submit time.
        final View rootView = inflater.inflate(R.layout.topup_request_price_postpaid, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.layout);
        titleText = (TextView) rootView.findViewById(R.id.title);

        valueInput = (EditText) rootView.findViewById(R.id.value);
        // Pressing Enter in the amount field starts a price query, like the two price buttons;
        // returning true consumes the key so no newline or default action follows.
        valueInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        queryPrice(rootView);
                        return true;
                    }
                }
                return false;
            }
        });

        final TextView textFormat = (TextView) rootView.findViewById(R.id.text_format);
        // Reformats the amount as the user types and shows it spelled out in words underneath.
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is removed before setText and added back after it, because
                    // setText would call afterTextChanged again and recurse without end.
                    valueInput.removeTextChangedListener(this);
                    // Strips every character except digits and '+', then parses with 0 as the
                    // fallback, so "1.500" becomes 1500 and an empty field becomes 0.
                    long value = NumberParser.parseLongOrDefault(valueInput.getText().toString().replaceAll("[^\\d+]", ""), 0L);
                    valueInput.setText(NumberFormatter.getInstance().formatLong(value));

                    // The field holds thousands, so the value is multiplied by 1000 before being
                    // turned into words; 1500 is spelled as one million five hundred thousand.
                    String stringFormat = AmountWords.toWords(value * 1000, " đồng");

                    // Capitalises only the first character of the words; an empty result would
                    // make substring throw, which the catch below handles.
                    stringFormat = stringFormat.substring(0, 1).toUpperCase() + stringFormat.substring(1);
                    textFormat.setText(stringFormat);
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // reset the caret position while typing.
                    valueInput.setSelection(valueInput.getText().length());
                    valueInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    valueInput.addTextChangedListener(this);
                }
            }
        });

        phoneNumber = (ContactCompleteTextView) rootView.findViewById(R.id.number);
        View pickContactButton = rootView.findViewById(R.id.pick_contact);
        progressBar = (ProgressBar) rootView.findViewById(R.id.waiting);

        priceView = rootView.findViewById(R.id.price_view);
        resultTitle = (TextView) rootView.findViewById(R.id.result_title);
        // The link stays hidden until a top-up request fails with errorCode; clicking it opens the
        // forgot-password dialog shared with UpdateProfileFragment.
        resetPasswordView = rootView.findViewById(R.id.reset_password);
        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateProfileFragment.showForgotPasswordDialog(getActivity(), rootView, PostpaidTopUpFragment.this);
            }
        });

        priceText = (TextView) rootView.findViewById(R.id.price);
        rootView.findViewById(R.id.postpaid_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarrierDialog();
            }
        });
        priceLayout = rootView.findViewById(R.id.price_layout);
        timeText = (TextView) rootView.findViewById(R.id.time);
        submitButton = (TextView) rootView.findViewById(R.id.submit);
        getPriceButton = rootView.findViewById(R.id.get_price);
        getPrice2Button = rootView.findViewById(R.id.get_price2);
        // Opens the help dialog that shows how to check the postpaid bill with each carrier.
        rootView.findViewById(R.id.postpaid_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarrierDialog();
            }
        });

        // The password row is shown only when the app requires a password, and the submit handler
        // checks the same flag before rejecting an empty password.
        passwordLayout = rootView.findViewById(R.id.password_layout);
        if (getApp().isPasswordRequired()) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        final TextInputLayout numberInput = (TextInputLayout) rootView.findViewById(R.id.number_input);

        // Starts the permission check and then the system contact picker; the result arrives
        // through onActivityResult.
        pickContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolvePageName();
            }
        });

        // The suggestion dropdown is shown through a short postDelayed, so the call runs after the
        // focus change has finished being handled.
        phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                phoneNumber.showDropDown();
                            }
                        }, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Touching the field also opens the suggestions; returning false lets the normal touch
        // handling, such as cursor placement, still happen.
        phoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                phoneNumber.showDropDown();

                return false;
            }
        });

        // After a suggestion is chosen the dropdown and keyboard are closed; the text change that
        // the choice causes clears selectedContact through the watcher below.
        phoneNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                phoneNumber.dismissDropDown();
                KeyboardUtils.hideKeyboard(activity);
            }
        });

        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit, including setText from code, clears selectedContact, so a contact counts
            // as selected only when it is assigned after its number is written into the field.
            @Override
            public void afterTextChanged(Editable s) {
                selectedContact = null;
                try {
                    // As with the amount field, the listener is detached around setText to stop
                    // the formatter from calling itself again.
                    phoneNumber.removeTextChangedListener(this);
                    phoneNumber.setText(PhoneNumberFormatter.format(phoneNumber.getText().toString()));
                    phoneNumber.setSelection(phoneNumber.getText().length());
                    phoneNumber.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Suggestions come from the saved top-up contacts, or from the user's own phone when none
        // are saved; with null no adapter is set and no suggestions appear.
        contacts = loadContacts();
        if (contacts != null) {
            phoneNumber.setAdapter(new ArrayAdapter<ContactInfo>(activity, R.layout.phone_number_layout, contacts));
        }

        // Both price buttons run the same query against the current amount field.
        getPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPrice(rootView);
            }
        });
        getPrice2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPrice(rootView);
            }
        });

        // Auto fill value
        if (getArguments() != null && getArguments().containsKey("value")) {
            // The argument is in units of money and the field is in thousands, so integer division
            // drops the remainder: 55500 fills the field with 55, and the text watcher then
            // formats it.
            final int value = getArguments().getInt("value");
            valueInput.setText("" + value / 1000);
        }
        if (getArguments() != null && getArguments().containsKey("number")) {
            // Setting the number goes through the phone watcher, so it is reformatted and leaves
            // selectedContact null.
            final String val = getArguments().getString("number");
            phoneNumber.setText(val);
        }

        // Validates the number and password, remembers the number, then asks for confirmation
        // before sending the order.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked on the formatted text, so separators added by the
                // formatter count toward the 10 characters.
                if (phoneNumber.getText().length() < 10) {
                    numberInput.setError("Bạn chưa nhập SĐT");
                    numberInput.setErrorEnabled(true);
                    return;
                }

                String number = phoneNumber.getText().toString();
                // The regex keeps '+' as well as digits, so the number sent to the server and
                // saved may start with '+'.
                final String digits = number.replaceAll("[^\\d+]", "");  // remove all non-digit number

                numberInput.setErrorEnabled(false);

                EditText passwordEditText = (EditText) rootView.findViewById(R.id.password);

                TextInputLayout passwordInput = (TextInputLayout) rootView.findViewById(R.id.password_input);
                final String pwd = passwordEditText.getText().toString();

                // The empty-password check applies only when a password is required; otherwise an
                // empty password goes on to be hashed and sent.
                if(getApp().isPasswordRequired()){
                    if(pwd.equals("")){
                        passwordInput.setErrorEnabled(true);
                        passwordInput.setError("Bạn chưa nhập mật khẩu");
                        return;
                    }
                }
                passwordInput.setErrorEnabled(false);

                // The number is saved as postpaid before the user confirms, so it stays in the
                // contact list even if the dialog is cancelled; a picked contact keeps its name,
                // while a typed number is saved without one.
                if (selectedContact != null) {
                    selectedContact.setPrepaid(false);
                    saveContact(selectedContact.getName(), selectedContact.getNumber(),selectedContact.getPrepaid());
                } else {
                    saveContact("", digits,false);
                }

                // Keeps a final reference so the response callbacks can clear the password after
                // success or when the form is reset.
                final EditText _pwdInput = passwordEditText;

                // The dialog text uses amountValue and the type from the last successful price
                // query, together with the formatted number as the user sees it.
                new MaterialDialog.Builder(activity)
                        .title("Xác nhận")
                        .content("" + TopupOrder.describeType(topUpRequest.getType()) + " " + AppUtils.formatKilo(amountValue) + " cho SĐT trả sau " + number)
                        .positiveText("TIẾP TỤC")
                        .negativeText("HỦY")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {

                                // A non-cancellable progress dialog stays up until one of the
                                // response callbacks dismisses it.
                                final MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                                        .title(R.string.title_requesting).content(R.string.msg_waiting).progress(true, 0).canceledOnTouchOutside(false)
                                        .show();

                                // Only the MD5 of the password is sent; when no password is
                                // required this is the hash of whatever the field holds, possibly
                                // empty.
                                final String md5 = AppUtils.md5(pwd);

                                // The order uses the value stored by the last price query rather
                                // than re-reading the amount field, so later edits to the field do
                                // not change what is ordered.
                                PeltelixApi.requestTopup(TopupOrder.TYPE_DEPOSIT_AFTERPAY, topUpRequest.getValue(), 0, digits, 0,md5,
                                        new ResponseHandler() {
                                            @Override
                                            public void onFinish() {
                                                progressDialog.dismiss();
                                                Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public boolean onResult(JSONObject result) {
                                                progressDialog.dismiss();

                                                try {
                                                    if (!isAdded() || getActivity() == null)
                                                        return false;

                                                    // Nothing is shown unless checkLogin accepts the
                                                    // response; the 1003 passed in is the same code the
                                                    // price query uses.
                                                    if (checkLogin(result, 1003)) {
                                                        final int status = result.optInt("status");
                                                        String message = result.optString("message");
                                                        if (status == 1) {
                                                            JSONObject data = result.getJSONObject("data");
                                                            int price = data.optInt("price");
                                                            String _message = data.optString("message");
                                                            final int value = data.optInt("value");
                                                            String type = data.optString("type");
                                                            String rNumber = data.optString("number");
                                                            int repeat = data.optInt("repeat");
                                                            int requireDeposit = data.optInt("require_deposit");
                                                            int prepaid = data.optInt("prepaid");
                                                            // A missing time is treated as 0 seconds before it
                                                            // is formatted for display.
                                                            final long time = data.has("time")? data.getLong("time") : 0;

                                                            final View resultView = activity.getLayoutInflater().inflate(R.layout.topup_request_result, null, false);
                                                            final TextView valueLabel = (TextView) resultView.findViewById(R.id.valuelabel);
                                                            final TextView priceText = (TextView) resultView.findViewById(R.id.price);
                                                            final TextView valueText = (TextView) resultView.findViewById(R.id.ivalue);
                                                            final TextView numberText = (TextView) resultView.findViewById(R.id.number);
                                                            final TextView typeText = (TextView) resultView.findViewById(R.id.type);
                                                            final TextView repeatText = (TextView) resultView.findViewById(R.id.repeat);
                                                            final TextView timeText = (TextView) resultView.findViewById(R.id.time);
                                                            final TextView messageText = (TextView) resultView.findViewById(R.id.message);
                                                            final TextView subsTypeTextView = (TextView) resultView.findViewById(R.id.subs_type);


                                                            valueLabel.setText("Số tiền nạp: ");
                                                            priceText.setText(String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatInt(price)));
                                                            valueText.setText(NumberFormatter.getInstance().formatInt(value));
                                                            typeText.setText(TopupOrder.describeType(type));
                                                            numberText.setText(PhoneNumberFormatter.format(rNumber));
                                                            // The server's prepaid field decides the label, with
                                                            // 1 meaning prepaid and any other value postpaid.
                                                            subsTypeTextView.setText((prepaid == 1)?"Số trả trước" : "Số trả sau");
                                                            repeatText.setVisibility(View.GONE);
                                                            messageText.setText(_message);
                                                            timeText.setVisibility(View.VISIBLE);
                                                            timeText.setText("Thời gian nạp trước: " + DateFormatter.formatShortDateTimeFromSeconds(time));

                                                            // When the server asks for a deposit, the deposit
                                                            // screen opens with that amount and the method
                                                            // returns at once, so neither the result dialog nor
                                                            // the password clearing below runs.
                                                            if(requireDeposit > 0){
                                                                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                                                intent.putExtra("fragment", DepositFragment.class.getName());
                                                                intent.putExtra("amount", requireDeposit);
                                                                intent.putExtra("title", "Thanh toán");
                                                                startActivity(intent);
                                                                return true;
                                                            } else {
                                                                final int deposit = requireDeposit;
                                                                // With no deposit required, the order details are
                                                                // shown in a dialog whose negative button resets the
                                                                // form and whose neutral button opens the top-up
                                                                // history.
                                                                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                                                                builder.title("Đơn hàng!");
                                                                builder.customView(resultView, true);
                                                                builder.negativeText("Nạp cho SĐT khác");
                                                                builder.callback(new MaterialDialog.ButtonCallback() {
                                                                    @Override
                                                                    public void onPositive(MaterialDialog dialog) {
                                                                        super.onPositive(dialog);
                                                                        dialog.dismiss();
                                                                        Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                                                        intent.putExtra("fragment", DepositFragment.class.getName());
                                                                        intent.putExtra("amount", deposit);
                                                                        intent.putExtra("title", "Thanh toán");
                                                                        startActivity(intent);
                                                                    }

                                                                    // reset the form to top up another number
                                                                    @Override
                                                                    public void onNegative(MaterialDialog dialog) {
                                                                        // Clears every field and hides the price area, and
                                                                        // disables submit, so a new price query is needed
                                                                        // before another order.
                                                                        priceView.setVisibility(View.GONE);
                                                                        _pwdInput.setText("");
                                                                        valueInput.setText("");
                                                                        PostpaidTopUpFragment.this.priceText.setText("");
                                                                        priceLayout.setVisibility(View.INVISIBLE);
                                                                        PostpaidTopUpFragment.this.timeText.setText("");
                                                                        phoneNumber.setText("");
                                                                        phoneNumber.clearFocus();
                                                                        phoneNumber.dismissDropDown();
                                                                        submitButton.setEnabled(false);
                                                                    }

                                                                    // Opens the history screen in a
                                                                    // SingleFragmentActivity, the same screen the
                                                                    // options menu opens.
                                                                    @Override
                                                                    public void onNeutral(MaterialDialog dialog) {
                                                                        Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                                                        intent.putExtra("fragment", HistoryTabFragment.class.getName());
                                                                        startActivity(intent);
                                                                    }
                                                                });
                                                                builder.neutralText("Xem lịch nạp thẻ");
                                                                builder.show();
                                                            }
                                                            // Runs only on the dialog branch, because the
                                                            // deposit branch has already returned.
                                                            _pwdInput.setText("");
                                                        } else {
                                                            try {
                                                                // Any failure status shows the server message; the
                                                                // reset-password link is revealed only when the code
                                                                // equals errorCode.
                                                                final String  code = result.optString("code");
                                                                if(errorCode.equals(code)){
                                                                    resetPasswordView.setVisibility(View.VISIBLE);
                                                                }
                                                            } catch (Exception ex){
                                                                ex.printStackTrace();
                                                            }

                                                            Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    // Both this path and the catch below return true, so
                                                    // after the early attachment check the handler
                                                    // always reports the response as handled.
                                                    return true;

                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    Toast.makeText(activity, "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                                                }

                                                return true;
                                            }
                                        });

                                // The event is logged as soon as the request is sent, not when it
                                // succeeds, and carries the type, value, provider and displayed
                                // number with a trailing 0.
                                getApp().trackEvent(AppConstants.TYPE_CARD, AppConstants.TYPE_SCHEDULE_TOPUP,
                                        "" + topUpRequest.getType() + " " + topUpRequest.getValue() + " " + topUpRequest.getProvider() + " " + phoneNumber.getText().toString() + " 0");
                            }
                        })
                        .show();
            }
        });

        // Touching outside the inputs anywhere in the layout hides the soft keyboard.
        KeyboardUtils.bindHideKeyboardOnTouch(activity, rootView);

        return rootView;
    }   // end onCreateView


    /**
     * Request code 103 is shared with the settings-screen launch in resolvePageName; the picker
     * opens only if every requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 103
                && PermissionHelper.isAllGranted(grantResults)) {
            pickContact();
        }
    }

    /**
     * 1002 is the contact picker result and 103 is the return from the app settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // A cancelled pick or an intent without a URI is ignored, leaving the field unchanged.
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                onContactPicked(data.getData());
            }
        } else if (requestCode == 103) {
            // người dùng trở lại từ màn hình settings của Android
            if ((ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                pickContact();
            }
        }
    }

    /*Kiểm tra thông tin của SĐT được chọn*/
    private void onContactPicked(Uri contactUri) {
        // Each entry pairs a contact name, as key, with one of its numbers, as value; a null or
        // empty list is only logged.
        final ArrayList<KeyValue> contacts = ConvertContactManager.readPhoneContacts(getApp(), contactUri);
        if (contacts != null && contacts.isEmpty() == false) {
            // A contact with a single number fills the field straight away; the number is written
            // before selectedContact is set because writing it clears selectedContact.
            if (contacts.size() == 1) {
                KeyValue contact = contacts.get(0);
                phoneNumber.setText(contact.getValue());
                selectedContact = new ContactInfo(contact.getKey(), contact.getValue(),true);
            } else {    // danh sách SĐT có nhiều SĐT thì cho người dùng chọn
                // With several numbers the dialog lists the numbers, titled with the first entry's
                // name, and the chosen one becomes both the field text and the selected contact.
                final String title = contacts.get(0).getKey();
                final ArrayList<String> names = new ArrayList<>();
                for (KeyValue o : contacts) {
                    names.add(o.getValue());
                }
                new MaterialDialog.Builder(activity)
                        .title(title)
                        .items(names)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
                                phoneNumber.setText(names.get(i));
                                selectedContact = new ContactInfo(title, names.get(i),true);
                            }
                        })
                        .show();
            }
        } else {
            Log.d(TAG, "error getContacts from intent data");
        }
    }

    /**
     * Opens the contact picker when both contact permissions are granted; otherwise it explains
     * why they are needed and then requests them or sends the user to settings.
     */
    private void resolvePageName() {
        if ((ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {

            pickContact();

        } else {

            new MaterialDialog.Builder(activity).content(R.string.msg_permission_contact).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    if (DeviceHelper.isMarshmallowOrAbove()) {
                        // The stored flag defaults to true and is set to false on the first
                        // request, which separates a first request from a later one.
                        boolean firstRequest = AppPreferences.getInstance(getApp()).getBoolean("permission_contact_1", true);

                        // After the first request, if the system no longer wants to show a
                        // rationale for either permission, asking again would show nothing, so the
                        // app details settings screen is opened instead.
                        if (!firstRequest && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            // the user refused permanently, so open the app settings screen
                            try {
                                // The settings screen opens for the fixed package name, and its
                                // return comes back through onActivityResult with code 103, where
                                // the permissions are checked again.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.peltelix", null);
                                intent.setData(uri);
                                startActivityForResult(intent, 103);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                activity.showErrorDialogById(R.string.msg_e_601_not_define);
                            }
                        } else {

                            // The flag is cleared only once; later requests skip this write.
                            if (firstRequest) {
                                AppPreferences.getInstance(getApp()).putBoolean("permission_contact_1", false);
                            }

                            requestPermissions(
                                    PermissionHelper.contactsPermissions(),
                                    103
                            );
                        }
                    } else {
                        // On versions before runtime permissions there is nothing to request, so
                        // only the error dialog is shown.
                        activity.showErrorDialogById(R.string.msg_e_601_not_define);
                    }
                }
            }).build().show();

        }
    }

    /**
     * Opens the system contact list; its result returns to onActivityResult under code 1002.
     */
    private void pickContact() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // If no app can handle the pick intent, the exception is caught and a not-supported
            // error dialog is shown instead.
            startActivityForResult(intent, 1002);
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.showErrorDialogById(R.string.msg_e_600_not_support);
        }
    }

    /**
     * Asks the server for the cheapest price for the amount typed and prepares topUpRequest for
     * submission.
     */
    private void queryPrice(final View rootView) {

        // Submit stays disabled until a successful response re-enables it, so an old quote cannot
        // be submitted after the amount changes; an empty amount also leaves it disabled.
        submitButton.setEnabled(false);

        final String value = valueInput.getText().toString().replaceAll("[^\\d+]", "");

        // The field shows thousands, so typing 200 asks for a price on 200000.
        amount = NumberParser.parseIntOrDefault(value, 0) * 1000;
        // Empty or zero input stops here with a toast, before any view changes or network call.
        if (amount == 0) {
            activity.showToast("Bạn chưa nhập số tiền");
            return;
        }

        titleText.setVisibility(View.GONE);

        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        // The slide-up animation plays only the first time the price area is shown, and is skipped
        // while it is already visible.
        if (priceView.getVisibility() == View.GONE) {
            slideUp.setDuration(700);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the animation ends the scroll view moves down so the newly shown price
                    // area is in view.
                    scrollView.scrollTo(0, scrollView.getBottom());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            priceView.startAnimation(slideUp);
            priceView.setVisibility(View.VISIBLE);
            phoneNumber.dismissDropDown();
        }

        // The previous quote is hidden and the progress bar shown while the request is in flight.
        priceLayout.setVisibility(View.GONE);
        timeText.setText("");
        progressBar.setVisibility(View.VISIBLE);

        // Requests a postpaid price for the amount in full units of money, for example 50000
        // rather than 50.
        PeltelixApi.getConfigPrice(TopupOrder.TYPE_DEPOSIT_AFTERPAY, amount, 0, new ResponseHandler() {
            @Override
            public void onFinish() {
                // Callbacks can arrive after the fragment is detached, so views and the activity
                // are touched only while it is still added.
                if (!isAdded() || getActivity() == null)
                    return;

                progressBar.setVisibility(View.GONE);
                submitButton.setEnabled(false);
                activity.showErrorDialogById(R.string.msg_e_601_not_define);
            }

            @Override
            public boolean onResult(JSONObject result) {
                // Both this path and the ones below return false; when detached, the response is
                // ignored.
                if (!isAdded() || getActivity() == null)
                    return false;

                progressBar.setVisibility(View.GONE);
                try {
                    if (checkLogin(result, 1003)) {
                        final int status = result.optInt("status");
                        String message = result.optString("message");

                        // data is read before status is checked, so a response without data ends
                        // in the catch below and shows a toast, even for a failure status.
                        final JSONObject data = result.getJSONObject("data");
                        if (status == 1) {
                            final int price = data.optInt("price");
                            // Stored in the field because the submit confirmation reads it later.
                            amountValue = data.optInt("value");
                            final String _message = data.optString("message");
                            final long time = data.has("time")? data.getLong("time") : 0;

                            priceLayout.setVisibility(View.VISIBLE);
                            priceText.setText(String.format(getCachedResources().getString(R.string.format_amount_full), NumberFormatter.getInstance().formatInt(price)));
                            resultTitle.setText("Giá rẻ nhất tìm thấy: " + _message);
                            // The surplus note is added only when the server would top up more
                            // than was asked: for 50000 asked and 60000 returned, the text says
                            // the extra is used next month.
                            String extraMessage = (amountValue > amount)? " (số tiền thừa sẽ được dùng cho tháng sau)" : "";
                            timeText.setText(AppUtils.fromHtml("Examplo sẽ nạp cho bạn <b>" + NumberFormatter.getInstance().formatInt(amountValue) + "</b>"+ extraMessage+". Thời gian nạp trước " + DateFormatter.formatShortDateTimeFromSeconds(time)));

                            // Only a successful quote fills the request, so submit always sends
                            // the type and value of the last priced amount.
                            topUpRequest.setType(TopupOrder.TYPE_DEPOSIT_AFTERPAY);
                            topUpRequest.setValue(amount);
                            topUpRequest.setRepeat(false);

                            submitButton.setEnabled(true);

                        } else {
                            // A failure that comes with a link offers to open it through the
                            // deep-link router; either button then closes the host activity.
                            final String link = data.optString("link");
                            if (TextUtils.isEmpty(link) == false) {
                                new MaterialDialog.Builder(activity).title(R.string.title_notify).content(message)
                                        .positiveText("Đồng ý")
                                        .negativeText("Bỏ qua")
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                                // Declining the link still closes the whole host
                                                // activity, not just the dialog.
                                                activity.finish();
                                            }
                                        })
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                                DeepLinkRouter.getInstance().openLink(activity, link);
                                                activity.finish();
                                            }
                                        }).show();
                            } else {
                                new MaterialDialog.Builder(activity).title(R.string.title_notify).content(message)
                                        .negativeText(R.string.close).show();
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, R.string.msg_e_601_not_define, Toast.LENGTH_LONG).show();
                }
                // Every path reaches this return of false, apart from the early return when
                // detached, which also returns false.
                return false;
            }
        });

        // Logged as soon as the query is sent, using the amount in full units of money.
        getApp().trackEvent(AppConstants.TYPE_CARD, AppConstants.TYPE_FIND_PRICE_POSTPAID_TOPUP, "" + amount);
    }

    /**
     * Returns the shared saved list itself, not a copy, so saveContact's later changes edit the
     * same list object.
     */
    private List<ContactInfo> loadContacts() {

        // With no saved contacts, the user's own phone becomes the only suggestion, and null is
        // returned when that phone is missing or empty.
        if (getApp().getAppState().getTopupContacts().size() == 0) {
            // load SĐT đăng ký
            if (getApp().getCurrentUser().getPhone() != null && !getApp().getCurrentUser().getPhone().equals("")) {
                List<ContactInfo> accounts = new ArrayList<>();
                // The fallback entry has an empty name and is marked prepaid only when the app
                // state's prepaid flag equals 1.
                ContactInfo account = new ContactInfo("", getApp().getCurrentUser().getPhone(), getApp().getAppState().getPrepaidFlag() == 1);
                accounts.add(account);
                return accounts;
            } else {
                return null;
            }
        } else if (getApp().getAppState().getTopupContacts().size() > 0) {
            return getApp().getAppState().getTopupContacts();
        }

        return null;
    }

    /**
     * Adds or updates an entry in the shared top-up contact list and then persists the whole list.
     */
    private void saveContact(String name, String number, boolean isPrepaid) {

        // Lưu những SĐT đã nạp kể cả nạp cho số khác
        for (ContactInfo contact : getApp().getAppState().getTopupContacts()) {
            // Numbers are matched by exact string, so the same number written with other
            // formatting counts as a new entry; only the first match is updated.
            if (contact.getNumber().equals(number)) {   // old, then update prepaid flag and non-empty name only
                // An empty name never overwrites a stored one, while the prepaid flag is always
                // replaced.
                if (!TextUtils.isEmpty(name)) {
                    contact.setName(name);
                }
                contact.setPrepaid(isPrepaid);
                AppPreferences.saveTopupContacts(activity, getApp().getAppState().getTopupContacts());
                return;
            }
        }
        // A number seen for the first time is appended and the full list is saved.
        getApp().getAppState().getTopupContacts().add(new ContactInfo(name, number, isPrepaid));
        AppPreferences.saveTopupContacts(activity,getApp().getAppState().getTopupContacts());
    }

    /**
     * Adds the top-up help menu on top of whatever the base class inflates.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_topup_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both known items do their own work but still fall through to the base implementation,
        // and its result is returned.
        switch (item.getItemId()) {
            case R.id.topup_scheduler:
                Intent deposit = new Intent(activity,SingleFragmentActivity.class);
                deposit.putExtra("fragment", HistoryTabFragment.class.getName());
                startActivity(deposit);
                break;
            case R.id.chat:
                AppUtils.openChat(activity);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a help dialog with three carrier entries, each launching a dial or SMS action to
     * check the postpaid bill.
     */
    private void showCarrierDialog(){

        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.postpaid_query)
                .iconRes(R.mipmap.ic_help)
                .customView(R.layout.postpaid_query, true)
                .positiveText(R.string.close).build();


        // The views are looked up in the dialog's custom view, which exists once build() has
        // returned.
        View viettel = dialog.getCustomView().findViewById(R.id.viettel);
        View vina = dialog.getCustomView().findViewById(R.id.vina);
        View mobi = dialog.getCustomView().findViewById(R.id.mobi);

        viettel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry dials a USSD code; the other two send a fixed SMS text to a
                // short code through the same helper.
                AppUtils.openSmsOrDial(new Carrier().setActionType(Carrier.ACTION_CALL).setDialCode("*199#"),activity);
            }
        });
        vina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new Carrier configured through chained setters, so the
                // entries share no state.
                AppUtils.openSmsOrDial(new Carrier().setActionType(Carrier.ACTION_SMS).setSmsContent("CUOC").setShortCode("9889"),activity);
            }
        });
        mobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openSmsOrDial(new Carrier().setActionType(Carrier.ACTION_SMS).setSmsContent("TC").setShortCode("9233"),activity);
            }
        });

        dialog.show();
    }

    /**
     * Returns the title for this screen, shown as the postpaid bill page.
     */
    @Override
    public String getPageName() {
        return "Cước trả sau";
    }
}
