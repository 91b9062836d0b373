package com.peltelix.helper;

/**
 * Process-wide singleton created on the first getInstance call. Only getInstance is synchronized;
 * the flags are read and written without locking.
 */
public class AppFlags {
    private static AppFlags instance;

    // in-memory flags for the app, false again after the process restarts
    // flagOne: the created bank transfers changed (transfer TabCreated reloads);
    // flagTwo: the wallet / transfer history changed (transfer TabHistory reloads);
    // flagThree: an intermediary payment was created (IntermediarySendFragment reloads).
    private boolean flagOne = false;
    private boolean flagTwo = false;
    private boolean flagThree = false;

    private AppFlags() { }

    public static synchronized AppFlags getInstance() {
        if (instance == null) {
            instance = new AppFlags();
        }

        return instance;
    }

    public boolean isPayeesChanged() {
        return flagOne;
    }

    public void setPayeesChanged(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public boolean isHistoryChanged() {
        return flagTwo;
    }

    public void setHistoryChanged(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public boolean isIntermediaryCreated() {
        return flagThree;
    }

    public void setIntermediaryCreated(boolean flagThree) {
        this.flagThree = flagThree;
    }
}
