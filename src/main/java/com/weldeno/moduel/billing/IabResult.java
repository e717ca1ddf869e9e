/*
 * Wraps a billing response code with a message, so every result carries readable text even when
 * the caller gives none. isSuccess compares the code against IabHelper's OK constant, and
 * isFailure is its negation. describe maps the store codes 0 to 8 and IabHelper's own constants to
 * fixed labels, and returns a generic label for anything else.
 */
package com.weldeno.moduel.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is success) or a negative
 * code of IabHelper, and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or empty message falls back to describe, so new IabResult(7, "") gets the message
        // "Item Already Owned".
        this.message = message == null || message.length() == 0 ? describe(response) : message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Any code other than this constant counts as failure, and that includes the negative
        // IabHelper codes.
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The label is appended even when the message already came from describe. Code 1 with no
        // message prints "IabResult: User Canceled (response 1: User Canceled)".
        return "IabResult: " + message + " (response " + response + ": " + describe(response) + ")";
    }

    static String describe(int response) {
        switch (response) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item Unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item Not Owned";
            // Case labels must be compile-time constants. IabHelper's constants must therefore
            // differ from one another and from 0 to 8, or this switch will not compile.
            case IabHelper.IABHELPER_REMOTE_EXCEPTION: return "Remote exception during initialization";
            case IabHelper.IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IabHelper.IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IabHelper.IABHELPER_MISSING_TOKEN: return "Missing token";
            // Unlisted codes keep their number in the text, for example "Unknown response 42".
            default: return "Unknown response " + response;
        }
    }
}
