package com.weldeno.request;

/**
 * Recognises the server's answer for an expired or invalid token.
 */
public class ErrorChecker {
    static final int TOKEN_ERROR = 401;

    public static boolean isTokenError(int code, String msg) {
        return code == TOKEN_ERROR;
    }
}
