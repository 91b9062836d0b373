/*
 * Loads one bill-payment service by code, lets the user pick a sub-service in a spinner and enter
 * a customer code, looks up the bill, and pays it after a confirmation dialog. Control runs from
 * loadBill to resolvePageName and showBillDetail, then on user action through queryBill,
 * showPaymentDialog and submitPayment. Each network step is a PeltelixApi call whose
 * ResponseHandler touches views only while the fragment is still added. The field bill is the
 * shared state: it is null until the first load succeeds unless it was passed as an argument.
 * Every later step indexes bill's sub-service list by the spinner position. Past lookups appear in
 * a history list that refills the form when tapped, and for service code TTTH the lookup lists
 * packages instead, each opening the same payment dialog with its own price and key.
 */
package com.peltelix.screen.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.jiongbull.jlog.JLog;
import com.squareup.picasso.Picasso;
import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.DepositFragment;
import com.peltelix.card.HistoryTabFragment;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillSubServiceFragment extends BaseFragment {
    private Spinner cardValueSpinner;
    private EditText codeInput;
    private LinearLayout getBillButton;
    private TextView guideText;
    private TextView guideHeaderText;
    private TextView historyHeaderText;
    private View guideIndicator;
    private View historyIndicator;
    private RecyclerView historyList;
    private BillService bill;
    private BaseActivity activity;
    private BillHistoryAdapter historyAdapter;
    /**
     * The same list instance is handed to historyAdapter, so loadBill refills it in place and only
     * needs notifyDataSetChanged to refresh the rows.
     */
    private ArrayList<BillHistoryItem> historyItems = new ArrayList<BillHistoryItem>();
    private View rootView;
    /**
     * Spinner position applied by resolvePageName; it starts at 0 and changes only when a
     * sub-service id matches telco, so a reload with no match keeps the previous value.
     */
    private int selectedIndex;
    /**
     * Views of the most recently built payment dialog; submitPayment reads passwordInput from
     * here, so it always hashes the text of the last dialog created.
     */
    private View positiveButton;
    private EditText passwordInput;
    /**
     * Starts at 1 and is changed only by the reminder checkbox listener, so its value carries over
     * from one payment dialog to the next.
     */
    private int reminderFlag = 1;
    /**
     * Set from the arguments only when no bill was passed; resolvePageName uses it to preselect
     * the matching sub-service.
     */
    private String telco;
    RecyclerView tvPackageList;
    LinearLayout tvPackageBlock;
    private String serviceType;
    /**
     * Shared by reference with tvPackageAdapter, which renders whatever queryBill puts here.
     */
    ArrayList<TvPackage> tvPackages = new ArrayList<>();
    private View loadingParent;
    private ProgressBar loadingBar;
    private RoundTextView retryButton;
    TvPackageAdapter tvPackageAdapter;
    /**
     * Sub-service picked at the last queryBill; package rows pay against it, which works because
     * packages only appear after a query has set it.
     */
    BillSubService selectedItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must extend BaseActivity, otherwise this cast throws; the typed reference is
        // later used for toasts, dialogs and hiding the keyboard.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the scheduler and chat menu entries
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bill_sub_service_fragment, container, false);
        cardValueSpinner = (Spinner) rootView.findViewById(R.id.card_value);
        codeInput = (EditText) rootView.findViewById(R.id.value);
        getBillButton = (LinearLayout) rootView.findViewById(R.id.get_bill);
        guideText = (TextView) rootView.findViewById(R.id.txt_guide);
        guideHeaderText = (TextView) rootView.findViewById(R.id.txt_head_guide);
        historyHeaderText = (TextView) rootView.findViewById(R.id.txt_head_history);
        historyList = (RecyclerView) rootView.findViewById(R.id.lv_history);
        tvPackageBlock = (LinearLayout) rootView.findViewById(R.id.block_tvPackage);
        guideIndicator = rootView.findViewById(R.id.v_indicator);
        historyIndicator = rootView.findViewById(R.id.v_his_indicator);
        // A null bill means the fragment was opened with a raw number, type and telco rather than
        // a service object; the branch below then loads by the type string and prefills the
        // number.
        bill = (BillService) getArguments().getSerializable("bill");
        tvPackageList = (RecyclerView) rootView.findViewById(R.id.rc_tv);
        loadingParent = rootView.findViewById(R.id.sub_service_loading_parent);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.sub_service_loading);
        retryButton = (RoundTextView) rootView.findViewById(R.id.sub_service_retry);
        AppUtils.tintProgressBar(getApp(), loadingBar);
        historyAdapter = new BillHistoryAdapter(historyItems, activity);
        historyList.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(layout);
        historyList.setAdapter(historyAdapter);
        if (bill==null) {
            String displayValue = getArguments().getString("number");
            serviceType = getArguments().getString("type");
            telco = getArguments().getString("telco");
            codeInput.setText(displayValue);
            loadBill(serviceType);
        } else {
            loadBill(bill.serviceCode);
        }

        // Either an Enter key event or the IME Done action runs the lookup; returning false lets
        // the editor still apply its default handling.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    queryBill();
                }
                return false;
            }
        });

        guideHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        historyHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });


        tvPackageList.setHasFixedSize(true);
        LinearLayoutManager layoutHorizontal = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // Auto-measure lets the horizontal package list size its height to its items.
        layoutHorizontal.setAutoMeasureEnabled(true);
        tvPackageList.setLayoutManager(layoutHorizontal);

        tvPackageAdapter = new TvPackageAdapter(activity, tvPackages);
        tvPackageList.setAdapter(tvPackageAdapter);
        // Only views that exist at this point get the keyboard-hiding listener; views added later
        // are not walked.
        hideKeyboardOnTouch(rootView);
        // Repeats the same branch as creation; once a load has succeeded bill is non-null, so a
        // retry reloads by the loaded service code.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bill==null) {
                    loadBill(serviceType);
                } else {
                    loadBill(bill.serviceCode);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the same request code loadBill and queryBill pass to checkLogin; a successful
        // result reloads the service from scratch.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (bill==null) {
                loadBill(serviceType);
            } else {
                loadBill(bill.serviceCode);
            }
        }
    }

    /**
     * Index 0 shows the guide text; any other value shows the history list, with the indicator and
     * header colours swapped to match.
     */
    private void showTab(int i) {
        if (i == 0) {
            guideIndicator.setVisibility(View.VISIBLE);
            historyIndicator.setVisibility(View.INVISIBLE);
            historyHeaderText.setTextColor(Color.parseColor("#808080"));
            guideHeaderText.setTextColor(Color.parseColor("#000000"));
            historyList.setVisibility(View.GONE);
            guideText.setVisibility(View.VISIBLE);
        } else {
            guideIndicator.setVisibility(View.INVISIBLE);
            historyIndicator.setVisibility(View.VISIBLE);
            historyHeaderText.setTextColor(Color.parseColor("#000000"));
            guideHeaderText.setTextColor(Color.parseColor("#808080"));
            historyList.setVisibility(View.VISIBLE);
            guideText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading area, then fetches the service definition; onResult fills bill, the
     * toolbar title, the history list and the spinner, while onFinish switches the loading area to
     * its retry state.
     */
    private void loadBill(String service) {
        loadingParent.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        PeltelixApi.getBillService(service, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject object) {

                try {
                    // The reply can arrive after the fragment is detached; touching views then
                    // would fail, so it stops here.
                    if (!isAdded() || activity == null) {
                        return false;
                    }
                    loadingParent.setVisibility(View.GONE);
                    // Content is processed only when checkLogin returns true and status is 1; any
                    // other status leaves the loading area hidden and shows no message.
                    if (checkLogin(object, 1003)) {
                        int status = object.optInt("status", -1);
                        if (status == 1) {
                            JSONObject data = object.getJSONObject("data");
                            ((SingleFragmentActivity) (activity)).setToolbarTitle(data.optString("name"));
                            // From here on, retries and reloads use this object's serviceCode
                            // instead of the type argument.
                            bill = new BillService(data);
                            if (data.has("history")) {
                                JSONArray history = data.getJSONArray("history");
                                // When history exists the history tab opens first; without it the
                                // guide is shown and the history header hidden, so the user cannot
                                // switch to an empty list.
                                showTab(1);
                                historyHeaderText.setVisibility(View.VISIBLE);
                                historyItems.clear();
                                for (int i = 0; i < history.length(); i++) {
                                    historyItems.add(new BillHistoryItem(history.getJSONObject(i)));
                                }
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                showTab(0);
                                historyHeaderText.setVisibility(View.GONE);
                            }
                            // Must run after bill is assigned, because it builds the spinner from
                            // bill's sub-services.
                            resolvePageName();
                            JLog.json(object.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onFinish() {
                // Keeps the loading area visible but replaces the progress bar with the retry
                // button, whose listener calls loadBill again.
                if (isAdded() && activity != null) {
                    loadingParent.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range and flags; a tap opens the link
     * externally, or for addresses containing .jpg or .png shows the image in a full-screen
     * dialog.
     */
    public void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Range and flags are read before removeSpan runs, since a removed span no longer has a
        // position in the builder.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                String url = span.getURL();
                // The image preview loads this copy with every "https" replaced by "http", while
                // the external-open branch uses the URL as stored in the span.
                String urlhttp = url.replaceAll("https", "http");
                // The test is a plain substring match, so an address like "a.png?v=2" still counts
                // as an image.
                if (!url.contains(".jpg") && !url.contains(".png")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL().trim()));
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.showToastById(R.string.msg_e_600_not_support);
                    }
                } else {
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_image);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.gravity = Gravity.CENTER;
                    // Clears the blur flag so the content behind the translucent dialog is not
                    // blurred.
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    window.setAttributes(wlp);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

                    TextView txtClose = (TextView) dialog.findViewById(R.id.txt_close);
                    txtClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ImageView imgPreviewImage = (ImageView) dialog
                            .findViewById(R.id.img_bill);
                    // Picasso loads the image asynchronously into the dialog's ImageView; the
                    // dialog is shown right away and the picture appears when it arrives.
                    Picasso.get().load(urlhttp.trim()).into(imgPreviewImage);
                    dialog.show();
                }
            }
        };
        // The new span is added before the old one is removed, so the range is linked at every
        // step.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Gives each non-EditText view a touch listener that hides the keyboard and returns false, so
     * the touch still reaches the view's own click or scroll handling; EditTexts are skipped so
     * tapping them can still open the keyboard.
     */
    public void hideKeyboardOnTouch(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                hideKeyboardOnTouch(innerView);
            }
        }
    }

    /**
     * Builds spinner names from bill's sub-services and selects the one whose id equals telco; for
     * example, with ids 3, 5 and 7 and telco "5", the match happens when the list holds two names,
     * so selectedIndex becomes 1.
     */
    public void resolvePageName() {
        ArrayList<String> subServiceNames = new ArrayList<String>();
        for (BillSubService subService : bill.getSubServices()) {
            subServiceNames.add(subService.getName());
            if (telco != null) {
                if (subService.getId() == NumberParser.parseIntOrDefault(telco, 0)) {
                    selectedIndex = subServiceNames.size() - 1;
                }
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                activity, R.layout.spinner_item, subServiceNames);

        cardValueSpinner.setAdapter(spinnerArrayAdapter);
        // The selection is applied before the listener is attached; the explicit showBillDetail
        // call at the end renders the initial guide.
        cardValueSpinner.setSelection(selectedIndex);
        cardValueSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // Each selection change re-renders the guide and input hint for the newly
                        // selected sub-service.
                        showBillDetail();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        getBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(activity);
                queryBill();
            }
        });
        // Clearing focus keeps the code field from holding the cursor after the form is rebuilt.
        codeInput.clearFocus();
        updateInputHint();
        showBillDetail();
    }

    /**
     * Precondition: the spinner position must index bill's sub-service list, which holds because
     * the spinner adapter is built from that same list in resolvePageName.
     */
    private void showBillDetail() {
        BillSubService subService = bill.getSubServices().get(cardValueSpinner.getSelectedItemPosition());
        // Every "https" in the guide HTML becomes "http" before it is parsed into styled text.
        CharSequence content = AppUtils.fromHtml(subService.getGuide().replaceAll("https", "http"));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(content);
        // getSpans returns an array copy, so replaceUrlSpan can modify the builder while this loop
        // walks it.
        URLSpan[] urls = strBuilder.getSpans(0, content.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        guideText.setText(strBuilder);
        guideText.setClickable(true);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links in
        // the guide would not react.
        guideText.setMovementMethod(LinkMovementMethod.getInstance());
        codeInput.setHint(subService.getInputLabel());
    }

    /**
     * getCurrentFocus can be null when no view has focus; the resulting exception is caught and
     * printed, so calling this is harmless in that case.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank code (only whitespace counts as blank) shows a fixed Snackbar and sends nothing.
     */
    private void queryBill() {
        if (codeInput.getText().toString().trim().length() == 0) {
            Snackbar.make(rootView, "Vui lòng kiểm tra lại thông tin cần tra cứu", Snackbar.LENGTH_LONG).show();
            return;
        }
        // The lookup needs a loaded bill with at least one sub-service, so tapping before loadBill
        // succeeds falls to the not-defined message at the end.
        if (bill!=null && bill.getSubServices()!=null && !bill.getSubServices().isEmpty() && cardValueSpinner!=null) {
            // The progress dialog cannot be cancelled; both onResult and onFinish dismiss it.
            final MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                    .title(getCachedResources().getString(R.string.title_processing))
                    .content(getCachedResources().getString(R.string.msg_waiting))
                    .progress(true, 0)
                    .cancelable(false).canceledOnTouchOutside(false).show();
            // Captured in a field so package rows shown for this lookup can pay against the same
            // sub-service.
            selectedItem = bill.getSubServices().get(cardValueSpinner.getSelectedItemPosition());
            PeltelixApi.queryBill(bill.getServiceCode(), codeInput.getText().toString().trim(), selectedItem.getId(), new ResponseHandler() {
                @Override
                public boolean onResult(JSONObject object) {

                    if (isAdded() && getActivity() != null) {
                        progressDialog.dismiss();
                        JLog.json(object.toString());
                        try {
                            if (checkLogin(object, 1003)) {
                                int status = object.optInt("status", -1);
                                if (status == 1) {
                                    // Success is two-level: the outer status covers the request,
                                    // the inner response status covers the bill lookup itself.
                                    JSONObject response = object.getJSONObject("response");
                                    int responseStatus = response.optInt("status", -1);
                                    if (responseStatus == 1) {
                                        int amount = response.optInt("amount");
                                        // For service code TTTH the response carries options shown
                                        // as selectable packages instead of opening the payment
                                        // dialog directly.
                                        if (bill.getServiceCode().equals("TTTH")) {
                                            JSONArray options = response.getJSONArray("options");
                                            tvPackages.clear();
                                            // The adapter keeps this response so each package row
                                            // can pass it to showPaymentDialog for the message and
                                            // customer name.
                                            tvPackageAdapter.setBill(response);
                                            for (int i = 0; i < options.length(); i++) {
                                                TvPackage currentPackage = new TvPackage(options.getJSONObject(i));
                                                tvPackages.add(currentPackage);
                                            }
                                            // An empty options array hides the package block, so
                                            // no stale packages from an earlier lookup stay
                                            // visible.
                                            if (tvPackages.size() > 0) {
                                                tvPackageBlock.setVisibility(View.VISIBLE);
                                                TextView customerName = (TextView) rootView.findViewById(R.id.customer_name);
                                                customerName.setText(AppUtils.fromHtml(response.optString("msg")));
                                            } else {
                                                tvPackageBlock.setVisibility(View.GONE);
                                            }
                                            tvPackageAdapter.notifyDataSetChanged();
                                        } else {
                                            // A positive amount opens the payment dialog with an
                                            // empty package key; zero or a missing amount only
                                            // shows the response message.
                                            if (amount > 0) {
                                                showPaymentDialog(selectedItem, amount, response, "");
                                            } else {
                                                showNotifyDialog(response.optString("msg"));
                                            }
                                        }
                                    } else {
                                        showNotifyDialog(response.optString("msg"));
                                    }
                                } else {
                                    // A failed outer status reports the desc field, unlike the
                                    // inner failures that report msg.
                                    String message = object.optString("desc");
                                    showNotifyDialog(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                    return false;
                }

                @Override
                public void onFinish() {
                    // Dismisses the progress dialog and shows a fixed connection message while the
                    // fragment is still attached.
                    if (isAdded() && getActivity() != null) {

                        progressDialog.dismiss();
                        Snackbar.make(rootView, "Vui lòng kết nối internet!", Snackbar.LENGTH_LONG).show();
                    }
                }
            });

        }else {
            // Reached when no sub-service list is available, for example before the service has
            // loaded.
            Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by plain bills, which pass an empty packageKey, and TV packages, which pass their own
     * key and price; jo supplies the message and customer name shown in the dialog.
     */
    private void showPaymentDialog(final BillSubService subService, final int amount, JSONObject jo, final String packageKey) {
        try {
            MaterialDialog md = new MaterialDialog.Builder(activity)
                    .title("XÁC NHẬN THANH TOÁN")
                    .customView(R.layout.dialog_confirm_pass, true)
                    .positiveText("Thanh toán")
                    .canceledOnTouchOutside(false)
                    .negativeText(R.string.close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction action) {
                            // Reads reminderFlag at click time, so the checkbox state when the
                            // user confirms is what gets sent.
                            submitPayment(subService.getId(), amount, reminderFlag, packageKey);
                        }
                    }).build();

            TextView txtMsg = (TextView) md.getCustomView().findViewById(R.id.txtMsg);
            TextView txtCustName = (TextView) md.getCustomView().findViewById(R.id.txt_cust_name);
            TextView txtAmount = (TextView) md.getCustomView().findViewById(R.id.txt_amount);
            String messsage = jo.optString("msg");
            txtMsg.setText(messsage);
            // The message is set but kept hidden; only the customer name and formatted amount are
            // visible.
            txtMsg.setVisibility(View.GONE);
            String amountString = String.format(
                    getCachedResources().getString(
                            R.string.format_amount_full), NumberFormatter
                            .getInstance().formatInt(amount));
            txtCustName.setText(jo.optString("cust_name"));
            txtAmount.setText(amountString);
            // Kept in a field so the TextWatcher below can toggle it.
            positiveButton = md.getActionButton(DialogAction.POSITIVE);
            passwordInput = ((EditText) md.getCustomView().findViewById(R.id.password));

            // When a password is required, paying stays disabled until the field has non-blank
            // text; typing only spaces keeps the button disabled.
            if (getApp().isPasswordRequired()) {
                positiveButton.setEnabled(false);

                passwordInput.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        positiveButton.setEnabled(s.toString().trim()
                                .length() > 0);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                positiveButton.setEnabled(true);
                // Without a required password the whole password row is hidden and paying is
                // enabled at once.
                LinearLayout wrapperPassword = (LinearLayout) md.getCustomView().findViewById(R.id.rl_pass);
                wrapperPassword.setVisibility(View.GONE);

            }
            CheckBox showPassword = (CheckBox) md.getCustomView().findViewById(R.id.showPassword);
            showPassword
                    .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Unchecked masks the password with the password input type and
                            // transformation; checked shows it as plain text.
                            passwordInput
                                    .setInputType(!isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            : InputType.TYPE_CLASS_TEXT);
                            passwordInput
                                    .setTransformationMethod(
                                            !isChecked ?
                                                    PasswordTransformationMethod
                                                            .getInstance()
                                                    : null);
                        }
                    });
            CheckBox reminder = (CheckBox) md.getCustomView().findViewById(R.id.cb_reminder);
            reminder.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reminderFlag = isChecked ? 1 : 0;
                }
            });
            // Falls back to the accent colour when the theme defines no widget colour, which reads
            // as 0.
            int widgetColor = ThemeSingleton.get()
                    .widgetColor;
            MDTintHelper.setTint(showPassword, widgetColor != 0 ? widgetColor
                    : getCachedResources().getColor(
                    R.color.accent));
            MDTintHelper.setTint(passwordInput, widgetColor != 0 ? widgetColor
                    : getCachedResources().getColor(
                    R.color.accent));

            md.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the current code field text, so edits made after the lookup are what gets paid,
     * together with the password text hashed by AppUtils.md5 and the reminder flag.
     */
    private void submitPayment(int subServiceId, int amount, int reminder, String packageKey) {


        final MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                .title(getCachedResources().getString(R.string.title_processing))
                .content(getCachedResources().getString(R.string.msg_waiting))
                .progress(true, 0).cancelable(false).canceledOnTouchOutside(false)
                .show();
        PeltelixApi.payBill(bill.getServiceCode(), codeInput.getText().toString().trim(), subServiceId, amount, AppUtils.md5(passwordInput.getText().toString().trim()), reminder, packageKey, new ResponseHandler() {

            @Override
            public boolean onResult(final JSONObject jo) {
                if (isAdded() && getActivity() != null) {
                    JLog.json(jo.toString());
                    progressDialog.dismiss();
                    try {
                        int status = jo.optInt("status", -1);
                        if (status == 1) {
                            JSONObject result = jo.getJSONObject("data");
                            final int require_deposit = result.optInt("require_deposit");
                            // A positive require_deposit offers to open the deposit screen
                            // carrying that amount; otherwise the server message is shown as the
                            // outcome.
                            if (require_deposit > 0) {
                                new MaterialDialog.Builder(activity)
                                        .title(R.string.title_notify)
                                        .content(result.optString("message", getCachedResources().getString(R.string.msg_e_601_not_define)))
                                        .positiveText(R.string.wallet_recharge)
                                        .negativeText(R.string.close)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog materialDialog) {
                                                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                                intent.putExtra("fragment", DepositFragment.class.getName());
                                                intent.putExtra("amount", require_deposit);
                                                intent.putExtra("title", "Thanh toán");
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            } else {
                                showNotifyDialog(result.optString("message"));
                            }
                        } else {
                            // Any status other than 1 shows the message field of the top-level
                            // reply.
                            showNotifyDialog(jo.optString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returns true only when the reply was handled while attached; a detached
                    // fragment returns false and leaves the progress dialog as is.
                    return true;
                }
                return false;
            }

            @Override
            public void onFinish() {
                if (isAdded() && getActivity() != null) {
                    // Dismisses the progress dialog and shows the generic not-defined message
                    // while still attached.
                    progressDialog.dismiss();
                    Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
                }
            }
        });


    }

    private void showNotifyDialog(String message) {
        new MaterialDialog.Builder(activity).title(R.string.title_notify).content(message).canceledOnTouchOutside(false).negativeText(R.string.close).show();
    }

    /**
     * Sets the same hint showBillDetail sets, from the sub-service at the current spinner
     * position.
     */
    private void updateInputHint() {
        BillSubService subService = bill.getSubServices().get(cardValueSpinner.getSelectedItemPosition());
        codeInput.setHint(subService.getInputLabel());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_topup_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the history screen in a SingleFragmentActivity; the break after the block
            // keeps it from falling into the chat case.
            case R.id.topup_scheduler: {
                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                intent.putExtra("fragment", HistoryTabFragment.class.getName());
                startActivity(intent);
            }
            break;
            case R.id.chat:
                AppUtils.openChat(activity);
                break;
        }
        // The superclass handler runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "Thanh toán hóa đơn";
    }

    /**
     * Reuses BillServiceAdapter's view holder with the bill_history_service_item_layout layout,
     * which must contain the name, description and card views that holder looks up.
     */
    public class BillHistoryAdapter extends RecyclerView.Adapter {
        private ArrayList<BillHistoryItem> items = new ArrayList<BillHistoryItem>();
        private Context context;

        public BillHistoryAdapter(ArrayList<BillHistoryItem> items,
                                  Context context) {
            // Keeps the fragment's list by reference, so loadBill's clear and refill show up after
            // notifyDataSetChanged.
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only place holders for this adapter are
            // made.
            BillServiceAdapter.BillServiceViewHolder viewHolder = (BillServiceAdapter.BillServiceViewHolder) holder;
            bindHolder(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public BillServiceAdapter.BillServiceViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_history_service_item_layout, parent, false);
            BillServiceAdapter.BillServiceViewHolder txtViewHolder = new BillServiceAdapter.BillServiceViewHolder(itemLayoutView);
            return txtViewHolder;
        }

        public void bindHolder(BillServiceAdapter.BillServiceViewHolder h, int position) {
            final BillHistoryItem item = items.get(position);
            h.nameView.setText(item.getCustomerCode());
            h.descriptionView.setText(item.getCustomerInfo());
            // A tap refills the code, selects the sub-service whose id matches the history entry,
            // and runs the lookup; if no id matches, the spinner keeps its current selection.
            h.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeInput.setText(item.getCustomerCode());
                    for (int i = 0; i < bill.getSubServices().size(); i++) {
                        if (bill.getSubServices().get(i).getId() == item.subServiceId) {
                            cardValueSpinner.setSelection(i);
                            break;
                        }
                    }
                    queryBill();
                }
            });
        }

    }

    /**
     * One selectable package from the options array of a TTTH lookup; key and price are passed to
     * payment and html is rendered in the row.
     */
    private class TvPackage {
        private String key;
        private String html;
        private int price;

        public TvPackage(JSONObject data) {
            key = data.optString("key");
            html = data.optString("html");
            price = data.optInt("price");
        }

        public String getKey() {
            return key;
        }

        public String getHtml() {
            return html;
        }

        public int getPrice() {
            return price;
        }
    }

    /**
     * One past lookup from the history array; missing keys fall back to org.json defaults instead
     * of throwing, so a partial entry still builds.
     */
    public class BillHistoryItem {
        int historyId;
        int subServiceId;
        String customerCode;

        public String getCustomerCode() {
            return customerCode;
        }

        public String getCustomerInfo() {
            return customerInfo;
        }

        String customerInfo;
        String serviceCode;

        public BillHistoryItem(JSONObject data) {
            historyId = data.optInt("id");
            subServiceId = data.optInt("sub_service_id");
            customerCode = data.optString("customer_code");
            customerInfo = data.optString("customer_info");
            serviceCode = data.optString("service_code");
        }
    }


    /**
     * Renders the package list; a row tap opens the payment dialog for that package.
     */
    private class TvPackageAdapter extends RecyclerView.Adapter {
        ArrayList<TvPackage> packages;
        Context context;
        /**
         * Within this adapter bill refers to the JSON lookup response, not the fragment's
         * BillService field of the same name.
         */
        private JSONObject bill;

        public TvPackageAdapter(Context context, ArrayList<TvPackage> items) {
            this.packages = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        public void setBill(JSONObject bill) {
            this.bill = bill;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TvPackageHolder viewHolder = (TvPackageHolder) holder;
            bindHolder(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        public TvPackageHolder createHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_package_item, parent, false);
            TvPackageHolder txtViewHolder = new TvPackageHolder(itemLayoutView);
            return txtViewHolder;
        }

        public void bindHolder(TvPackageHolder h, int position) {
            final TvPackage item = packages.get(position);
            h.contentText.setText(AppUtils.fromHtml(item.getHtml()));
            h.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pays with the sub-service from the last queryBill, the package's own price
                    // and key, and the stored lookup response for the dialog text.
                    showPaymentDialog(selectedItem, item.getPrice(), bill, item.getKey());
                }
            });
        }

        public class TvPackageHolder extends RecyclerView.ViewHolder {
            protected TextView contentText;

            public TvPackageHolder(View itemLayoutView) {
                super(itemLayoutView);
                this.contentText = (TextView) itemLayoutView.findViewById(R.id.txt_content);
            }
        }
    }
}
