/*
 * Keeps one process-wide list of HomeListener objects and passes show, hide and refresh events to
 * them in registration order. Adding skips a listener already present, and removing skips one that
 * is absent. Each notify method calls the listeners on the caller's thread while holding the lock
 * on the TAG string, and only logs when the list is empty.
 */
package com.peltelix.listener;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Responsible for global home listener
 */
public class HomeListenerManager
{
    private static final String TAG = "e";
    private static HomeListenerManager instance;
    private CopyOnWriteArrayList<HomeListener> listeners;

    private HomeListenerManager() {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Creates the instance on first use; being synchronized, concurrent first calls cannot build
     * two instances.
     */
    public static synchronized HomeListenerManager getInstance() {
        if(instance == null) {
            instance = new HomeListenerManager();
        }
        return instance;
    }

    /**
     * Attach a listener
     */
    public void addListener(HomeListener listener) {
        synchronized (TAG) {
            // The contains check keeps a listener from being registered twice, so it gets each
            // event once.
            if(!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Detach a listener
     */
    public void removeListener(HomeListener listener) {
        synchronized (TAG) {
            if(this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * Notify home is show to end user
     */
    public void notifyHomeShow() {
        synchronized (TAG) {
            if(listeners.isEmpty()) {
                Log.d(TAG, "home listener empty!");
            } else {
                // The copy-on-write list iterates over a snapshot, so a listener that removes
                // itself during its callback does not break the loop.
                for (HomeListener listener : listeners) {
                    listener.onHomeShow();
                }
            }
        }
    }

    /**
     * Notify home not active on screen
     */
    public void notifyHomeHide() {
        synchronized (TAG) {
            if(listeners.isEmpty()) {
                Log.d(TAG, "home listener empty!");
            } else {
                for (HomeListener listener : listeners) {
                    listener.onHomeHide();
                }
            }
        }
    }

    /**
     * Notify home should refresh
     */
    public void notifyHomeRefresh() {
        synchronized (TAG) {
            if(listeners.isEmpty()) {
                Log.d(TAG, "home listener empty!");
            } else {
                for (HomeListener listener : listeners) {
                    listener.onHomeRefresh();
                }
            }
        }
    }
}
