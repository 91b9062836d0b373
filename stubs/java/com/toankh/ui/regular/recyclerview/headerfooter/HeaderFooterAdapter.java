// Stand-in for the unserved library com.toankh.ui (recyclerview): wraps a RecyclerView adapter
// and shows extra footer views after its rows. Changes reported by the wrapped adapter are passed
// on to the list.
package com.toankh.ui.regular.recyclerview.headerfooter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of footers count up from here, far below any type a wrapped adapter uses. */
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter wrapped;
    private final List<View> footers = new ArrayList<View>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.wrapped = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is redrawn whole: RecyclerView reports moves one row at a time.
                notifyDataSetChanged();
            }
        });
    }

    public void addFooter(View view) {
        footers.add(view);
        notifyItemInserted(wrapped.getItemCount() + footers.size() - 1);
    }

    /** Redraws every row and footer. */
    public void e() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int rows = wrapped.getItemCount();
        if (position >= rows) {
            return FOOTER_TYPE_BASE + (position - rows);
        }
        return wrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int footer = viewType - FOOTER_TYPE_BASE;
        if (footer >= 0 && footer < footers.size()) {
            View view = footers.get(footer);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new FooterHolder(view);
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FooterHolder)) {
            wrapped.onBindViewHolder(holder, position);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
