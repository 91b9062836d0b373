/*
 * Shows one BillRemind row with its title, description, formatted price and an enable checkbox.
 * Ticking the box writes the new state straight into the bound model, switches the row background
 * between white when enabled and material_grey_500 when disabled, and notifies the RemindListener.
 */
package com.peltelix.holder.bill;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.adapter.BillRemindAdapter;
import com.peltelix.database.model.BillRemind;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;

public class RemindHolder extends ListItemHolder {

    @BindView(R.id.holder_remind_title)
    TextView mTvwTitle;

    @BindView(R.id.holder_remind_desc)
    TextView mTvwDesc;

    @BindView(R.id.holder_remind_price)
    TextView mTvwPrice;

    @BindView(R.id.holder_remind_checkbox)
    CheckBox mCheckbox;

    private BillRemind billRemind;
    private ApplicationController appController;
    private BillRemindAdapter.RemindListener remindListener;

    public RemindHolder(View itemView, ApplicationController appController, BillRemindAdapter.RemindListener listener) {
        super(itemView);
        this.appController = appController;
        this.remindListener = listener;
        // Fills the @BindView fields through RemindHolder_ViewBinding; this must come after super
        // and before bindData, which uses those fields.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindData(Object data) {
        billRemind = (BillRemind) data;

        mTvwTitle.setText(billRemind.getTitle());
        mTvwDesc.setText(billRemind.getDescription());
        mTvwPrice.setText(String.format(appController.getResources()
                .getString(R.string.format_amount), NumberFormatter.getInstance()
                .formatDouble(billRemind.getPrice())));

        updateBackground();

        // setChecked does not fire the OnClickListener, which only runs on a click, so binding
        // never calls onToggled.
        mCheckbox.setChecked(billRemind.isEnabled());
        mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the billRemind field at click time, so the click acts on whichever
                // reminder was bound last.
                boolean enabled = mCheckbox.isChecked();
                billRemind.setEnabled(enabled);
                updateBackground();

                if (remindListener != null) {
                    remindListener.onToggled(enabled);
                }
            }
        });
    }

    /**
     * Needs billRemind to be set, so it may only run after bindData has assigned it.
     */
    private void updateBackground() {
        if (billRemind.isEnabled()) {
            getItemView().setBackgroundColor(ContextCompat.getColor(appController, R.color.white));
        } else {
            getItemView().setBackgroundColor(ContextCompat.getColor(appController, R.color.material_grey_500));
        }
    }
}
