package com.velvonex.sdk.configuration;

/**
 * A missing or wrong configuration asset. Unchecked, so the SDK's setup calls pass it on to their
 * caller without declaring it.
 */
public class JHConfigurationException extends RuntimeException {

    public JHConfigurationException(String message) {
        super(message);
    }

    public JHConfigurationException(Throwable cause) {
        super(cause);
    }
}
