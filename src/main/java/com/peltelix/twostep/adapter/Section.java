package com.peltelix.twostep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A part of a SectionAdapter's list: a header, getItemCount() items and a footer, each made from
 * the layouts of its SectionParameters and bound by the subclass.
 */
public abstract class Section {

    final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    boolean hasHeader() {
        return parameters.headerLayout != 0;
    }

    boolean hasFooter() {
        return parameters.footerLayout != 0;
    }

    /** The rows this section takes in the list: header, items and footer. */
    int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getItemCount() + (hasFooter() ? 1 : 0);
    }

    /** The number of items, without header and footer. */
    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder createItemViewHolder(View view);

    /** Binds the item at the position within this section's items. */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("A section with a header makes its holder");
    }

    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        throw new UnsupportedOperationException("A section with a footer makes its holder");
    }

    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }
}
