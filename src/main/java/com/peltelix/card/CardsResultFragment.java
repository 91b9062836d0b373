/*
 * Shows the result of a card purchase: a header built from the order JSON the screen was started
 * with, and a list of card codes fetched from the server using the order id. After the views are
 * bound, the first fetch is scheduled on a Handler; empty or finished responses trigger more
 * delayed attempts until cards arrive or a retry limit is reached. When cards load, they are put
 * into a list shared by the adapter and a TopupOrder. That order may be sent to the Bluetooth
 * printer automatically, and printing or opening a card's menu marks its unread cards as used on
 * the server. Printer callbacks are moved onto the UI thread before they touch dialogs.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jiongbull.jlog.JLog;
import com.peltelix.R;
import com.peltelix.AppPreferences;
import com.peltelix.adapter.CardResultAdapter;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.printer.BluetoothPrinterManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the empty view's retry listener, so the empty view's retry action ends up in
 * onRetry.
 */
public class CardsResultFragment extends EmptyViewFragment implements EmptyViewFragment.RetryListener {
    private static final String TAG = CardsResultFragment.class.getSimpleName();

    @BindView(R.id.card_result_header_value_1)
    TextView mTvwValue1;
    @BindView(R.id.card_result_header_telco_1)
    TextView mTvwTelco1;
    @BindView(R.id.card_result_header)
    View mViewHeader;
    @BindView(R.id.card_result_header_id)
    TextView mTvwId;
    @BindView(R.id.card_result_header_date)
    TextView mTvwDate;
    @BindView(R.id.card_result_header_telco)
    TextView mTvwTelco;
    @BindView(R.id.card_result_header_quantity)
    TextView mTvwQuantity;
    @BindView(R.id.card_result_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.card_result_header_value)
    TextView mTvwValue;

    /**
     * Created on the first successful load and reused afterwards, so later loads only swap the
     * data and notify the adapter.
     */
    private CardResultAdapter adapter;

    /**
     * Raw order JSON taken from the saved state or the arguments; bindHeader parses it, and it is
     * saved again so the header survives recreation.
     */
    private String cardJson;
    private BaseActivity activity;
    /**
     * Created in onCreateView and set to null in onDestroyView; scheduleRetry checks for null, so
     * no new attempt is posted once the view is gone.
     */
    private Handler handler;

    /**
     * Cleared and refilled on every response from the server, then handed to both cardRequest and
     * the adapter in showCards.
     */
    private ArrayList<CardInfo2> cards = new ArrayList<>();

    /**
     * Counts attempts across both the onFinish path and the empty-result path; it sets the next
     * delay and decides when to stop and show the error.
     */
    private int retryCount = 0;

    /**
     * Order id read from the JSON by bindHeader and sent with every card list request; it stays 0
     * if the JSON has no id.
     */
    private long cardId;
    private long delayMillis = 3000;


    /**
     * Built from the header JSON, then given the loaded cards; it is what gets printed and what
     * the card menu works on.
     */
    private TopupOrder cardRequest;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs the host to be a BaseActivity; any other host throws ClassCastException
        // here.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.title_card_detail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards_result, container, false);

        handler = new Handler();
        ButterKnife.bind(this, view);
        attachEmptyView(inflater, mRecyclerView, this);

        // The order matters: readArguments must fill cardJson before bindHeader parses it, and
        // bindHeader must set cardId before the first loadCard runs.
        readArguments(savedInstanceState);
        showLoading();
        bindHeader();

        mRecyclerView.setNestedScrollingEnabled(false);
        // The first load is not started right away: with retryCount at 0 it runs after 3000 ms.
        scheduleRetry();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("json_card", cardJson);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending delayed load, so no callback runs against views that have been
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onRetry() {
        // A manual retry loads at once, with no delay and without resetting retryCount.
        loadCard();
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments; if neither exists, cardJson stays null
        // and bindHeader ends up in its catch block.
        if (savedInstanceState != null) {
            cardJson = savedInstanceState.getString("json_card");
        } else if (getArguments() != null) {
            cardJson = getArguments().getString("json_card");
        }
        Log.d(TAG, "jsonStr: " + cardJson);
    }

