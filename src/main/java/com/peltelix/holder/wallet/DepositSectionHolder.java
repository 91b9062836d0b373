/*
 * Renders a date section header in the deposit list from a plain date string.
 */
package com.peltelix.holder.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.helper.DateFormatter;
import com.peltelix.holder.ViewHolderBase;

public class DepositSectionHolder extends ViewHolderBase {

    private TextView dateView;

    public DepositSectionHolder(Context context) {

        setContext(context);
    }

    @Override
    public void inflateView(ViewGroup parent, LayoutInflater inflater) {

        View v = inflater.inflate(R.layout.deposit_transaction_section, parent, false);

        dateView = (TextView) v.findViewById(R.id.txt_date);

        v.setTag(this);

        setItemView(v);

    }

    @Override
    public void bindData(Object data) {

        String dateStr = (String) data;

        // When a weekday name is found, the header reads "weekday, date"; for example, weekday W
        // and date D give "W, D". An empty result shows the date string unchanged.
        String dayOfWeek = DateFormatter.getWeekdayOfDate(dateStr);

        if (TextUtils.isEmpty(dayOfWeek)) {

            dateView.setText(dateStr);
        } else {

            dateView.setText(String.format("%s, %s", dayOfWeek, dateStr));
        }
    }
}
