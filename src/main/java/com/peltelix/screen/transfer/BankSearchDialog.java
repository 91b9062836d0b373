/*
 * Shows a fullscreen dialog with a search box above a vertical list of banks, and opens the
 * keyboard on the search box. Each change to the search text filters the full list passed to the
 * constructor. The result goes to showBanks, which switches between the list and an empty view.
 * Tapping a bank sends it to the caller's callback and then dismisses the dialog. Both buttons
 * stay hidden, and a click on either one only dismisses.
 */
package com.peltelix.screen.transfer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.adapter.BankAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.Bank;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.ui.CusSearchView;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class BankSearchDialog extends Dialog implements View.OnClickListener {

    private ApplicationController controller;

    private CusSearchView searchView;
    private View emptyView;
    private RecyclerView recyclerView;
    private Button negativeButton;
    private Button positiveButton;

    private BankAdapter adapter;
    /**
     * Holds the full, unfiltered list from the constructor. Every filter starts from this list, so
     * deleting search text brings earlier matches back.
     */
    private ArrayList<Bank> banks = new ArrayList<>();

    private ItemClickListener<Bank> callback;

    /**
     * Row click handler given to the adapter. It passes the chosen bank to the caller, then closes
     * the dialog; long presses are ignored.
     */
    private ItemClickListener<Bank> itemListener = new ItemClickListener<Bank>() {
        @Override
        public void onItemClick(View view, int position, Bank bank) {
            callback.onItemClick(view, position, bank);
            dismiss();
        }

        @Override
        public void onItemLongClick(View view, int position, Bank bank) {

        }
    };

    /**
     * The list is stored by reference and must not be null, because showBanks calls isEmpty on it.
     * The application context is cast to ApplicationController.
     */
    public BankSearchDialog(BaseActivity activity, ArrayList<Bank> banks, ItemClickListener<Bank> callback) {
        super(activity, R.style.DialogFullscreen);
        this.callback = callback;
        this.banks = banks;
        controller = (ApplicationController) activity.getApplicationContext();
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, which is why the views are looked up only afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recycler_view_search);
        searchView = (CusSearchView) findViewById(R.id.dialog_search);
        emptyView = findViewById(R.id.dialog_empty);
        recyclerView = (RecyclerView) findViewById(R.id.dialog_recycler);
        negativeButton = (Button) findViewById(R.id.dialog_button_negative);
        positiveButton = (Button) findViewById(R.id.dialog_button_positive);
        setUpViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        dismiss();
    }

    private void setUpViews() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        // The full list is shown before the text watcher is added, so the adapter already exists
        // when the first filtered result arrives.
        showBanks(banks);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit. Trimmed text that is empty returns the full list,
                // so clearing the box restores every bank.
                showBanks(filterBanks(s.toString().trim()));
            }
        });
        KeyboardUtils.showKeyboard(controller, searchView);
    }

    /**
     * The parameter shadows the field: it is the list to display, full or filtered. The first call
     * creates the adapter with that list, and later calls only swap the list in.
     */
    private void showBanks(ArrayList<Bank> banks) {
        if (banks.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The layout manager and divider are attached only once, so repeated filtering does not
        // pile up divider decorations.
        if (adapter == null) {
            adapter = new BankAdapter(controller, banks, itemListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(controller, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(controller, R.drawable.divider));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setBanks(banks);
            adapter.notifyDataSetChanged();
        }
    }

    // Keeps only the banks whose name contains every word of the filter.
    private ArrayList<Bank> filterBanks(String filter) {
        // A blank filter or an empty bank list returns the field itself, not a copy.
        if (TextUtils.isEmpty(filter) || banks == null || banks.isEmpty()) {
            return banks;
        }

        ArrayList<Bank> filteredBanks;
        // Accents are removed from the filter only. contains is case-sensitive and getDisplayName
        // is not changed here, so a match depends on the display name already using the same case
        // and accent-free form.
        filter = AppUtils.getInstance().removeDiacritics(filter);
        // For example, the filter "ab  c" splits into "ab" and "c". Banks named "abc" and "abd"
        // both pass "ab", then only "abc" passes "c".
        String[] keywords = filter.split("\\s+");
        // A copy is filtered, so the banks field is never changed.
        filteredBanks = new ArrayList<>(banks);
        for (String keyword : keywords) {
            // Skips empty tokens, such as the first token split returns for text that starts with
            // whitespace.
            if (keyword.trim().length() > 0) {
                ArrayList<Bank> temp = new ArrayList<>();
                for (Bank bank : filteredBanks) {
                    if (bank.getDisplayName().contains(keyword)) {
                        temp.add(bank);
                    }
                }
                filteredBanks = temp;
            }
        }
        return filteredBanks;

    }
}
