package com.weldeno.request;

/**
 * Result of a synchronous request: the server's code and msg, and the parsed data on success.
 */
public class HttpResponse<T> {
    public int code;
    public String msg;
    public T data;

    // 200 is the server's success code, as in JsonCallback
    public boolean isSuccess() {
        return code == 200;
    }
}
