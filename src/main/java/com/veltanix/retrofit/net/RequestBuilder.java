/*
 * Collects url, params, body and file for one ApiRequest through chained setters; the constructor
 * is package-private, so callers start from ApiRequest.newBuilder().
 */
package com.veltanix.retrofit.net;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBuilder {

    private HashMap<String, Object> params;
    private String url;
    private RequestBody body;
    private File file;

    RequestBuilder() {
    }

    public final RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public final RequestBuilder setParams(HashMap<String, Object> params) {
        this.params = params;
        return this;
    }

    public final RequestBuilder setJsonBody(String body) {
        // The charset in the media type makes OkHttp encode the string as UTF-8.
        this.body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                body);
        return this;
    }

    public final RequestBuilder setBody(String contentType, String body) {
        this.body = RequestBody.create(
                MediaType.parse(contentType),
                body);
        return this;
    }

    public final RequestBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public final ApiRequest build(int serviceType) {

        // Passes the current values as they stand; nothing is required here, and any field left
        // unset stays null in the request.
        return new ApiRequest(params, url, body, file, serviceType);
    }
}
