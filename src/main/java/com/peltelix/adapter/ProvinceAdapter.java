/*
 * Feeds a RecyclerView with rows for a list of Province objects, reusing the holder_choose_bank
 * layout and showing only each province's name. The shared ItemClickListener is given to each
 * holder once at creation. Every bind then passes the province at that position to the holder,
 * first for display and then, with the position, for click handling. The list can be replaced with
 * setProvinces and may be null.
 */
package com.peltelix.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.Province;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of provinces
 */

public class ProvinceAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<Province> provinces;
    private ItemClickListener<Province> listener;

    public ProvinceAdapter(ApplicationController context,
                           ArrayList<Province> provinces,
                           ItemClickListener<Province> listener) {
        this.context = context;
        this.listener = listener;
        this.provinces = provinces;
    }

    /**
     * Only the reference changes; the caller must notify the adapter for the rows to update.
     */
    public void setProvinces(ArrayList<Province> provinces) {
        this.provinces = provinces;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ProvinceHolder viewHolder = new ProvinceHolder(
                LayoutInflater.from(context).inflate(R.layout.holder_choose_bank, parent, false),
                context
        );

        viewHolder.setListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        // In range while the list has not changed since the last count RecyclerView read.
        Province currentProvince = provinces.get(position);

        holder.bindData(currentProvince);

        holder.bindListeners(position, currentProvince);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (provinces == null) {
            return 0;
        }
        return provinces.size();
    }

    /**
     * Looks up all three views of the shared layout, but only the name carries province data.
     */
    private class ProvinceHolder extends ListItemHolder {

        private TextView nameView;
        private TextView codeView;
        private AppCompatImageView fastTransferIcon;

        private ProvinceHolder(View itemView, ApplicationController context) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.holder_bank_name);
            codeView = (TextView) itemView.findViewById(R.id.holder_bank_code);
            fastTransferIcon = (AppCompatImageView) itemView.findViewById(R.id.holder_bank_fast_transfer);
        }

        @Override
        public void bindData(Object data) {

            Province bank = (Province) data;

            nameView.setText(bank.getName());
            // The code and icon views have no meaning for a province. Setting them GONE on every
            // bind removes their space and keeps recycled rows consistent.
            codeView.setVisibility(View.GONE);
            fastTransferIcon.setVisibility(View.GONE);
        }
    }
}
