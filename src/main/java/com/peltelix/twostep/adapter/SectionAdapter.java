/*
 * The sections are flattened into one list. Each position is found by walking the sections in
 * order and subtracting each one's row count until the position falls inside one. A view type
 * packs the section index and the row kind as index * 3 + kind, so onCreateViewHolder can recover
 * both the section and the layout to inflate from the type alone.
 */
package com.peltelix.twostep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that lists Sections one after another, each as its header, its items and
 * its footer. Adding or removing sections updates the list.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds, recovered as viewType % TYPES_PER_SECTION.
     */
    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int ITEM = 2;
    /** View types: each section has three, in the order sections were added. */
    private static final int TYPES_PER_SECTION = 3;

    private final List<Section> sections = new ArrayList<>();

    /** Adds the section at the end; the list shows it at once. */
    public void addSection(Section section) {
        sections.add(section);
        // Rebinds the whole list, because every position and view type after the new section may
        // shift.
        notifyDataSetChanged();
    }

    /** Empties the list. */
    public void removeAllSections() {
        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) count += section.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: section 0 has a header and 2 items (3 rows), and section 1 has a header, 1 item
        // and a footer (3 rows). Position 4 skips section 0, leaving 1, which in section 1 is
        // neither row 0 nor row 2, so the type is 1 * 3 + ITEM = 5.
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int size = section.getSectionItemsTotal();
            if (position < size) {
                int kind;
                if (section.hasHeader() && position == 0) kind = HEADER;
                else if (section.hasFooter() && position == size - 1) kind = FOOTER;
                else kind = ITEM;
                return i * TYPES_PER_SECTION + kind;
            }
            position -= size;
        }
        // The number in the message is what remains after every section's size was subtracted, not
        // the position that was asked for.
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type's section index is valid only while the section order is the same as when
        // getItemViewType ran.
        Section section = sections.get(viewType / TYPES_PER_SECTION);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % TYPES_PER_SECTION) {
            case HEADER:
                return section.createHeaderViewHolder(inflate(inflater, section.parameters.headerLayout, parent));
            case FOOTER:
                return section.createFooterViewHolder(inflate(inflater, section.parameters.footerLayout, parent));
            default:
                return section.createItemViewHolder(inflate(inflater, section.parameters.itemLayout, parent));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) {
                if (section.hasHeader() && position == 0) {
                    section.bindHeaderViewHolder(holder);
                } else if (section.hasFooter() && position == size - 1) {
                    section.bindFooterViewHolder(holder);
                } else {
                    // Converts to an index among the section's items. In a section with a header,
                    // row 2 binds item 1.
                    section.bindItemViewHolder(holder, position - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            position -= size;
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the holder's view to the parent itself.
     */
    private static View inflate(LayoutInflater inflater, int layout, ViewGroup parent) {
        return inflater.inflate(layout, parent, false);
    }
}
