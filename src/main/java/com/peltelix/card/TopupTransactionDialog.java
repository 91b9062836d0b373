/*
 * Shows a top-up order's transactions in a list dialog as soon as the object is constructed. The
 * constructor passes order.items to showTransactions, which inflates the view_card_list layout,
 * adds a header that cannot be selected and binds a TransactionAdapter. Each row shows the time,
 * the amount formatted by AppUtils.formatKilo, and a 1-based index.
 */
package com.peltelix.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TopupTransactionDialog {
    private ListView transactionList;
    /**
     * Formats day/month hour:minute in the device's default locale and time zone. One instance
     * serves every row of this dialog.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");

    public TopupTransactionDialog(Context context,TopupOrder order) {
        // context must be set before showTransactions runs, since it builds the dialog and the
        // inflater from it.
        this.context = context;
        showTransactions(order.items);
    }

    private Context context;

    /**
     * No click listener is set, so rows are display-only. builder.show() creates and shows the
     * dialog in one call, and no reference to it is kept.
     */
    private void showTransactions(List<TransactionItem> transactions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_card_list, null);
        builder.setView(dialogView);
        builder.setTitle("Chi tiết nạp thẻ");
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        transactionList = (ListView) dialogView.findViewById(R.id.listview);
        View header = inflater.inflate(R.layout.topup_transaction_header, null);


        // Added before setAdapter with isSelectable false. Adapter positions start after the
        // header.
        transactionList.addHeaderView(header, null, false);
        TransactionAdapter adapter = new TransactionAdapter(context);
        adapter.setTransactions(transactions);
        transactionList.setAdapter(adapter);

        builder.show();
    }

    /**
     * setTransactions stores the list it is given, not a copy, so rows reflect what that list
     * holds when they are drawn.
     */
    private class TransactionAdapter extends BaseAdapter {
        private Context context;
        private List<TransactionItem> transactions = new ArrayList<TransactionItem>();

        public TransactionAdapter(Context context) {
            this.context = context;
        }

        void setTransactions(List<TransactionItem> transactions) {
            this.transactions = transactions;
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int i) {
            return getTransactionAt(i);
        }

        public TransactionItem getTransactionAt(int i) {
            return transactions.get(i);
        }

        @Override
        public long getItemId(int i) {

            // Ids are just the positions.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.topup_transaction_item, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.valueView = (TextView) view.findViewById(R.id.value);
                holder.indexView = (TextView) view.findViewById(R.id.index);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            TransactionItem item = getTransactionAt(i);
            // time is in seconds. Multiplying by 1000L keeps the value a long: 3,000,000 s
            // is 3,000,000,000 ms, which is past the int maximum of 2,147,483,647.
            holder.timeView.setText(dateFormat.format(item.time * 1000L));
            holder.valueView.setText(AppUtils.formatKilo(item.amount));
            // The first transaction, at adapter position 0, is shown as "1".
            holder.indexView.setText("" + (i + 1));

            return view;
        }

        private class ViewHolder {
            public TextView timeView;
            public TextView valueView;
            public TextView indexView;
        }
    }
}
