/*
 * Turns the settings collected by RequestBuilder into one Retrofit call. serviceType picks which
 * cached ApiService serves the request, and each public method maps to an HttpMethod that execute
 * sends to the matching ApiService endpoint. The raw-body methods send only url and body, upload
 * sends only the params map as multipart form parts, and download sends a Range request from a
 * byte offset.
 */
package com.veltanix.retrofit.net;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class ApiRequest {

    private final HashMap<String, Object> params;
    private final String url;
    private final RequestBody body;
    private final File file;

    private int serviceType = 0;
    /**
     * A new ApiClient is made for each request, but its services are static, so all requests share
     * them.
     */
    private ApiClient apiClient = new ApiClient();

    public ApiRequest(HashMap<String, Object> params, String url, RequestBody body,
                      File file, int serviceType) {
        this.params = params;
        this.url = url;
        this.body = body;
        this.file = file;
        this.serviceType = serviceType;
    }

    public static RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    /**
     * The service is resolved first, so a strict TLS build failure throws here, before any
     * Observable exists; the Observable that is returned does nothing until it is subscribed.
     */
    private <T> Observable<T> execute(HttpMethod method) {

        ApiService service;

        // 0: default client, 1: keystore SSL client, 2: strict SSL client
        switch (serviceType) {
            case 0:
                service = apiClient.getService();
                break;
            case 1:
                service = apiClient.getSecureService();
                break;
            case 2:
                service = apiClient.getStrictSecureService();
                break;
            default:
                service = apiClient.getService();
        }

        Observable result = null;
        switch (method){
            case GET:
                // Through the service annotations, params become query parameters for GET and
                // DELETE and form fields for POST and PUT.
                result = service.getWithQuery(url, params);
                break;
            case POST:
                result = service.postForm(url, params);
                break;
            case PUT:
                result = service.putForm(url, params);
                break;
            case DELETE:
                result = service.deleteWithQuery(url, params);
                break;
            case UPLOAD:
                // params must be non-null here. Every non-File value is sent as a text part via
                // toString, so a null value throws NullPointerException.
                Set<Map.Entry<String, Object>> entries = params.entrySet();

                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                // Part order follows HashMap iteration, e.g. {"uid": 7, "avatar": file a.png}
                // gives a text part uid with "7" and a file part avatar with filename a.png, in
                // whatever order the map returns them.
                for (Map.Entry entry : entries) {
                    if (entry.getValue() instanceof File) {
                        File entryFile = (File) entry.getValue();
                        requestBodyBuilder.addFormDataPart((String) entry.getKey(),
                                entryFile.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), entryFile));
                    } else {
                        requestBodyBuilder.addFormDataPart((String) entry.getKey(), entry.getValue().toString());
                    }
                }

                RequestBody requestBody = requestBodyBuilder.build();

                result = service.postBody(url, requestBody);
                break;
            case POST_RAW:
                // The raw variants ignore params and send the prebuilt body with the content type
                // set in RequestBuilder.
                result = service.postBody2(url, body);
                break;
            case PUT_RAW:
                result = service.putBody(url, body);
                break;
            case DELETE_RAW:
                result = service.deleteBody(url, body);
                break;
        }

        // Stays null only if method matches none of the cases above.
        return result;
    }

    /**
     * Picks the service by the same serviceType rule as execute and issues a streaming GET that
     * ignores params and body.
     */
    private <T> Observable<T> downloadRange(long start) {
        ApiService service;

        switch (serviceType) {
            case 0:
                service = apiClient.getService();
                break;
            case 1:
                service = apiClient.getSecureService();
                break;
            case 2:
                service = apiClient.getStrictSecureService();
                break;
            default:
                service = apiClient.getService();
        }

        // The start offset goes into the Range header as "bytes=" plus the number and "-", e.g.
        // 1024 gives "bytes=1024-".
        return (Observable<T>) service.downloadStream("bytes=" + Long.toString(start) + "-", url);
    }

    public final Observable<String> put() {

        return execute(HttpMethod.PUT_RAW);

    }

    public final Observable<String> post() {

        return execute(HttpMethod.POST_RAW);
    }

    public final Observable<String> delete() {

        return execute(HttpMethod.DELETE_RAW);
    }

    public final Observable<String> upload() {

        return execute(HttpMethod.UPLOAD);
    }

    /**
     * A start of 0 asks for the whole resource from its first byte; the ResponseBody streams, so
     * the subscriber must read it and close it.
     */
    public final Observable<ResponseBody> download(long start) {

        return downloadRange(start);
    }

}
