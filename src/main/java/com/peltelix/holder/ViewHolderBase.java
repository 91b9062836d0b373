/*
 * Holder base for views built outside RecyclerView: a subclass inflates its layout in inflateView,
 * hands the root to setItemView, and fills it in bindData.
 */
package com.peltelix.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewHolderBase {

    private View itemView;
    private Context context;

    public View getItemView() {
        return itemView;
    }

    protected void setItemView(View view) {
        view.setFocusable(false);
        itemView = view;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public abstract void inflateView(ViewGroup parent, LayoutInflater inflater);

    public abstract void bindData(Object data);
}
