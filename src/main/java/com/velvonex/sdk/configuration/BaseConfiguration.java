package com.velvonex.sdk.configuration;

import android.content.Context;

/**
 * A configuration read from an asset of the game.
 */
public abstract class BaseConfiguration {

    public abstract void init(Context context) throws JHConfigurationException;

}
