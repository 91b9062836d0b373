/*
 * Lists option groups as cards, each with a label, a checkbox, a nested list of old-to-new number
 * pairs and an optional sector header. bindHolder decides per row whether the header shows by
 * looking at that row and the one before it. It sets that flag on the holder and only then binds
 * the data, because bindData reads the flag. Only required groups can be toggled: a tap flips the
 * checked state on the shared model object and redraws the checkbox, and every tap is also
 * forwarded to the ItemClickListener. Each card keeps one nested ConvertPhoneAdapter and reuses it
 * when the card is rebound.
 */
package com.peltelix.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.toankh.roundview.RoundLinearLayout;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.OptionGroup;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class ConvertContactAdapter extends
        RecyclerView.Adapter<ListItemHolder>  {
    private ArrayList<OptionGroup> contacts;
    private ApplicationController controller;
    private ItemClickListener<OptionGroup> listener;


    public ConvertContactAdapter(ApplicationController context,
                                 ArrayList<OptionGroup> contacts,
                                 ItemClickListener<OptionGroup> clickListener) {
        this.controller = context;
        listener = clickListener;
        this.contacts = contacts;
    }

    /**
     * Replaces the list reference only; callers must notify the adapter themselves.
     */
    public void setContacts(ArrayList<OptionGroup> contacts) {
        this.contacts = contacts;
    }

    public ListItemHolder createHolder(ViewGroup parent, int viewType) {
        ConvertContactHolder itemHolder = new ConvertContactHolder(LayoutInflater.from(controller)
                .inflate(R.layout.holder_convert_contact, parent, false), controller);
        // The listener is attached once at creation and survives recycling, since rebinding never
        // changes it.
        itemHolder.setListener(listener);
        return itemHolder;
    }

    /**
     * Traced for the list [required, required, optional, optional]: rows 0 and 1 are required, so
     * the header is hidden. Row 2 follows a required row, so it shows. Row 3 follows an optional
     * row, so it stays hidden.
     */
    public void bindHolder(ListItemHolder holder, int position) {
        OptionGroup contact = contacts.get(position);

        ConvertContactHolder contactHolder = (ConvertContactHolder) holder;

        // The sector header is shown on the first entry after the required ones
        if (contact.isRequired()) {
            contactHolder.setExpanded(false);
        }
        else {
            if (position > 0) {
                contactHolder.setExpanded(contacts.get(position - 1).isRequired());
            } else {
                // A non-required group at the very top has no row before it and always gets the
                // header.
                contactHolder.setExpanded(true);
            }
        }
        // setExpanded must run before this call, because bindData reads the flag to set the
        // header's visibility.
        holder.bindData(contact);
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
        if (contacts == null) {
            return 0;
        }
        return contacts.size();
    }

    private class ConvertContactHolder extends ListItemHolder {
        private ApplicationController controller;
        private boolean expanded = false;
        private ImageView checkBox;

        private TextView sectorView;
        private TextView nameView;

        private RecyclerView phoneList;
        private ConvertPhoneAdapter phoneAdapter;

        private OptionGroup contact;

        private ConvertContactHolder(View v,
                                     ApplicationController context) {
            super(v);
            controller = context;
            sectorView = v.findViewById(R.id.holder_convert_contact_sector);
            nameView = v.findViewById(R.id.holder_convert_contact_name);
            phoneList = v.findViewById(R.id.holder_convert_contact_recycler);
            checkBox = v.findViewById(R.id.holder_convert_contact_checkbox);

        }

        @Override
        public void bindData(Object data) {
            contact = (OptionGroup) data;
            if (expanded) {
                sectorView.setVisibility(View.VISIBLE);
            } else {
                sectorView.setVisibility(View.GONE);
            }
            bindContent();
        }

        public void setExpanded(boolean expand) {
            expanded = expand;
        }

        private void bindContent()
        {
            nameView.setText(contact.getLabel());
            updateCheckbox();
            bindPhones();

            getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only required groups change state; a tap on any other group only reaches the
                    // listener.
                    if (contact.isRequired())
                    {
                        contact.setChecked(!contact.isChecked());
                        updateCheckbox();
                    }
                    if (getListener() != null)
                    {
                        // Every tap, required or not, is reported through onItemLongClick with
                        // position -1.
                        getListener().onItemLongClick(getItemView(), -1, contact);
                    }
                }
            });
        }

        private void updateCheckbox()
        {
            // The item layout's root must be a RoundLinearLayout, or this cast fails.
            RoundLinearLayout root = (RoundLinearLayout) getItemView();

            // Required groups are enabled and show their checked state; other groups are disabled
            // and always show the empty checkbox.
            if (contact.isRequired())
            {
                root.setEnabled(true);
                root.getDelegate().a(ContextCompat.getColor(controller, R.color.white));

                if (contact.isChecked()) {
                    checkBox.setImageResource(R.drawable.ic_checkbox_selected);
                } else {
                    checkBox.setImageResource(R.drawable.ic_checkbox);
                }
            } else {
                checkBox.setImageResource(R.drawable.ic_checkbox);
                root.setEnabled(false);
                root.getDelegate().a(ContextCompat.getColor(controller, R.color.material_grey_300));
            }
        }

        private void bindPhones()
        {
            // When this card has already set up a nested adapter, it is reused: a recycled card
            // swaps in the new group's options and refreshes, instead of creating a new adapter
            // and layout manager.
            if (phoneAdapter != null && phoneList.getAdapter() != null)
            {
                phoneAdapter.setPhones(contact.getOptions());
                phoneAdapter.notifyDataSetChanged();
            } else {
                phoneAdapter = new ConvertPhoneAdapter(controller, contact.getOptions());
                phoneList.setLayoutManager(new LinearLayoutManager(controller, LinearLayoutManager.VERTICAL, false));
                phoneList.setAdapter(phoneAdapter);
            }
        }
    }
}
