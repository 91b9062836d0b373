/*
 * Connects ChooseCityFragment's two ButterKnife fields to the search view and recycler in the
 * inflated layout, and clears them on unbind.
 */
package com.peltelix.screen.ticket;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;
import com.peltelix.ui.CusSearchView;

public class ChooseCityFragment_ViewBinding implements Unbinder {
    private ChooseCityFragment target;

    /**
     * Each lookup throws if its id is missing from the source view or has another type; the quoted
     * field name is used in that error message.
     */
    public ChooseCityFragment_ViewBinding(ChooseCityFragment target, View source) {
        this.target = target;

        target.mSearchView = Utils.findRequiredViewAsType(source,
                R.id.ticket_choose_search_view, "field 'mSearchView'",
                CusSearchView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source,
                R.id.ticket_choose_recycler, "field 'mRecyclerView'",
                RecyclerView.class);
    }

    /**
     * Can run only once: the target is cleared first, and a second call throws
     * IllegalStateException.
     */
    public void unbind() {
        ChooseCityFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchView = null;
        target.mRecyclerView = null;
    }
}
