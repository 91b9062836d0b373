/*
 * Holds one lazily created, process-wide instance with three boolean markers that any code can
 * set, read and reset through plain accessors.
 */
package com.peltelix.helper;

public class AppFlags {
    private static AppFlags instance;

    // in-memory flags for the app, false again after the process restarts
    private boolean payeesChanged = false;
    private boolean historyChanged = false;
    private boolean intermediaryCreated = false;

    private AppFlags() { }

    /**
     * The class lock makes concurrent first calls share a single instance; every later call just
     * returns it.
     */
    public static synchronized AppFlags getInstance() {
        if (instance == null) {
            instance = new AppFlags();
        }

        return instance;
    }

    public boolean isPayeesChanged() {
        return payeesChanged;
    }

    public void setPayeesChanged(boolean payeesChanged) {
        this.payeesChanged = payeesChanged;
    }

    public boolean isHistoryChanged() {
        return historyChanged;
    }

    public void setHistoryChanged(boolean historyChanged) {
        this.historyChanged = historyChanged;
    }

    public boolean isIntermediaryCreated() {
        return intermediaryCreated;
    }

    public void setIntermediaryCreated(boolean intermediaryCreated) {
        this.intermediaryCreated = intermediaryCreated;
    }
}
