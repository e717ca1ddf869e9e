/*
 * Unchecked exception type for the WeldeNo SDK, with or without a message.
 */
package com.weldeno.api;

public class WeldeNoException extends RuntimeException {

    public WeldeNoException() {
        super();
    }

    public WeldeNoException(String message) {
        super(message);
    }
}
