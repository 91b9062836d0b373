/*
 * Backs a pinned-section ListView that mixes two kinds of rows in one list: a String item becomes
 * a date header, and any other item is treated as a LixiInfo record. getItemViewType sorts rows by
 * that test, and getView inflates or reuses the matching layout and its tagged holder, which then
 * fills the row. The incoming flag is fixed at construction and decides the amount's sign and
 * colour, whether copy and share are offered, and which timestamp is shown. Copy, share and edit
 * taps go to the LixiItemListener with the record bound to that row.
 */
package com.peltelix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.screen.lixi.LixiInfo;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

public class LixiAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Callbacks for the three row actions; each receives the record of the tapped row.
     */
    public interface LixiItemListener {
        void onCopy(LixiInfo info);

        void onShare(LixiInfo info);

        void onEdit(LixiInfo info);
    }

    /**
     * The constructor replaces this with its own list, so the empty list is only a default.
     */
    private ArrayList<Object> items = new ArrayList<>();

    private LayoutInflater inflater;
    private Typeface typeface;

    private Resources resources;
    private LixiItemListener listener;
    private boolean isIncoming;

    public LixiAdapter(ApplicationController context,
                               ArrayList<Object> items,
                       boolean isIncoming,
                       LixiItemListener listener) {
        resources = context.getResources();
        this.listener = listener;
        this.items = items;
        this.isIncoming = isIncoming;

        // The font is loaded from the app assets once per adapter instance and applied to the
        // name, content and amount of record rows.
        typeface = Typeface.createFromAsset(context.getAssets(), "Pacifico-Regular.ttf");
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public int getItemViewType(int position) {
        // Any item that is not a String gets type 1, not only a LixiInfo, and is later cast to
        // LixiInfo.
        if (items.get(position) instanceof String)
        {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Two view types make the ListView keep separate recycled views for headers and records, so a
     * reused convertView always carries the holder type that matches its row.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getCount() {
        if (items == null)
        {
            return 0;
        }
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0)
        {
            LixiDateHolder holder;
            // A new row view stores its holder as a tag; later reuse reads the holder back instead
            // of looking up the child views again.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.deposit_transaction_section,
                        null);
                holder = new LixiDateHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LixiDateHolder) convertView.getTag();
            }
            String date = (String)getItem(position);
            holder.bindDate(date);
        } else {
            LixiItemHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.holder_lixi_item,
                        null);
                holder = new LixiItemHolder(convertView, isIncoming);
                convertView.setTag(holder);
            } else {
                holder = (LixiItemHolder) convertView.getTag();
            }

            LixiInfo info = (LixiInfo)getItem(position);
            holder.bind(info);
        }

        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Only the first row is pinned, whatever its type.
        return (position == 0);
    }

    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    private class LixiDateHolder {
        private TextView dateView;

        private LixiDateHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.txt_date);
        }

        private void bindDate(String date) {
            dateView.setText(date);
        }
    }

    private class LixiItemHolder {
        private TextView amountText;
        private ImageView iconView;
        private TextView nameText;
        private TextView contentText;
        private View copyButton;
        private View shareContainer;
        private View shareButton;
        private TextView timeText;
        private View editButton;

        private boolean incoming;

        private LixiInfo transaction;

        private LixiItemHolder(View view, boolean isIncoming) {
            incoming = isIncoming;

            amountText = view.findViewById(R.id.amount);

            iconView = view.findViewById(R.id.img_icon);
            nameText = view.findViewById(R.id.txt_name);
            contentText = view.findViewById(R.id.txt_content);
            copyButton = view.findViewById(R.id.img_copy);
            shareButton = view.findViewById(R.id.img_share);
            shareContainer = view.findViewById(R.id.v_share);
            editButton = view.findViewById(R.id.lixi_edit);

            timeText = view.findViewById(R.id.holder_lixi_time);

            nameText.setTypeface(typeface);
            contentText.setTypeface(typeface);
            amountText.setTypeface(typeface);
        }

        private void bind(LixiInfo data) {
            transaction = data;
            // Only positive amounts are shown; zero or less hides the text but keeps its space.
            // For an incoming record of 50000, the text comes from format_amount_plus with the
            // formatted number and is green; an outgoing record uses format_amount_minus and red.
            if (transaction.getAmount() > 0)
            {
                if (incoming) {
                    amountText.setText(String.format(resources.getString(R.string.format_amount_plus),
                            NumberFormatter.getInstance().formatLong(transaction.getAmount())));
                    amountText.setTextColor(resources.getColor(R.color.material_green_700));
                } else {
                    amountText.setText(String.format(resources.getString(R.string.format_amount_minus),
                            NumberFormatter.getInstance().formatLong(transaction.getAmount())));
                    amountText.setTextColor(resources.getColor(R.color.red));
                }
                amountText.setVisibility(View.VISIBLE);
            } else {
                amountText.setVisibility(View.INVISIBLE);
            }

            // Incoming records hide copy and share and show the open time; outgoing ones show both
            // buttons and the create time. Both branches set every view, so a recycled row never
            // keeps the previous record's state.
            if (incoming)
            {
                copyButton.setVisibility(View.INVISIBLE);
                shareContainer.setVisibility(View.INVISIBLE);
                timeText.setText(DateFormatter.formatFullDateTimeFromSeconds(transaction.getOpenTime()));
            } else {
                copyButton.setVisibility(View.VISIBLE);
                shareContainer.setVisibility(View.VISIBLE);
                timeText.setText(DateFormatter.formatFullDateTimeFromSeconds(transaction.getCreateTime()));
            }

            nameText.setText(transaction.getDisplayName());
            contentText.setText(transaction.getContent());
            // The thumbnail address is built from the record id, not from the avatar value, which
            // only decides whether to load it.
            String url = "https://wallet.example/assets/images/lixi/" + transaction.getId() + "/thumbnail.png";
            if (transaction.getAvatar().length() > 0)
            {
                Picasso.get().load(url).into(iconView);
            } else {
                // Cancelling any pending load first stops an earlier request on this recycled view
                // from replacing the default icon.
                Picasso.get().cancelRequest(iconView);
                iconView.setImageDrawable(resources.getDrawable(R.mipmap.ic_wallet_history));
            }

            if (transaction.isSelected())
            {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }

            setupClickListeners();
        }

        /**
         * Listeners are set again on each bind but read the transaction field when tapped, so they
         * act on the record bound most recently. A null listener makes taps do nothing.
         */
        private void setupClickListeners() {
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                    {
                        listener.onCopy(transaction);
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                    {
                        listener.onShare(transaction);
                    }
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                    {
                        listener.onEdit(transaction);
                    }
                }
            });
        }
    }
}
