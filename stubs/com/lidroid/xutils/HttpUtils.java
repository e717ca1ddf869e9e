// Stand-in for the xUtils HTTP client: a small replacement on HttpURLConnection that really posts
// the form, so the project's requests reach a server without the library.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtils {

    private final int timeout;

    /**
     * The timeout in milliseconds, for connecting and for each read.
     */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Works on a thread of its own and delivers the callback on the main looper. The callers
     * only use RequestCallBack<String>: the result is the response body text.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    ResponseStream stream = sendSync(method, url, params);
                    try {
                        body = stream.readString();
                    } finally {
                        stream.close();
                    }
                } catch (HttpException e) {
                    error = e;
                } catch (IOException e) {
                    error = new HttpException(e.getMessage(), e);
                }
                deliver(callBack, body, error);
            }
        }, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final RequestCallBack<T> callBack, final String body, final HttpException error) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callBack.onFailure(error, error.getMessage());
                } else {
                    callBack.onSuccess(new ResponseInfo<T>((T) body));
                }
            }
        });
    }

    /**
     * Sends on the calling thread. A failure to connect or a status other than 2xx throws, with
     * the IOException (if any) as the cause; the caller reads and closes the returned stream.
     */
    @SuppressWarnings("deprecation")
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = (params == null ? "" : params.toFormBody()).getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try {
                connection.connect();
            } catch (SocketTimeoutException e) {
                // The Apache client under xUtils names a connect timeout apart from a read timeout.
                ConnectTimeoutException timeoutError = new ConnectTimeoutException(e.getMessage());
                timeoutError.initCause(e);
                throw timeoutError;
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                String message = "HTTP " + status + " " + connection.getResponseMessage();
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    errorStream.close();
                }
                connection.disconnect();
                throw new HttpException(message);
            }
            return new ResponseStream(connection, connection.getInputStream());
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new HttpException(e.getMessage(), e);
        }
    }
}
