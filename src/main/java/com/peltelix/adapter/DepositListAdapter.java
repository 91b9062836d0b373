/*
 * Feeds a PinnedSectionListView from a mixed list of objects and picks a row holder by each item's
 * runtime class. getItemViewType maps the class to a number, and getView builds or reuses the
 * holder for that number and binds the item to it. isItemViewTypePinned pins type 0 rows. The
 * callback is handed to the two remind holders only when they are created, so it has to be set
 * before those rows first appear.
 */
package com.peltelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltelix.card.TransactionItem;
import com.peltelix.database.model.HomeRemind;
import com.peltelix.database.model.DepositRemindBill;
import com.peltelix.holder.ViewHolderBase;
import com.peltelix.holder.wallet.DepositItemHolder;
import com.peltelix.holder.wallet.DepositRemindBillHolder;
import com.peltelix.holder.wallet.DepositRemindHolder;
import com.peltelix.holder.wallet.DepositSectionHolder;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

public class DepositListAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ItemCallback callback;
    /**
     * Starts as an empty list, so getCount is 0 before setItems is called.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    public interface ItemCallback {
        void onItemAction(Object data);
    }

    public DepositListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear once the adapter is
     * notified.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // TransactionItem maps to 1, HomeRemind to 2 and DepositRemindBill to 3. Any other object
        // falls to 0, the pinned type.
        Object object = getItem(position);
        if (object instanceof TransactionItem) {
            return 1;
        } else if (object instanceof HomeRemind) {
            return 2;
        } else if (object instanceof DepositRemindBill) {
            return 3;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay one more than the highest type above, because ListView keeps one
        // recycling pool per view type in the range 0 to count - 1.
        return 4;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase viewHolder;
        int viewType = getItemViewType(position);
        // ListView only passes back a convertView that was built for the same view type. So each
        // cast reads the tag of a view that this same branch created through inflateView.
        if (viewType == 0) {
            if (convertView == null) {
                viewHolder = new DepositSectionHolder(context);
                viewHolder.inflateView(parent, inflater);
            } else {
                viewHolder = (DepositSectionHolder) convertView.getTag();
            }
        } else if (viewType == 2) {
            if (convertView == null) {
                viewHolder = new DepositRemindHolder(context, callback);
                viewHolder.inflateView(parent, inflater);
            } else {
                viewHolder = (DepositRemindHolder) convertView.getTag();
            }
        } else if (viewType == 3) {
            if (convertView == null) {
                viewHolder = new DepositRemindBillHolder(context, callback);
                viewHolder.inflateView(parent, inflater);
            } else {
                viewHolder = (DepositRemindBillHolder) convertView.getTag();
            }
        } else {
            // Type 1 lands here, along with any type the branches above do not match.
            if (convertView == null) {
                viewHolder = new DepositItemHolder(context);
                viewHolder.inflateView(parent, inflater);
            } else {
                viewHolder = (DepositItemHolder) convertView.getTag();
            }
        }
        // New and reused holders are both bound here, so every row shows the current item rather
        // than the one it last held.
        viewHolder.bindData(getItem(position));
        return viewHolder.getItemView();
    }
}
