package com.peltelix.screen.history;

/**
 * Told by SpentHistoryAdapter when the user picks another grouping in its header (by day or by
 * contact; SpentHistoryAdapter.groupByDay or groupByContact).
 */
public interface HistoryFilterListener {

    /** The grouping has no list yet: the listener loads it and hands it back through setItems. */
    void onFilterSelected(String groupMode);

    /** The grouping's list was loaded before and is shown again. */
    void onFilterPreset(String groupMode);
}
