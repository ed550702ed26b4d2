/*
 * An abstract IOException with a message and cause, the failure type passed to
 * RequestCallback.onFailed.
 */
package com.melveren.org.chromium.net;

import java.io.IOException;

public abstract class NetFailureException extends IOException {
    public NetFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
