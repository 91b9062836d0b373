/*
 * Shows a plain vertical list of number changes, one row per ChoiceOption with its old number
 * beside its new number. The contact cards in ConvertContactAdapter create and refresh it. They
 * pass a new list through setPhones and then call notifyDataSetChanged themselves.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.ChoiceOption;
import com.peltelix.holder.ListItemHolder;

import java.util.ArrayList;

public class ConvertPhoneAdapter extends
        RecyclerView.Adapter<ListItemHolder> {
    private ArrayList<ChoiceOption> phones;
    private ApplicationController controller;

    public ConvertPhoneAdapter(ApplicationController context,
                               ArrayList<ChoiceOption> phones) {
        this.controller = context;
        this.phones = phones;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged after this.
     */
    public void setPhones(ArrayList<ChoiceOption> phones) {
        this.phones = phones;
    }

    public ListItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ConvertPhoneHolder(LayoutInflater.from(controller)
                .inflate(R.layout.holder_convert_phone,
                        parent, false));
    }

    public void bindHolder(ListItemHolder holder, int position) {
        holder.bindData(phones.get(position));
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (phones == null) {
            return 0;
        }
        return phones.size();
    }

    private class ConvertPhoneHolder extends ListItemHolder {
        private TextView oldText;
        private TextView newText;

        private ConvertPhoneHolder(View v) {
            super(v);
            oldText = v.findViewById(R.id.holder_convert_phone_old);
            newText = v.findViewById(R.id.holder_convert_phone_new);

        }

        @Override
        public void bindData(Object data) {
            ChoiceOption phone = (ChoiceOption) data;
            oldText.setText(phone.getOldNumber());
            newText.setText(phone.getNewNumber());
        }
    }
}
