/*
 * Fetches the cards of one top-up order and shows them in a list dialog, under a header with
 * provider, value, quantity and expiry. Building an instance shows a waiting dialog that the user
 * cannot cancel and starts the request. A successful reply fills the shared cards list, which the
 * adapter, the header and each card's CardPopupMenu all read. Tapping a card reports it as read to
 * the server and opens the popup menu, whose callbacks can remove the card or redraw the list. On
 * dismiss, DismissCallback fires only if a read update or a removal happened.
 */
package com.peltelix.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.R;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.DateFormatter;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListDialog {
    private static final String TAG = "i";

    /**
     * Stores the order parameters and starts the request at once, so creating the object already
     * shows UI and there is no separate show step. Field initializers run before this body, so
     * cardSettings is already non-null here even though it is declared further down.
     */
    public CardListDialog(
            BaseFragment fragment, BaseActivity activity, View anchorView, int type, String telco, int quantity, int value, int productId, DismissCallback dismissCallback) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.fragment = fragment;
        this.type = type;
        this.telco = telco;
        this.quantity = quantity;
        this.value = value;
        this.productId = productId;
        this.dismissCallback = dismissCallback;
        // cardSettings carries the order parameters to each card's action menu. productId is
        // passed to setId unchanged.
        cardSettings.setQuantity(quantity);
        cardSettings.setProvider(telco);
        cardSettings.setId(productId);
        cardSettings.setValue(value);

        requestCards();
    }

    private BaseFragment fragment;
    private int type;
    private String telco;
    private int quantity;
    private int value;
    private int productId;
    private View anchorView;
    private BaseActivity activity;
    /**
     * Holds the order parameters and, after a successful reply, the parsed card list. Every
     * CardPopupMenu created on a tap is handed this object.
     */
    private TopupOrder cardSettings = new TopupOrder();
    private AlertDialog dialog;
    /**
     * Set to true only by a successful read update or by a removal through onReload, and never
     * reset. The dismiss listener reads it to decide whether to call dismissCallback.
     */
    private boolean dataChanged = false;

    private DismissCallback dismissCallback;
    /**
     * The one list read by the adapter, the header and the click handler. A successful reply
     * clears and refills it rather than replacing it.
     */
    private ArrayList<CardInfo2> cards = new ArrayList<CardInfo2>();
    private CardListAdapter adapter;
    /**
     * Replaced on every tap, so it holds the popup for the latest tapped card and is null before
     * the first tap.
     */
    private CardPopupMenu cardActionDialog;

    public CardPopupMenu getCardActionDialog(){
        return cardActionDialog;
    }

    /**
     * Shows the waiting dialog and asks the server for the order's cards by productId. Type 2 uses
     * getCardTopupListByScheduler and any other type uses getCardTopupListByTransaction; both
     * report back through the same handler.
     */
    private void requestCards() {
        JLog.d("ListCard", "====request===");
        final MaterialDialog waitingDialog = new MaterialDialog.Builder(activity)
                .content(R.string.msg_waiting)
                .progress(true, 0)
                .cancelable(false)
                .show();
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject result) {

                // Returns before touching any view when the fragment is no longer added or either
                // activity reference is null, so no dialog or Snackbar is built on a gone screen.
                if (fragment == null || !fragment.isAdded() || activity == null || fragment.getActivity() == null) {
                    return false;
                }
                JLog.json(TAG, result.toString());
                waitingDialog.dismiss();
                // checkLogin gets the reply and 1004. When it returns false the handler stops here
                // and the card list is left as it was.
                if (!fragment.checkLogin(result, 1004)) {
                    return true;
                }

                int status = result.optInt("status");
                String message = result.optString("message");
                // Only status 1 together with a data array leads to the card dialog. Status 1
                // without data, and any other status, show the server's message in a Snackbar on
                // anchorView instead.
                if (status == 1) {
                    cards.clear();
                    JSONArray arr = result.optJSONArray("data");
                    if (arr != null) {
                        // An entry that fails to parse is logged and skipped, so the list can be
                        // shorter than the array. With three entries and the second malformed, two
                        // cards remain and the third entry is shown with index 2.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject cardJson;
                            try {
                                cardJson = arr.getJSONObject(i);
                                CardInfo2 card = new CardInfo2(cardJson);
                                cards.add(card);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        cardSettings.setCards(cards);
                        showCardDialog();
                    } else {
                        Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG).show();
                }

                return true;
            }

            @Override
            public void onFinish() {
                // Uses the same attachment guard as onResult, then dismisses the waiting dialog
                // and shows a fixed error string resource in a Snackbar.
                if (fragment == null || !fragment.isAdded() || activity == null) {
                    return;
                }
                waitingDialog.dismiss();
                Snackbar.make(anchorView, fragment.getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();

            }
        };
        if (type == 2) {
            PeltelixApi.getCardTopupListByScheduler(productId, handler);
        } else {
            PeltelixApi.getCardTopupListByTransaction(productId, handler);
        }
    }
    /**
     * Inflates view_card_list, fills a header with the order details, binds a new adapter to
     * cards, wires row taps and shows a newly built dialog.
     */
    public void showCardDialog() {
        // This checks dialog before touching adapter because adapter is only assigned once a
        // dialog has been built; on the first call both are null.
        if (dialog != null && dialog.isShowing()) {
            adapter.notifyDataSetChanged();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_card_list, null);
        builder.setView(dialogView);
        builder.setTitle("Thông tin thẻ");
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) dialogView.findViewById(R.id.listview);
        View header = inflater.inflate(R.layout.card_list_header, null);

        TextView dateView = (TextView) header.findViewById(R.id.expire_date);
        TextView telcoView = (TextView) header.findViewById(R.id.telco);
        TextView valueView = (TextView) header.findViewById(R.id.value);
        TextView quantityView = (TextView) header.findViewById(R.id.quantity);

        telcoView.setText(TopupOrder.describeTelco(telco));
        valueView.setText(AppUtils.formatKilo(value));
        // Concatenating with an empty string turns quantity into text. TextView.setText(int) would
        // treat the number as a string resource id.
        quantityView.setText("" + quantity);
        // The expiry shown comes from the first card's expiredDate, read as seconds. With no
        // cards, the date view keeps whatever text the layout gives it.
        if (cards.size() > 0) {
            dateView.setText(DateFormatter.formatDateFromSeconds(cards.get(0).expiredDate));
        }


        // The header is added before setAdapter and passed false for isSelectable, so it sits at
        // list position 0 and onItemClick is not called for it.
        listView.addHeaderView(header, null, false);
        adapter = new CardListAdapter(activity);
        adapter.setCards(cards);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions count the header at 0, so the first card arrives as position 1 and
                // maps to cards index 0.
                final CardInfo2 card = cards.get(position - 1);
                // Captured before the server update, so the popup gets the state the card had when
                // tapped. A card that is being marked read now still opens as unread.
                boolean isReaded = card.getIsRead() == 1;
                if (card.getIsRead() == 0) {
                    // Unread cards are reported as read to the server. The local flag changes only once
                    // the server accepts it, and that also marks the data as changed.
                    PeltelixApi.updateCard(card.getId(), 1, 0, new ResponseHandler() {
                        @Override
                        public boolean onResult(JSONObject result) {
                            // A status other than 1 leaves the card unread and dataChanged
                            // unchanged, with no message shown.
                            if (result.optInt("status") != 1) return false;
                            card.setIsRead(1);
                            adapter.notifyDataSetChanged();
                            dataChanged = true;
                            return false;
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
                // Creates a new popup for each tap. onReload removes this card from the shared
                // list and sets dataChanged. onDataChanged only redraws and leaves dataChanged as
                // it is.
                cardActionDialog = new CardPopupMenu(fragment, activity, view, card, cardSettings, isReaded, new RequestActionListener() {
                    @Override
                    public void onReload() {
                        cards.remove(card);
                        adapter.notifyDataSetChanged();
                        dataChanged = true;
                    }

                    @Override
                    public void onDataChanged() {
                        adapter.notifyDataSetChanged();
                    }
                });
                cardActionDialog.show();

            }
        });

        dialog = builder.create();
        dialog.show();

        // Runs however the dialog closes, the close button included. The callback fires only if a
        // card was marked read or removed since this object was created.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dataChanged) {
                    dismissCallback.onDismissed();
                }
            }
        });
    }

    /**
     * Works directly on the dialog's cards list, because setCards stores the reference it is
     * given. Removals done through onReload therefore show after notifyDataSetChanged without
     * calling setCards again.
     */
    private class CardListAdapter extends BaseAdapter {
        private Context context;
        ArrayList<CardInfo2> cards = new ArrayList<>();

        public CardListAdapter(Context context) {
            this.context = context;
        }

        void setCards(ArrayList<CardInfo2> cards) {
            this.cards = cards;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int i) {
            return getCardAt(i);
        }

        public CardInfo2 getCardAt(int i) {
            return cards.get(i);
        }

        /**
         * Ids are plain positions, so a card's id shifts when an earlier card is removed.
         */
        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.card_item, null);
                holder = new ViewHolder();
                holder.codeView = (TextView) view.findViewById(R.id.code);
                holder.serialView = (TextView) view.findViewById(R.id.serial);
                holder.indexView = (TextView) view.findViewById(R.id.index);
                holder.rootLayout = (LinearLayout) view.findViewById(R.id.root);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            CardInfo2 item = getCardAt(i);
            // Both branches set the two text colors and the background, since a recycled row may
            // still carry the other state's look. Only isRead 0 gets the unread style; any other
            // value gets the grey read style.
            if (item.isRead == 0) {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.serialView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.regtange_solid_white));
            } else {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.material_grey_600));
                holder.serialView.setTextColor(context.getResources().getColor(R.color.material_grey_600));
                holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.regtange_solid_grey_1));
            }
            holder.codeView.setText(item.getCardCode());
            holder.serialView.setText(item.getCardSerial());
            // Adapter positions exclude the list header, so the first card, at position 0, is
            // shown as 1.
            holder.indexView.setText("" + (i + 1));

            return view;
        }

        private class ViewHolder {
            public TextView codeView;
            public TextView serialView;
            public TextView indexView;
            public LinearLayout rootLayout;
        }
    }

    /**
     * Called from the dialog's dismiss listener, and only after a card was marked read or removed.
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
