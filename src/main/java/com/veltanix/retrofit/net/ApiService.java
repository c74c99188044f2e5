package com.veltanix.retrofit.net;

import io.reactivex.m;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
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
    m<String> getWithQuery(@Url String url, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST
    m<String> postForm(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * Content-Type comes from the RequestBody itself, e.g. multipart/form-data with its boundary
     * for uploads.
     */
    @POST
    m<String> postBody(@Url String url, @Body RequestBody body);

    @POST
    m<String> postBody2(@Url String url, @Body RequestBody body);

    @FormUrlEncoded
    @PUT
    m<String> putForm(@Url String url, @FieldMap Map<String, Object> params);
    
    @PUT
    m<String> putBody(@Url String url, @Body RequestBody body);

    @DELETE
    m<String> deleteWithQuery(@Url String url, @QueryMap Map<String, Object> params);

    @DELETE
    m<String> deleteBody(@Url String url, @Body RequestBody body);

    @GET
    @Streaming
    m<ResponseBody> downloadStream(@Header("Range") String range, @Url String url);

}
