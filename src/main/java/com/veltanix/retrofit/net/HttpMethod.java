package com.veltanix.retrofit.net;

/**
 * The request kinds ApiRequest dispatches on: form/query methods send params, the RAW ones a body.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    UPLOAD,
    POST_RAW,
    PUT_RAW,
    DELETE_RAW
}
