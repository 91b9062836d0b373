/*
 * Runs the wallet top-up screen. It asks PeltelixApi for two bank lists and for the user's pending
 * top-up orders, then shows the orders in a feed with their totals and lets the user pick a
 * payment mode and a bank. The radio group switches between two modes. Transfer mode (paymentMode
 * 1) shows the chosen wallet bank's account details so the user can copy them. Smart-link mode
 * (paymentMode 0) computes a fee and passes the amount and bank code to SmartLinkFragment. The
 * amount field, the radio group, the bank grid and the network callbacks all read and write the
 * shared selectedBank, paymentMode and total fields, and onCreateView attaches the listeners last
 * so that its initial text and radio check fire no callbacks.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.User;
import com.peltelix.adapter.ChooseBankAdapter;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.DialogHelper;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResultCallback;
import com.peltelix.screen.webview.WebViewFragment;
import com.peltelix.utils.AppConstants;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and pull-to-refresh listener: onClick dispatches on the view id, and
 * onRefresh repeats both requests through loadData.
 */
public class DepositFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private View cartView;
    private View cartDetailView;
    private View bankErrorView;
    private View feeDetailView;
    private View stepGuideView;
    private View transferGuideView;
    private View rootView;
    private EditText amountInput;
    private TextView totalPriceView;
    private TextView totalPayView;
    private TextView balanceView;
    private TextView itemCountView;
    private RecyclerView feedView;
    private TextInputLayout amountInputLayout;
    private TextView nextButton;
    private TextView amountTextView;
    private RadioGroup paymentOptions;
    private TextView guideView;
    private TextView feeView;

    private TextView bankNameView;
    private TextView bankAccountNameView;
    private TextView bankAccountNumberView;
    private TextView bankBranchView;
    private TextView bankDescView;

    private BaseActivity baseActivity;

    private DepositAdapter depositAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * When true, the feed never offers the cancel button. readState restores it from saved state
     * or from the arguments.
     */
    private boolean disableCancel = false;
    /**
     * Page title returned by getPageName and passed on to SmartLinkFragment. The literal here is
     * only the fallback for when neither saved state nor the arguments supply a title.
     */
    private String title = "Nạp tiền vào ví";
    private RecyclerView bankChoiceView;
    private ChooseBankAdapter bankAdapter = null;
    /**
     * Bank the user picked. It has to be an object from the list currently shown in bankAdapter,
     * because the grid draws that object's selected flag; reselectBank therefore swaps in the
     * matching instance.
     */
    private BankAccount selectedBank = null;

    /**
     * allBanks backs smart-link mode and walletBanks backs transfer mode. loadData replaces both
     * lists whole rather than editing them.
     */
    private ArrayList<BankAccount> allBanks = new ArrayList<>();
    private ArrayList<BankAccount> walletBanks = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, because any other activity makes this cast throw
        // ClassCastException. The reference is later used to build dialogs and intents.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * One map per bank from the all list, each holding the name followed by the code, plus the
     * logo.
     */
    private List<HashMap<String, String>> bankMaps = new ArrayList<>();
    /**
     * 0 means smart link and 1 means transfer. enableSmartLink and enableTransfer are the only
     * methods that set it.
     */
    private int paymentMode = 1;
    /**
     * requireDeposit, totalAmount and balance are the totals from the order-list response. The
     * cancel callback overwrites the first two.
     */
    private int requireDeposit = 0;
    private int totalAmount = 0;
    private int balance = 0;
    /**
     * Records whether cartDetailView is expanded, so that both the cart tap and loadData know
     * which way to toggle it.
     */
    private int cartVisibility = View.GONE;
    /**
     * Counts order-list results. Once it is above zero, a later reload or mode switch drops the
     * selected bank.
     */
    private int loadCount = 0;
    /**
     * True while the smart-link radio is checked. The bank tap handler uses it to choose between
     * updating the fee and showing transfer details.
     */
    private boolean smartLinkSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deposit_v3, container, false);

        // Must run before the adapters are built: it settles title and disableCancel, and the feed
        // adapter reads disableCancel on every bind.
        readState(savedInstanceState);

        resolvePageName();
        // This prefill happens before setListeners, so the watcher does not run yet and the text
        // stays exactly as formatted here.
        if (getArguments() != null && getArguments().getInt("amount") > 0) amountInput.setText(NumberFormatter.getInstance().formatInt(getArguments().getInt("amount")));

        // The adapter has to exist before setupBankChoice attaches it and before enableTransfer
        // fills it.
        bankAdapter = new ChooseBankAdapter(getApp(), null, bankClickListener);

        setupFeed(rootView);
        setupBankChoice(rootView);
        // The radio listener is not attached yet, so this check fires nothing. That is why
        // enableTransfer is called directly to put the screen into transfer mode.
        paymentOptions.check(R.id.transfer);
        enableTransfer();
        // Starts both requests. The lists are still empty at this point, so enableTransfer above
        // has just shown the choose-bank prompt.
        loadData();
        KeyboardUtils.hideKeyboard(baseActivity);
        KeyboardUtils.bindHideKeyboardOnTouch(getActivity(),
                rootView);

        setListeners();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // readState prefers these two keys over the fragment arguments when the fragment is
        // re-created.
        outState.putString("title", title);
        outState.putBoolean("disable_cancel", disableCancel);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cart:
                // Expanding goes through TopupRequestFragment.expandView, while collapsing sets
                // GONE directly. cartVisibility records which of the two was done last.
                if (cartVisibility == View.GONE) {
                    cartVisibility = View.VISIBLE;
                    TopupRequestFragment.expandView(cartDetailView);
                } else {
                    cartVisibility = View.GONE;
                    cartDetailView.setVisibility(cartVisibility);
                }
                break;
            case R.id.fee_detail:
                showFeeDetail();
                break;
            case R.id.next:
                submitDeposit();
                break;
            // Each bank detail row copies its own displayed text to the clipboard, so the account
            // name, account number or transfer description can be pasted elsewhere.
            case R.id.guide_bank_name:
            case R.id.guide_bank_account_name:
            case R.id.guide_bank_account_number:
            case R.id.guide_bank_branch:
            case R.id.guide_bank_desc:
                String value = ((TextView) view).getText().toString();
                AppUtils.copyToClipboard(getActivity(), value);
                break;
        }
    }

    private void readState(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments. If neither exists, the field defaults
        // stay.
        if (savedInstanceState != null) {
            disableCancel = savedInstanceState.getBoolean("disable_cancel", false);
            title = savedInstanceState.getString("title", title);
        } else if (getArguments() != null) {
            title = getArguments().getString("title", title);
            disableCancel = getArguments().getBoolean("disable_cancel", false);
        }
    }

    private void resolvePageName() {
        // Only looks up views. Every later method assumes these fields are non-null, so this must
        // run first in onCreateView.
        paymentOptions = rootView.findViewById(R.id.payment_options);
        totalPriceView = rootView.findViewById(R.id.total_price);
        totalPayView = rootView.findViewById(R.id.totalpay);
        balanceView = rootView.findViewById(R.id.balance);
        cartView = rootView.findViewById(R.id.cart);
        itemCountView = rootView.findViewById(R.id.item_count);
        cartDetailView = rootView.findViewById(R.id.cart_detail);
        amountInput = rootView.findViewById(R.id.amount);
        bankErrorView = rootView.findViewById(R.id.bank_error);
        feeView = rootView.findViewById(R.id.fee);
        guideView = rootView.findViewById(R.id.guide);
        amountTextView = rootView.findViewById(R.id.text_format);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        feeDetailView = rootView.findViewById(R.id.fee_detail);
        nextButton = rootView.findViewById(R.id.next);
        amountInputLayout = rootView.findViewById(R.id.amount_input);
        transferGuideView = rootView.findViewById(R.id.deposit_step_guide_transfer);
        stepGuideView = rootView.findViewById(R.id.deposit_step_guide_1);
        bankNameView = rootView.findViewById(R.id.guide_bank_name);
        bankAccountNameView = rootView.findViewById(R.id.guide_bank_account_name);
        bankAccountNumberView = rootView.findViewById(R.id.guide_bank_account_number);
        bankBranchView = rootView.findViewById(R.id.guide_bank_branch);
        bankDescView = rootView.findViewById(R.id.guide_bank_desc);
    }

    /**
     * Running aggregate of the listed orders. parseDeposits resets and refills it on each load,
     * and the cancel callback subtracts a removed order from it.
     */
    TopupOrder depositHistory = new TopupOrder();

    /**
     * Called at the end of onCreateView, so the prefill and the default radio check made earlier
     * do not trigger these handlers.
     */
    private void setListeners() {
        cartView.setOnClickListener(this);
        feeDetailView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        bankNameView.setOnClickListener(this);
        bankAccountNameView.setOnClickListener(this);
        bankAccountNumberView.setOnClickListener(this);
        bankBranchView.setOnClickListener(this);
        bankDescView.setOnClickListener(this);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the whole field rather than the Editable, so the same steps serve both
                // typing and a programmatic setText.
                String formatted = amountInput.getText().toString();
                if (!TextUtils.isEmpty(formatted)) {
                    try {
                        // Detach while reformatting so setText does not re-enter this watcher
                        amountInput.removeTextChangedListener(this);
                        // Keeps only digits and plus signs, with 0 as the default. For example
                        // "1.250.000" becomes 1250000, and the field is then rewritten from this
                        // number.
                        int amount = NumberParser.parseIntOrDefault(formatted.replaceAll("[^\\d+]", ""), 0);
                        if (selectedBank != null) {
                            // The fee is the fixed fee plus the percentage of the amount,
                            // truncated to int. With a fixed fee of 1000, a percent of 0.01 and an
                            // amount of 200000, it is 1000 + 2000 = 3000.
                            int fee = (int) (selectedBank.getFixedFee() + amount * selectedBank.getFeePercent());
                            // In smart-link mode the words spell out the amount plus the fee. In
                            // transfer mode they spell the bare amount and the fee label is
                            // cleared.
                            if (paymentMode == 0) {

                                feeView.setText(
                                        String.format(
                                                getCachedResources().getString(R.string.format_amount),
                                                NumberFormatter.getInstance().formatInt(fee)));

                                String amountWords = AmountWords.toWords(amount + fee, " đồng");
                                // Capitalises only the first character of the words.
                                amountWords = amountWords.substring(0, 1).toUpperCase() + amountWords.substring(1);
                                amountTextView.setText(amountWords);
                            } else {
                                feeView.setText("");
                                String amountWords = AmountWords.toWords(amount, " đồng");
                                amountWords = amountWords.substring(0, 1).toUpperCase() + amountWords.substring(1);
                                amountTextView.setText(amountWords);
                            }
                        }
                        // Rewrites the field in grouped form and moves the cursor to the end. The
                        // watcher is detached at this point, so this setText does not loop. The
                        // fee and words are refreshed only when a bank is selected.
                        amountInput.setText(NumberFormatter.getInstance().formatInt(amount));
                        amountInput.setSelection(amountInput.getText().length());
                        amountInput.addTextChangedListener(this);
                    } catch (Exception e) {
                        // Re-attaches on failure as well; otherwise the field would stop being
                        // reformatted after the first exception.
                        amountInput.addTextChangedListener(this);

                        e.printStackTrace();
                    }
                } else {
                    // An emptied field clears both the fee label and the words.
                    feeView.setText("");
                    amountTextView.setText("");
                }
            }
        });
        paymentOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int chooseId) {
                // Before the first order list arrives, the selection survives a mode switch; after
                // that, switching drops it. Either way, reselectBank then looks the bank up by
                // code in the new mode's list, and it does nothing once selectedBank is null.
                if (loadCount > 0) {
                    selectedBank = null;
                }
                // Clears the flags on the list currently shown, before the mode method swaps in
                // the other list.
                bankAdapter.deselectAll();
                if (chooseId == R.id.smartlink) {
                    smartLinkSelected = true;
                    enableSmartLink();
                } else {
                    smartLinkSelected = false;
                    enableTransfer();

                }
            }
        });
    }

    /**
     * In smart-link mode the fee formula is explained in a dialog, with a worked line added when a
     * bank is chosen and the amount is positive. In transfer mode a fee page opens in a
     * WebViewFragment hosted by SingleFragmentActivity.
     */
    private void showFeeDetail() {
        if (paymentMode == 0) {
            String feeDetail = "Phí giao dịch = (phí cố định mỗi giao dịch) + (phí x %) * tổng số tiền";
            int fee;

            if (selectedBank != null) {
                int amount = NumberParser.parseIntOrDefault(amountInput.getText().toString().replaceAll("[^\\d+]", ""), 0);
                fee = (int) (selectedBank.getFixedFee() + amount * selectedBank.getFeePercent());
                // Scaled by 100 for display, so a stored 0.011 prints as 1.1%.
                double feePercent = selectedBank.getFeePercent() * 100;
                if (amount > 0) {
                    feeDetail = "Phí giao dịch = (phí cố định mỗi giao dịch) + (phí x %) * tổng số tiền"
                            + "\n             = " + NumberFormatter.getInstance().formatInt(selectedBank.getFixedFee()) + " + " + NumberFormatter.getInstance().formatDecimal(feePercent) + "% * " + NumberFormatter.getInstance().formatInt(amount)
                            + "\n             = " + NumberFormatter.getInstance().formatInt(fee);
                }
            }

            // The closing advice is appended in every smart-link case, including when no bank is
            // selected.
            feeDetail += "\nĐể tiết kiệm phí giao dịch, bạn có thể gộp nhiều yêu cầu và thanh toán chung một lần";
            new com.afollestad.materialdialogs.MaterialDialog.Builder(baseActivity)
                    .title("Chi tiết phí giao dịch")
                    .content(feeDetail)
                    .positiveText(R.string.close)
                    .show();
        } else {
            Intent feeDetailIntent = new Intent(baseActivity, SingleFragmentActivity.class);
            feeDetailIntent.putExtra("fragment", WebViewFragment.class.getName());
            feeDetailIntent.putExtra("url", "https://wallet.example/phichuyenkhoan.html");
            feeDetailIntent.putExtra("title", "Phí chuyển khoản");
            startActivity(feeDetailIntent);
        }
    }

    /**
     * The order of validation matters. A zero amount shows the field error and returns before the
     * bank check, so the bank error only appears once a non-zero amount is entered.
     */
    private void submitDeposit() {
        String formatted = amountInput.getText().toString();
        int amount = NumberParser.parseIntOrDefault(formatted.replaceAll("[^\\d+]", ""), 0);
        if (amount == 0) {
            amountInputLayout.setError("Hãy nhập số tiền");
            amountInputLayout.setErrorEnabled(true);
            return;
        } else {
            amountInputLayout.setErrorEnabled(false);
        }
        if (selectedBank == null) {
            bankErrorView.setVisibility(View.VISIBLE);
            return;
        } else {
            bankErrorView.setVisibility(View.GONE);
        }

        // The chosen mode and bank are stored on the current user and persisted through
        // AppPreferences before the mode check. Transfer mode therefore saves them too, even
        // though nothing is launched in that mode.
        User subscriberInfo = getApp().getCurrentUser();
        subscriberInfo.setBankMode(paymentMode);
        subscriberInfo.setBankName(selectedBank.getName());
        subscriberInfo.setBankCode(selectedBank.getCode());
        subscriberInfo.setBankFeePercent(selectedBank.getFeePercent());
        subscriberInfo.setBankFixedFee(selectedBank.getFixedFee());
        AppPreferences.saveBankInfo(getActivity(), subscriberInfo);

        // Only smart link leads anywhere from here: the amount, bank code and title travel as
        // extras to SmartLinkFragment. In transfer mode the next button is hidden by
        // enableTransfer.
        if (paymentMode == 0) {

            getApp().trackEvent(AppConstants.TYPE_CARD, AppConstants.TAG_SMARTLINK, selectedBank.getCode() + " " + amount);

            Intent payIntent = new Intent(baseActivity, SingleFragmentActivity.class);
            payIntent.putExtra("fragment", SmartLinkFragment.class.getName());
            payIntent.putExtra("amount", amount);
            payIntent.putExtra("bank_code", selectedBank.getCode());
            payIntent.putExtra("title", title);
            startActivity(payIntent);
        }
    }


    private void setupFeed(View rootView) {
        feedView = rootView.findViewById(R.id.feed);
        // The orders are shown as a plain vertical list.
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        feedView.setLayoutManager(layout);
        depositAdapter = new DepositAdapter(getActivity());
        feedView.setAdapter(depositAdapter);
    }

    /**
     * Shows the three totals held in the fields, each grouped by NumberFormatter. Callers must
     * update the fields before calling this.
     */
    private void updateTotals(TopupOrder order) {
        totalPriceView.setText(NumberFormatter.getInstance().formatInt(totalAmount));
        balanceView.setText(NumberFormatter.getInstance().formatInt(balance));
        totalPayView.setText(NumberFormatter.getInstance().formatInt(requireDeposit));
    }

    // Moves the previously selected bank to the front of the list and keeps it selected
    private void reselectBank(ArrayList<BankAccount> bankWallets) {
        if (selectedBank != null && bankWallets != null) {
            // Removing an item inside the for-each loop works only because the loop breaks right
            // afterwards; another iteration would throw ConcurrentModificationException. Example:
            // with [A, B, C] and C selected, the list becomes [C, A, B].
            for (BankAccount item : bankWallets) {
                if (item.getCode().equals(selectedBank.getCode())) {
                    bankWallets.remove(item);
                    bankWallets.add(0, item);
                    item.setSelected(true);
                    // Replaces selectedBank with the instance from this list, so later flag
                    // changes affect the objects the grid actually shows.
                    selectedBank = item;
                    break;
                }
            }
        }
    }

    private void setupBankChoice(View rootView) {
        bankChoiceView = rootView.findViewById(R.id.bank_choice);
        // A horizontal grid with a span count of 2: the banks fill two rows and scroll sideways.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
        manager.setAutoMeasureEnabled(true);
        bankChoiceView.setLayoutManager(manager);
        bankChoiceView.setAdapter(bankAdapter);
    }

    /**
     * Switches to smart link: the next button is shown, the transfer guide is hidden, the
     * smart-link guide text is set and the all-banks list is used. The fee and the words (amount
     * plus fee) are refreshed only when the field has text and a bank is still selected; otherwise
     * both labels keep their previous text.
     */
    private void enableSmartLink() {
        paymentMode = 0;
        nextButton.setVisibility(View.VISIBLE);
        transferGuideView.setVisibility(View.GONE);
        stepGuideView.setVisibility(View.GONE);
        guideView.setText(getString(R.string.smartlink_guide));

        String formatted = amountInput.getText().toString();
        if (!TextUtils.isEmpty(formatted) && selectedBank != null) {
            int amount = NumberParser.parseIntOrDefault(formatted.replaceAll("[^\\d+]", ""), 0);
            int fee = (int) (selectedBank.getFixedFee() + amount * selectedBank.getFeePercent());

            feeView.setText(
                    String.format(
                            getCachedResources().getString(R.string.format_amount),
                            NumberFormatter.getInstance().formatInt(fee)));

            String amountWords = AmountWords.toWords(amount + fee, " đồng");
            amountWords = amountWords.substring(0, 1).toUpperCase() + amountWords.substring(1);
            amountTextView.setText(amountWords);
        }
        bankChoiceView.setVisibility(View.VISIBLE);
        bankAdapter.deselectAll();
        // Reselects before setCards, so the previously chosen bank, if it is still listed, comes
        // first and is marked.
        reselectBank(allBanks);
        bankAdapter.setCards(allBanks);
        bankAdapter.notifyDataSetChanged();
    }

    /**
     * Switches to transfer: the next button is hidden, the fee is cleared, the words show the bare
     * amount and the wallet-bank list is used. Unlike enableSmartLink, the words are rebuilt even
     * when there is no bank or amount.
     */
    private void enableTransfer() {
        paymentMode = 1;
        nextButton.setVisibility(View.GONE);
        stepGuideView.setVisibility(View.GONE);

        String formatted = amountInput.getText().toString();
        int amount = NumberParser.parseIntOrDefault(formatted.replaceAll("[^\\d+]", ""), 0);

        feeView.setText("");
        String amountWords = AmountWords.toWords(amount, " đồng");
        amountWords = amountWords.substring(0, 1).toUpperCase() + amountWords.substring(1);
        amountTextView.setText(amountWords);

        bankChoiceView.setVisibility(View.VISIBLE);
        bankAdapter.deselectAll();
        reselectBank(walletBanks);
        bankAdapter.setCards(walletBanks);
        bankAdapter.notifyDataSetChanged();
        // Runs after reselectBank, so the details describe the bank carried over from the previous
        // list, or show the choose-bank prompt when there is none.
        updateBankInfo();
    }


    private void loadData() {
        // Shows the spinner; only the order-list callbacks turn it off. Both handlers check
        // isAdded because a response can arrive after the fragment is gone.
        swipeRefresh.setRefreshing(true);
        PeltelixApi.getBankList(new ResponseHandler() {
            @Override
            public void onFinish() {
                if (!isAdded() || getActivity() == null) return;
                // Shows a long Snackbar asking for an Internet connection whenever this handler's
                // onFinish runs.
                Snackbar.make(rootView, "Vui lòng kết nối Internet", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean onResult(JSONObject result) {
                if (!isAdded() || getActivity() == null) return false;
                // New lists are built on each call, so a refresh replaces the banks rather than
                // appending to them.
                bankMaps = new ArrayList<>();
                ArrayList<BankAccount> banks = new ArrayList<>();
                try {
                    // Both arrays come from the data object: all feeds smart-link mode and wp
                    // feeds transfer mode. A missing key throws, the catch logs the exception, and
                    // any list already assigned before the failure stays in place.
                    JSONArray all = result.getJSONObject("data").getJSONArray("all");
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject bank = all.getJSONObject(i);
                        BankAccount bankAccount = new BankAccount(bank);
                        banks.add(bankAccount);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", bankAccount.getName() + " " + bankAccount.getCode());
                        map.put("logo", bankAccount.getLogo());
                        bankMaps.add(map);
                    }
                    allBanks = banks;

                    List<HashMap<String, String>> walletMaps = new ArrayList<>();
                    ArrayList<BankAccount> walletBanks = new ArrayList<>();
                    all = result.getJSONObject("data").getJSONArray("wp");
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject bank = all.getJSONObject(i);
                        BankAccount bankAccount = new BankAccount(bank);
                        walletBanks.add(bankAccount);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", bankAccount.getName() + " " + bankAccount.getCode());
                        map.put("logo", bankAccount.getLogo());
                        walletMaps.add(map);
                    }
                    // Qualified with the outer class name because the local walletBanks shadows
                    // the field.
                    DepositFragment.this.walletBanks = walletBanks;
                    bankChoiceView.setVisibility(View.VISIBLE);
                    bankAdapter.deselectAll();
                    // Shows the list that matches the current mode, reselecting the stored bank by
                    // code among the fresh objects.
                    if (paymentMode == 0) {
                        reselectBank(allBanks);
                        bankAdapter.setCards(allBanks);
                        bankAdapter.notifyDataSetChanged();
                    } else {
                        reselectBank(walletBanks);
                        bankAdapter.setCards(walletBanks);
                        bankAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        PeltelixApi.getDepositTopupList(new ResponseHandler() {
            @Override
            public void onFinish() {
                if (!isAdded() || getActivity() == null) return;

                swipeRefresh.setRefreshing(false);
                // Stops the spinner and offers a retry action that repeats both requests through
                // loadData.
                String message = getCachedResources().getString(R.string.msg_e_601_not_define);
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                        .setAction("Thử lại", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadData();
                            }
                        })
                        .show();
            }

            @Override
            public boolean onResult(JSONObject json) {
                // Logs the raw response before the isAdded check, so it is logged even when the
                // fragment is detached.
                JLog.json(json.toString());
                if (!isAdded() || getActivity() == null) return false;
                // The first result keeps the selection; every later one, such as a
                // pull-to-refresh, clears selectedBank.
                if (loadCount > 0) {
                    selectedBank = null;
                }
                loadCount++;
                swipeRefresh.setRefreshing(false);
                // Besides returning the orders, parseDeposits also refreshes totalAmount, balance
                // and requireDeposit and rebuilds depositHistory.
                List<TopupOrder> deposits = parseDeposits(json, depositHistory);
                // An empty list leaves the feed, the cart and the amount field as they were.
                if (deposits.size() > 0) {
                    depositAdapter.setItems(deposits);
                    depositAdapter.notifyDataSetChanged();
                    // Prefills the amount with the required deposit. The watcher is attached by
                    // now, so it reformats the text and refreshes the words.
                    amountInput.setText(NumberFormatter.getInstance().formatInt(requireDeposit));
                    updateTotals(depositHistory);
                    cartView.setVisibility(View.VISIBLE);
                    itemCountView.setText(String.valueOf(deposits.size()));
                    // Expands the cart detail only when it is collapsed, so a reload never
                    // collapses it.
                    if (cartVisibility == View.GONE) {
                        cartVisibility = View.VISIBLE;
                        TopupRequestFragment.expandView(cartDetailView);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns the title settled by readState.
     */
    @Override
    public String getPageName() {
        return title;
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Returns the orders in response order and refills topupOrder as their aggregate. The
     * aggregate's value, amount and total are zeroed first, so each load starts from nothing.
     */
    private List<TopupOrder> parseDeposits(JSONObject data, TopupOrder topupOrder) {
        List<TopupOrder> list = new ArrayList<>();
        topupOrder.setValue(0);
        topupOrder.setAmount(0);
        topupOrder.setTotalAmount(0);
        try {
            // checkLogin receives code 1003, the same request code that onActivityResult answers
            // with a reload on RESULT_OK. A false result returns the empty list.
            if (!checkLogin(data, 1003)) {
                return list;
            }
            JSONObject dataResponse = data.getJSONObject("data");
            // The totals are read before the list, so they are kept even if the list is malformed.
            // A negative require_deposit is clamped to 0; for example, -5000 becomes 0.
            totalAmount = dataResponse.optInt("total", 0);
            balance = dataResponse.optInt("balance", 0);
            requireDeposit = dataResponse.optInt("require_deposit", 0);
            if (requireDeposit < 0) requireDeposit = 0;
            JSONArray feeList = dataResponse.getJSONArray("list");

            for (int i = 0; i < feeList.length(); i++) {
                TopupOrder fee = new TopupOrder();
                JSONObject feeJson = feeList.getJSONObject(i);
                fee.setType(feeJson.optString("type"));
                fee.setGroupType(feeJson.optString("group_type"));
                // optString returns an empty string for a missing type, so equals never sees null.
                // Card top-ups carry a quantity and a telco, while every other type carries a
                // number, two flags and a time.
                if (fee.getType().equals(TopupOrder.TYPE_CARD_TOPUP)) {
                    fee.setQuantity(feeJson.optInt("quantity"));
                    fee.setProvider(feeJson.optString("telco"));
                    fee.setTelcoName(feeJson.optString("telco_name"));
                } else {
                    fee.setNumber(feeJson.optString("number"));
                    // prepaid and repeat count as true only when the JSON value is exactly 1.
                    fee.setPrepaid(feeJson.optInt("prepaid") == 1);
                    fee.setTimestamp(feeJson.optLong("time"));
                    fee.setRepeat(feeJson.optInt("repeat") == 1);
                }
                fee.setAmount(feeJson.optInt("price"));
                // The cancel dialog reads the id back as the order identifier.
                fee.setId(feeJson.optInt("id"));
                fee.setCreatedAt(feeJson.optLong("create_date"));
                // The adapter compares the status with STATUS_NONE to decide whether cancel is
                // offered.
                fee.setStatus(feeJson.optInt("status"));
                fee.setValue(feeJson.optInt("value"));
                fee.setMessage(feeJson.optString("message"));
                // "desc" is what each feed row shows as its text.
                fee.setDescription(feeJson.optString("desc"));
                list.add(fee);
                topupOrder.add(fee);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private ItemClickListener<BankAccount> bankClickListener = new ItemClickListener<BankAccount>() {
        @Override
        public void onItemLongClick(View view, int position, BankAccount item) {
        }

        @Override
        public void onItemClick(View view, int position, BankAccount item) {
            // A tap on the bank that is already selected does nothing.
            if (item.isSelected()) {
                return;
            }
            // Clears the flag on every card in the shown list before marking the tapped bank, so
            // only one card stays selected.
            if (bankAdapter.getCards() != null) {
                for (BankAccount wallet : bankAdapter.getCards()) {
                    wallet.setSelected(false);
                }
                item.setSelected(true);
                selectedBank = item;
                bankAdapter.notifyDataSetChanged();

                // In smart-link mode only the fee label is recomputed here, and the amount words
                // are not refreshed. In transfer mode the account details are shown for the new
                // bank.
                if (smartLinkSelected) {
                    String formatted = amountInput.getText().toString();
                    if (!TextUtils.isEmpty(formatted)) {
                        int amount = NumberParser.parseIntOrDefault(formatted.replaceAll("[^\\d+]", ""), 0);
                        int fee = (int) (selectedBank.getFixedFee() + amount * selectedBank.getFeePercent());
                        feeView.setText(
                                String.format(
                                        getCachedResources().getString(R.string.format_amount),
                                        NumberFormatter.getInstance().formatInt(fee)));
                    }
                } else {
                    updateBankInfo();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1111 is the request code used when the phone-update screen is launched from
        // updateBankInfo. The details are refreshed only if a phone is now set, whatever the
        // result code. A 1003 result reloads the data only on RESULT_OK.
        if (requestCode == 1111 && getApp().getCurrentUser() != null && !TextUtils.isEmpty(getApp().getCurrentUser().getPhone())) {
            updateBankInfo();
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_wallet_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item opens some help: a guide URL, a dialog listing the transfer steps, or the
        // chat. The result of the super call is returned in every case.
        switch (item.getItemId()) {
            case R.id.smartlink:
                ActivityLauncher.openUrlWithTaskFlag(baseActivity, getCachedResources().getString(R.string.guide_wallet_change_online_url));
                break;
            case R.id.pay123:
                ActivityLauncher.openUrlWithTaskFlag(baseActivity, getCachedResources().getString(R.string.guide_wallet_change_visa_url));
                break;
            case R.id.transfer:
                new com.afollestad.materialdialogs.MaterialDialog.Builder(baseActivity)
                        .title("Quy trình nạp tiền bằng chuyển khoản")
                        .items(R.array.wallet_transfer_help)
                        .positiveText(getCachedResources().getString(R.string.close_cap))
                        .build()
                        .show();
                break;
            case R.id.chat:
                AppUtils.openChat(baseActivity);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * There are three outcomes. With both a bank and a phone known, the account details are shown.
     * With a bank but no phone, the details are hidden and the user is offered a profile update
     * for result 1111. With no bank, the details are hidden and the choose-bank prompt is shown.
     */
    private void updateBankInfo() {
        if (selectedBank != null) {
            if (getApp().getCurrentUser() != null && !TextUtils.isEmpty(getApp().getCurrentUser().getPhone())) {
                guideView.setText("");
                transferGuideView.setVisibility(View.VISIBLE);
                bankNameView.setText(selectedBank.getName());
                bankAccountNameView.setText(selectedBank.getAccountName());
                bankAccountNumberView.setText(selectedBank.getAccountNumber());
                bankBranchView.setText(selectedBank.getBranch());
                // The description is filled in with the user's phone through the format string, so
                // the copied transfer note varies with each user.
                bankDescView.setText(String.format(
                        getCachedResources().getString(R.string.guide_deposit_bank_desc),
                        getApp().getCurrentUser().getPhone()));
            } else {
                guideView.setText(getCachedResources().getString(R.string.deposit_choose_bank_required));
                transferGuideView.setVisibility(View.GONE);
                new com.afollestad.materialdialogs.MaterialDialog.Builder(baseActivity)
                        .title(R.string.title_notify)
                        .content("Hãy cập nhật Số điện thoại của bạn trước khi chuyển khoản")
                        .positiveText(R.string.ok)
                        .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                                Intent intent = new Intent(baseActivity, SingleFragmentActivity.class);
                                intent.putExtra("fragment", UpdateProfileFragment.class.getName());
                                intent.putExtra("from_deposit", true);
                                startActivityForResult(intent, 1111);
                            }
                        })
                        .show();
            }
        } else {
            transferGuideView.setVisibility(View.GONE);
            guideView.setText(getCachedResources().getString(R.string.deposit_choose_bank_required));
        }
    }

    /**
     * Lists the pending orders with their price and description, plus a cancel button for
     * cancellable ones. setItems keeps the caller's list object itself, so removals through
     * getItems change the list that parseDeposits returned.
     */
    private class DepositAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TopupOrder> items = new ArrayList<>();
        Context context;

        private DepositAdapter(Context context) {
            this.context = context;
        }

        private List<TopupOrder> getItems() {
            return items;
        }

        private void setItems(List<TopupOrder> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topup_request_deposit_item, parent, false);
            return new DepositViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DepositViewHolder viewHolder = (DepositViewHolder) holder;

            final TopupOrder order = items.get(position);
            viewHolder.priceView.setText(NumberFormatter.getInstance().formatInt(order.getAmount()));
            viewHolder.contentView.setText(order.getDescription());

            // Cancel is offered only when the fragment allows it and the order status is
            // STATUS_NONE. Otherwise the button is hidden, which matters because row holders are
            // reused.
            if (!disableCancel && order.getStatus() == TopupOrder.STATUS_NONE) {
                viewHolder.cancelView.setVisibility(View.VISIBLE);
                viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog helper receives the order type and id. A JSON result removes
                        // the row and refreshes the totals, while a string result is shown as a
                        // Snackbar.
                        DialogHelper.showCancelRequestDialog(baseActivity, order.getType(), order.getId(), new ResultCallback() {
                            @Override
                            public void onJsonResult(JSONObject response) {
                                if (!isAdded()) return;
                                Snackbar.make(rootView, "Hủy giao dịch thành công!", Snackbar.LENGTH_LONG).show();
                                // Removes the row at the position captured when it was bound.
                                // notifyDataSetChanged below rebinds every row, so the remaining
                                // rows capture their new positions.
                                depositAdapter.getItems().remove(position);
                                if (depositAdapter.getItems().isEmpty()) {
                                    feedView.setVisibility(View.GONE);
                                }
                                depositHistory.subtract(order);
                                // Both totals come from the response and default to 0 when absent;
                                // the balance is left unchanged.
                                requireDeposit = response.optInt("require_deposit", 0);
                                totalAmount = response.optInt("total", 0);
                                updateTotals(depositHistory);
                                // Sets the raw number; the amount watcher then reformats it into
                                // grouped form.
                                amountInput.setText(String.valueOf(requireDeposit));
                                depositAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onStringResult(String str) {
                                if (!isAdded()) return;
                                Snackbar.make(rootView, str, Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } else {
                viewHolder.cancelView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the three row views, looked up once for each inflated row.
         */
        private class DepositViewHolder extends RecyclerView.ViewHolder {
            public TextView contentView;
            public TextView priceView;
            public View cancelView;

            private DepositViewHolder(View itemView) {
                super(itemView);
                this.contentView = itemView.findViewById(R.id.content);
                this.priceView = itemView.findViewById(R.id.price);
                this.cancelView = itemView.findViewById(R.id.cancel);
            }
        }
    }
}
