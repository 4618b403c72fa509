package com.common.lib.eightdroughtwidget.giftbagwidget;

import com.common.lib.DataStore;

/**
 * Entry point for hiding the gift bag when no Context is at hand: it uses the one DataStore holds.
 */
public class GiftBagController {

    private static GiftBagController instance;

    public static GiftBagController getInstance() {
        if (instance == null) {
            synchronized (GiftBagController.class) {
                if (instance == null) {
                    instance = new GiftBagController();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the gift bag icon and clears its state, so the next show starts over.
     */
    public void hide() {
        EightdRoughtRoundWindowManager.getInstance().reset(DataStore.getInstance().getContext());
    }
}
