// Stand-in for the xUtils request parameters: the body fields of a form post.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String> names = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    /**
     * The fields as an application/x-www-form-urlencoded body, UTF-8; a null value is sent empty.
     */
    public String toFormBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < names.size(); i++) {
                if (i != 0) {
                    sb.append('&');
                }
                String value = values.get(i);
                sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
