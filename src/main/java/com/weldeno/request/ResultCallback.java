package com.weldeno.request;

/**
 * Result of an SDK request. The HTTP layer reports failures through onFailure and other callers
 * through onError; implementers override one of the two, and each forwards to the other, so the
 * override receives both.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    default void onFailure(int code, String msg) {
        onError(code, msg);
    }

    default void onError(int code, String msg) {
        onFailure(code, msg);
    }
}
