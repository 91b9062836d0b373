package com.peltelix.card;

import android.view.View;

import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;

/**
 * The cards bought in one wallet transaction (a TOPUP_CARD row of the balance history), listed
 * in the same dialog as an order's cards. Type 1 fetches them by the transaction id; the card
 * menu of the last tapped card is reachable through getCardActionDialog, and DismissCallback
 * fires when the list changed while the dialog was open.
 */
public class TopupHandler extends CardListDialog {

    public TopupHandler(BaseFragment fragment, BaseActivity activity, View anchorView, int type, String telco,
                        int quantity, int value, int transId, DismissCallback dismissCallback) {
        super(fragment, activity, anchorView, type, telco, quantity, value, transId, dismissCallback);
    }
}
