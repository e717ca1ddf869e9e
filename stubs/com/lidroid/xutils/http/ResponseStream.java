// Stand-in for the xUtils response stream: the body of a successful response, read as text.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection connection;
    private final InputStream in;

    public ResponseStream(HttpURLConnection connection, InputStream in) {
        this.connection = connection;
        this.in = in;
    }

    /**
     * The whole body, decoded as UTF-8.
     */
    public String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    public void close() throws IOException {
        try {
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
