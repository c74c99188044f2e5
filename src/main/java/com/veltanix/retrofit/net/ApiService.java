/*
 * Declares the Retrofit endpoints that ApiRequest calls; each method takes its full path per call
 * through @Url and returns a cold Observable, with the response as text except in downloadStream.
 */
package com.veltanix.retrofit.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * <pre>
 *     @desc ApiService depend on retrofit
 * </pre>
 */

public interface ApiService {

    @GET
    Observable<String> getWithQuery(@Url String url, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST
    Observable<String> postForm(@Url String url, @FieldMap Map<String, Object> params);

    @POST
    Observable<String> postBody(@Url String url, @Body RequestBody body);

    @POST
    Observable<String> postBody2(@Url String url, @Body RequestBody body);

    @FormUrlEncoded
    @PUT
    Observable<String> putForm(@Url String url, @FieldMap Map<String, Object> params);
    
    @PUT
    Observable<String> putBody(@Url String url, @Body RequestBody body);

    @DELETE
    Observable<String> deleteWithQuery(@Url String url, @QueryMap Map<String, Object> params);

    @HTTP(method = "DELETE", hasBody = true)
    Observable<String> deleteBody(@Url String url, @Body RequestBody body);

    @GET
    @Streaming
    Observable<ResponseBody> downloadStream(@Header("Range") String range, @Url String url);

}
