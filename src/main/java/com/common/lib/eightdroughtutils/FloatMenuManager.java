package com.common.lib.eightdroughtutils;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtwidget.FloatWindowManager;

/**
 * Float ball control for code that has no Context at hand: uses the one DataStore holds.
 */
public class FloatMenuManager {

    private static volatile FloatMenuManager instance;

    private FloatMenuManager() {
    }

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            synchronized (FloatMenuManager.class) {
                if (instance == null) {
                    instance = new FloatMenuManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the float windows. With no Context in DataStore the views are only dropped, not
     * detached from the window manager.
     */
    public void destroyFloatView() {
        FloatWindowManager.removeAllViews(DataStore.getInstance().getContext());
    }
}
