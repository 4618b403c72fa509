package com.velvonex.sdk.iapi.callback;

/**
 * Payload of a Twitter share, read by the game.
 */
public class TwitterResult {
}
