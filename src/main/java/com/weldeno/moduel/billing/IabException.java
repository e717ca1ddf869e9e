package com.weldeno.moduel.billing;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an
 * associated IAB result (error) associated with it, which you can retrieve by calling
 * {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // r must be non-null because its message is read before the field is set. The exception
        // message always comes from the result.
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return result; }
}
