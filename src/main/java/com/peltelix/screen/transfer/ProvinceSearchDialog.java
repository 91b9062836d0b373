/*
 * Shows a fullscreen dialog with a search box above a vertical list of provinces, and opens the
 * keyboard on the search box. Each change to the search text filters the full list passed to the
 * constructor and redraws the list through showProvinces. When nothing matches, showProvinces
 * shows an empty view and the positive button (labelled R.string.close). Tapping a province sends
 * it to the caller's callback and dismisses the dialog; a button click only dismisses.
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
import com.peltelix.adapter.ProvinceAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.Province;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.ui.CusSearchView;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class ProvinceSearchDialog extends Dialog implements View.OnClickListener {

    private ApplicationController controller;

    private CusSearchView searchView;
    private View emptyView;
    private RecyclerView recyclerView;
    private Button negativeButton;
    private Button positiveButton;

    private ProvinceAdapter adapter;
    /**
     * The full, unfiltered list that every search starts from, so shortening the query brings
     * earlier matches back.
     */
    private ArrayList<Province> provinces = new ArrayList<>();

    private ItemClickListener<Province> callback;

    /**
     * Row click handler given to the adapter. The caller's callback gets the province first, then
     * the dialog closes; long presses do nothing.
     */
    private ItemClickListener<Province> itemListener = new ItemClickListener<Province>() {
        @Override
        public void onItemClick(View view, int position, Province province) {
            callback.onItemClick(view, position, province);
            dismiss();
        }

        @Override
        public void onItemLongClick(View view, int position, Province province) {

        }
    };

    /**
     * The list is stored by reference and must be non-null, because showProvinces calls isEmpty on
     * it. The application context must be an ApplicationController.
     */
    public ProvinceSearchDialog(BaseActivity activity, ArrayList<Province> provinces, ItemClickListener<Province> callback) {
        super(activity, R.style.DialogFullscreen);
        this.callback = callback;
        this.provinces = provinces;
        controller = (ApplicationController) activity.getApplicationContext();
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android refuses the window feature request.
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

    /**
     * Both buttons share this handler; any click closes the dialog without reporting a selection.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismiss();
    }

    private void setUpViews() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        positiveButton.setText(R.string.close);
        // Both buttons start hidden; showProvinces shows the positive button only while the list
        // it gets is empty.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        // The full list is shown first, so the adapter exists before the watcher sends any
        // filtered list.
        showProvinces(provinces);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Trimmed empty text returns the full list, and other text
                // is narrowed word by word.
                showProvinces(filterProvinces(s.toString().trim()));
            }
        });
        KeyboardUtils.showKeyboard(controller, searchView);
    }

    /**
     * The parameter shadows the field and may be the full or a filtered list. An empty list swaps
     * the RecyclerView for the empty view plus the close button.
     */
    private void showProvinces(ArrayList<Province> provinces) {
        if(provinces.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            positiveButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        // The adapter, layout manager and divider are attached on the first call only; later calls
        // give the new list to the same adapter, so dividers are not added twice.
        if (adapter == null) {
            adapter = new ProvinceAdapter(controller, provinces, itemListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(controller, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(controller, R.drawable.divider));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setProvinces(provinces);
            adapter.notifyDataSetChanged();
        }
    }

    // Keeps only the provinces whose name contains every word of the filter.
    private ArrayList<Province> filterProvinces(String filter) {
        // A blank filter or an empty list returns the field itself rather than a copy.
        if (TextUtils.isEmpty(filter) || provinces == null || provinces.isEmpty()) {
            return provinces;
        }

        ArrayList<Province> filteredProvinces;
        // Only the filter loses its accents. Matching uses case-sensitive contains against
        // getNameSearch, which is not changed here, so getNameSearch must be in the same
        // accent-free, same-case form for a match.
        filter = AppUtils.getInstance().removeDiacritics(filter);
        // For example, "ha noi" gives the words "ha" and "noi". Each word is applied to the
        // survivors of the previous one, so a province must contain both.
        String[] keywords = filter.split("\\s+");
        // The filter works on a copy, so the provinces field always keeps every entry.
        filteredProvinces = new ArrayList<>(provinces);
        for (String keyword : keywords) {
            // Skips empty tokens, such as the leading one split returns when the text starts with
            // whitespace.
            if (keyword.trim().length() > 0) {
                ArrayList<Province> temp = new ArrayList<>();
                for (Province province : filteredProvinces) {
                    if (province.getNameSearch().contains(keyword)) {
                        temp.add(province);
                    }
                }
                filteredProvinces = temp;
            }
        }
        return filteredProvinces;

    }

}
