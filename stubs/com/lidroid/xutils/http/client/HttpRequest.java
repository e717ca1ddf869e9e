// Stand-in for the xUtils request type: only its method names are used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    // Only POST is sent by the project.
    public enum HttpMethod {
        POST
    }
}
