/*
 * Wires the sell form in onCreateView and starts the superclass's carrier load. The carriers then
 * arrive in setTelcos. Checking a radio button runs selectTelco, which marks the carrier's first
 * value and refreshes the note with the amount credited. Submit runs confirmSell, which checks the
 * form and asks for confirmation. Only a yes reaches sell, which posts to ExchangeCardManager and
 * then updates the balance or handles a 401. selectedTelco and selectedDenomination are shared by
 * the click handlers, the note and the request, and each must be set before a sale can go ahead.
 */
package com.peltelix.screen.exchange;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.R;
import com.peltelix.adapter.CardDenominationAdapter;
import com.peltelix.database.model.CardDenomination;
import com.peltelix.database.model.CardTelco;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sells a phone card for wallet money: the user picks the card's carrier and value and types its
 * serial and code; the wallet gets the value less the carrier's input discount. It extends the
 * screen that buys a card with SIM airtime for the loading of the carriers (loadTelcos, again
 * after a sign-in) and shows them in its own view (setTelcos); the rest of that screen (SIMs,
 * permissions) is not used here.
 */
public class ExchangeSellCardFragment extends ExchangeBuyCardFragment {
    private RadioGroup telcoGroup;
    private RecyclerView denominationList;
    private EditText serialInput;
    private EditText codeInput;
    private TextView noteText;

    /**
     * Kept in the order setTelcos received it. Each radio button's tag is an index into this list.
     */
    private ArrayList<CardTelco> telcos;
    private ArrayList<CardDenomination> denominations;
    /**
     * Both stay null until a carrier (and a value of it) is chosen. confirmSell refuses to go on
     * while either is null.
     */
    private CardTelco selectedTelco = null;
    private CardDenomination selectedDenomination = null;
    private CardDenominationAdapter denominationAdapter;

    @Override
    public String getPageName() {
        return "ĐỔI THẺ CÀO VÀO VÍ";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_sell_card, container, false);
        telcoGroup = (RadioGroup) view.findViewById(R.id.exchange_sell_telco);
        denominationList = (RecyclerView) view.findViewById(R.id.exchange_sell_denomination);
        serialInput = (EditText) view.findViewById(R.id.exchange_sell_serial);
        codeInput = (EditText) view.findViewById(R.id.exchange_sell_code);
        noteText = (TextView) view.findViewById(R.id.exchange_sell_note);
        view.findViewById(R.id.exchange_sell_submit).setOnClickListener(this);
        view.findViewById(R.id.exchange_sell_history).setOnClickListener(this);

        // The values are shown three to a row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setAutoMeasureEnabled(true);
        denominationList.setLayoutManager(layoutManager);

        telcoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id can match no child, for example after a clear, and the list is
                // null before setTelcos runs, so both are checked before the tag is read as an
                // index.
                View checked = group.findViewById(checkedId);
                if (checked != null && telcos != null) {
                    selectTelco(telcos.get((Integer) checked.getTag()));
                }
            }
        });

        // The carriers arrive asynchronously through setTelcos, which builds the radio buttons.
        loadTelcos();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_sell_submit:
                confirmSell();
                break;
            case R.id.exchange_sell_history:
                HashMap<String, String> args = new HashMap<>();
                // The history screen is told to list sell-card exchanges only.
                args.put("type", "sell_card");
                ActivityLauncher.startFragmentWithArgs(activity, ExchangeHistoryFragment.class.getName(), args);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests tagged with the sell endpoint are dropped with the view, since sell's callbacks
        // write to this view's inputs and open dialogs on the activity.
        getApp().cancelPendingRequests("card-exchange/sell-card");
    }

    @Override
    void setTelcos(ArrayList<CardTelco> data) {
        telcos = data;
        telcoGroup.removeAllViews();
        for (int i = 0; i < telcos.size(); i++) {
            RadioButton button = new RadioButton(activity);
            // Each button needs its own id, because the group tracks and reports the checked
            // button by id.
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(telcos.get(i).getName());
            // Width 0 with weight 1 shares the row equally: with three carriers each button takes
            // a third.
            telcoGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Checking the first button fires the change listener, so the first carrier and its first
        // value are selected without a tap.
        if (!telcos.isEmpty()) {
            ((RadioButton) telcoGroup.getChildAt(0)).setChecked(true);
        }
    }

    private void selectTelco(CardTelco telco) {
        selectedTelco = telco;
        denominations = telco.getDenominations();
        // Reset first, so a carrier with no values leaves nothing selected, the note hidden and
        // the sale blocked.
        selectedDenomination = null;
        if (denominations != null && !denominations.isEmpty()) {
            // The selected flags live on the denomination objects the carrier holds, so earlier
            // marks are cleared before the first value is marked.
            ExchangeCardManager.getInstance(getApp()).clearDenominationSelection(denominations);
            selectedDenomination = denominations.get(0);
            selectedDenomination.setSelected(true);
        }
        // The adapter is built on the first selection and reused afterwards, with only its list
        // replaced.
        if (denominationAdapter == null) {
            denominationAdapter = new CardDenominationAdapter(getApp(), denominations, new ItemClickListener<CardDenomination>() {
                @Override
                public void onItemClick(View v, int position, CardDenomination cardDenomination) {
                    // Reads the field, not the list captured at creation, so clicks still clear
                    // the current carrier's values after a switch.
                    ExchangeCardManager.getInstance(getApp()).clearDenominationSelection(denominations);
                    cardDenomination.setSelected(true);
                    selectedDenomination = cardDenomination;
                    // A full refresh redraws both the old mark and the new one.
                    denominationAdapter.notifyDataSetChanged();
                    updateNote();
                }

                @Override
                public void onItemLongClick(View v, int position, CardDenomination cardDenomination) {

                }
            });
            denominationList.setAdapter(denominationAdapter);
        } else {
            denominationAdapter.setDenominations(denominations);
            denominationAdapter.notifyDataSetChanged();
        }
        updateNote();
    }

    /** What the wallet gets for the chosen card. */
    private int creditFor(CardDenomination denomination) {
        // The same figure feeds the note and the confirmation text, so the two always agree.
        return AppUtils.applyPercentDiscount(denomination.getValue(), denomination.getInputDiscount());
    }

    private void updateNote() {
        if (selectedDenomination == null) {
            // INVISIBLE rather than GONE keeps the note's space, so the form does not shift when a
            // value is picked.
            noteText.setVisibility(View.INVISIBLE);
        } else {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText("Số tiền nhận vào ví: " + NumberFormatter.getInstance().formatInt(creditFor(selectedDenomination)) + " đ");
        }
    }

    private void confirmSell() {
        if (selectedTelco == null || selectedDenomination == null) {
            activity.showToastById(R.string.exchange_required_telco);
            return;
        }
        // Trimmed, so input made only of spaces counts as empty. Final because the dialog callback
        // uses both values.
        final String serial = serialInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        if (serial.length() == 0 || code.length() == 0) {
            activity.showToast("Vui lòng nhập số seri và mã thẻ");
            return;
        }
        String message = "Đổi thẻ " + selectedTelco.getName() + " mệnh giá "
                + NumberFormatter.getInstance().formatInt(selectedDenomination.getValue()) + " đ, nhận "
                + NumberFormatter.getInstance().formatInt(creditFor(selectedDenomination)) + " đ vào ví?";
        new MaterialDialog.Builder(activity)
                .content(message)
                .negativeText(R.string.no)
                .positiveText(R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button sends the sale. The negative one just closes
                        // the dialog.
                        sell(serial, code);
                    }
                })
                .show();
    }

    private void sell(String serial, String code) {
        // Paired with the dismissProgressDialog call at the start of both callbacks.
        activity.showProcessing();
        ExchangeCardManager.getInstance(getApp()).sellCard(selectedTelco.getCode(), selectedDenomination.getValue(), serial, code, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                activity.dismissProgressDialog();
                // The inputs are cleared only on success, so after an error the user can correct
                // and resend them.
                serialInput.setText("");
                codeInput.setText("");
                // The stored balance changes only when the response includes one.
                if (data.has("balance")) {
                    getApp().getCurrentUser().setWalletBalance(data.optInt("balance"));
                }
                new MaterialDialog.Builder(activity)
                        .title(R.string.success)
                        .content(data.optString("message"))
                        .positiveText(R.string.close)
                        .show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.dismissProgressDialog();
                // An expired session sends the user to sign in with request code 1003 instead of
                // showing the error.
                if (errorCode == 401) {
                    navigateToLogin(1003);
                } else {
                    activity.showToast(errorMsg);
                }
            }
        });
    }
}
