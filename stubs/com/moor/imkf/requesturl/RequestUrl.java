package com.moor.imkf.requesturl;

/**
 * Stands in for the 7moor customer-service SDK's {@code RequestUrl} (the SDK is not served): which
 * of the vendor's server groups the chat connects to, kept for {@link com.m7.imkfsdk.KfStartHelper}.
 */
public final class RequestUrl {
    public static final int ALIYUN_REQUEST = 0;
    public static final int TENCENT_REQUEST = 1;

    private static int requestBasic = ALIYUN_REQUEST;

    private RequestUrl() {
    }

    public static void setRequestBasic(int basic) {
        requestBasic = basic;
    }

    public static int getRequestBasic() {
        return requestBasic;
    }
}
