// Stand-in for the xUtils HTTP exception: a failed request, with the I/O error (if any) as its cause.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
