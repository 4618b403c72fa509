package com.velvonex.sdk.iapi.account;

/**
 * Implemented by the game: told when the player logs out from the SDK's own screens.
 */
public interface IAccountActionCallback {

    void onAccountLogout();

}