    private void bindHeader() {
        // A new order is made on every call, so any cards set earlier are dropped until showCards
        // sets them again.
        cardRequest = new TopupOrder();

        try {
            JSONObject json = new JSONObject(cardJson);
            // The opt getters return 0 or an empty string for missing keys, so a partial JSON
            // still fills the header with defaults instead of failing.
            long price = json.optLong("price");
            int quantity = json.optInt("quantity");
            int value = json.optInt("value");
            String telco = json.optString("telco");
            String telcoName = json.optString("telco_name");
            cardId = json.optLong("id");
            long date = json.optLong("create_date");
            cardRequest.setProvider(telco);
            cardRequest.setQuantity(quantity);
            cardRequest.setId((int) cardId);
            cardRequest.setValue(value);
            cardRequest.setType(json.optString("type"));


            mTvwTelco1.setText(String.format(getCachedResources().getString(R.string.format_telco), telcoName));
            // The price is shown with a leading minus sign, as an amount taken away; the face
            // value further down is shown without one.
            mTvwValue1.setText(("-" + String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(price))));

            mTvwDate.setText(DateFormatter.formatDateFromSeconds(date));
            mTvwId.setText(String.valueOf(cardId));
            mTvwValue.setText(NumberFormatter.getInstance().formatInt(value));
            mTvwTelco.setText(telcoName);
            mTvwQuantity.setText(String.valueOf(quantity));


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void scheduleRetry() {
        if (handler != null) {
            // The delay is 3000 ms for retryCount 0 or 1 and 3000 × retryCount above that; for
            // example, retryCount 2 gives 6000 ms and 4 gives 12000 ms.
            if (retryCount <= 1)
                delayMillis = 3000;
            else
                delayMillis = 3000 * retryCount;
            Log.d(TAG, "delayTime: " + delayMillis);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCard();
                }
            }, delayMillis);
        }
    }

    private void loadCard() {
        // The loading view is shown again for each attempt, both scheduled and manual.
        showLoading();
        PeltelixApi.getCardTopupListByScheduler(cardId, new ResponseHandler() {
            @Override
            public void onFinish() {
                // The callback may arrive after the fragment is detached, and getCachedResources
                // or showErrorMessage must not be used then.
                if (!isAdded()) return;
                // On this path the error shows once the count goes past 5; each earlier call
                // schedules another attempt with a growing delay.
                retryCount++;
                if (retryCount > 5) {
                    showErrorMessage(getCachedResources().getString(R.string.msg_e_02_no_internet));
                } else {
                    scheduleRetry();
                }
            }

            @Override
            public boolean onResult(JSONObject response) {
                JLog.d("CardBySchedulerId", response.toString());
                // Responses are ignored when the fragment is detached or when checkLogin rejects
                // them.
                if (isAdded() && checkLogin(response)) {
                    int status = response.optInt("status");
                    JSONArray objs = response.optJSONArray("data");
                    // Clearing first means a response that fails or has no data leaves the list
                    // empty, which the empty check below treats as a miss.
                    cards.clear();
                    if (status == 1 && objs != null) {
                        for (int i = 0; i < objs.length(); i++) {
                            try {
                                // An entry that fails to parse is skipped, and the rest of the
                                // array is still read.
                                cards.add(new CardInfo2(objs.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Empty results stop sooner than the onFinish path: starting from 0, the
                    // misses go to 1 and 2 with retries at 3 s and 6 s, and the third miss (count
                    // 3) shows the error.
                    if (cards.isEmpty()) {
                        retryCount++;
                        if (retryCount >= 3) {
                            showErrorMessage(getCachedResources().getString(R.string.msg_e_02_no_internet));
                        } else {
                            scheduleRetry();
                        }
                    } else {
                        showCards();
                    }
                }
                return false;
            }
        });
    }

    private void showCards() {
        // The order takes the same list the adapter shows, so printing and the menu see exactly
        // the cards on screen.
        cardRequest.setCards(cards);
        if (cards.isEmpty()) {
            showEmptyState();
        } else {
            hideEmptyView();
            Log.d(TAG, "auto print card");
            // Auto-print runs only if the app's printer is enabled, the order is a card top-up and
            // the auto-print preference is on; the preference counts as on when it has never been
            // set.
            if (getApp().isPrinterEnabled() && TopupOrder.TYPE_CARD_TOPUP.equals(cardRequest.type))
                if (AppPreferences.getInstance(getApp()).getBoolean("pref_print_bluetooth_auto_1", true))
                    printCards(cardRequest, -1);
        }

        // The layout manager and adapter are set only once; later loads reuse both.
        if (adapter == null) {
            adapter = new CardResultAdapter(getApp(), cards, new CardResultAdapter.CardResultListener() {
                @Override
                public void onShare(CardInfo2 card) {
                    // Sharing uses the card's toString text.
                    CardPopupMenu.shareCardCode(activity, card.toString());
                }

                @Override
                public void onRecharge(CardInfo2 card) {
                    CardPopupMenu.callOrSendSms(activity, card);
                }

                @Override
                public void onMore(CardInfo2 card, View anchor) {
                    onCardAction(anchor, card);
                }
            });
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setCards(cards);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the per-card menu; it is reached through onMore from the adapter.
     */
    private void onCardAction(View anchor, final CardInfo2 card) {
        if (cardRequest == null) {
            activity.showToastById(R.string.msg_e_601_not_define);
            return;
        }
        // The printed state is read before markCardUsed can change it, so the menu reflects the
        // card as it was before it was opened.
        final boolean printed = card.getIsRead() == 1;
        if (card.getIsRead() == 0)
            markCardUsed(card);

        // The reload and data-changed callbacks do nothing here, so nothing the menu does
        // refreshes this list.
        CardPopupMenu cardPopupMenu = new CardPopupMenu(CardsResultFragment.this, activity, anchor, card, cardRequest, printed, new RequestActionListener() {
            @Override
            public void onReload() {
            }

            @Override
            public void onDataChanged() {
            }
        });
        cardPopupMenu.show();
    }


    /**
     * Asks the server to update the card; only a status of 1 updates the local card and the order,
     * and any other response leaves them unchanged.
     */
    private void markCardUsed(final CardInfo2 card) {
        PeltelixApi.updateCard(card.getId(), 1, 0, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject response) {
                if (response.optInt("status") != 1) return false;
                card.setIsRead(1);
                cardRequest.setRead(true);
                return false;
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Before printing, every unread card in the order is marked as used; position is passed
     * straight to the printer manager, and auto-print passes -1.
     */
    private void printCards(TopupOrder cardRequest, int position) {
        Log.d(TAG, "handlePrint: " + cardRequest.getDescription() + " -- " + position);
        if (cardRequest.getCards() != null) {
            for (CardInfo2 card : cardRequest.getCards()) {
                if (card.getIsRead() == 0)
                    markCardUsed(card);
            }
        }
        // The fragment is passed as well as the activity, which lets the printer manager deliver
        // results back through onActivityResult.
        BluetoothPrinterManager.getInstance(getApp()).requestPrint(activity, this, cardRequest, position, new BluetoothPrinterManager.ConnectionCallback() {
            @Override
            public void onWaitingForConnection() {
                // The connection callbacks are posted to the UI thread because the progress dialog
                // must only be shown or dismissed from that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showProcessing();
                    }
                });
            }

            @Override
            public void onRequestCleared() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onPrintFailed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        // After a failure, the device list is opened so another printer can be
                        // chosen.
                        BluetoothPrinterManager.getInstance(getApp()).openDeviceList(activity, CardsResultFragment.this);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1001 with an OK result hands control back to checkAndConnect; request code
        // 1003 reloads the cards right away, whatever the result.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            BluetoothPrinterManager.getInstance(getApp()).checkAndConnect(activity, this);
        } else if (requestCode == 1003) {
            loadCard();
        }
    }
}
