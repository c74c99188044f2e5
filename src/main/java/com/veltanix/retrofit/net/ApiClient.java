/*
 * Builds and caches Retrofit ApiService instances over OkHttp for three transport setups: a
 * default client, a client that trusts a BKS keystore asset and falls back to the platform trust
 * store, and a strict client that trusts only that keystore. Nested holder classes create the
 * default OkHttpClient and Retrofit on first access through class initialization. ServiceHolder
 * builds one service per setup the first time it is asked for and keeps it. Every client runs the
 * same two interceptors, and the second one stamps each request with headers from the per-thread
 * snapshot or from the shared static builder that setAuthToken and setHeader change.
 */
package com.veltanix.retrofit.net;

import com.veltanix.retrofit.config.ConfigHelper;
import com.veltanix.retrofit.config.ConfigKeys;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    /**
     * Process-wide mutable header set, shared by every client and thread; any request built after
     * a change carries the new values unless its thread has a snapshot in callHeaders.
     */
    public static Headers.Builder headers = new Headers.Builder();

    /**
     * The shared headers as they stood when the call running on this thread was made (set by
     * HttpRequestModel); when null, the shared headers themselves.
     */
    public static final ThreadLocal<Headers> callHeaders = new ThreadLocal<>();

    private static final String apiHost = ConfigHelper.get(ConfigKeys.API_HOST);

    /**
     * The cached services live in static fields, so every ApiClient instance, including the one
     * each ApiRequest creates, gets the same three services.
     */
    private static ServiceHolder serviceHolder = new ServiceHolder();


    public ApiService getService() {
        return serviceHolder.getDefaultService();
    }

    public ApiService getSecureService() {
        return serviceHolder.getFallbackSslService();
    }

    /**
     * If the keystore cannot be loaded, the first call throws IllegalStateException and nothing is
     * cached, so the next call tries the build again.
     */
    public ApiService getStrictSecureService() {
        return serviceHolder.getStrictSslService();
    }

    private static final class OkHttpHolder {

        private static OkHttpClient client = buildClient();

        private static final OkHttpClient buildClient() {

            client = new OkHttpClient.Builder()
                    // conn timeout
                    .connectTimeout(15, TimeUnit.SECONDS)
                    // read timeout
                    .readTimeout(15, TimeUnit.SECONDS)
                    // add interceptors
                    .addInterceptor(new RequestInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Request.Builder.headers replaces the request's whole header set, so
                            // the request goes out with the thread's snapshot when one is set,
                            // otherwise with a fresh build of the shared builder; it runs after
                            // RequestInterceptor because application interceptors run in the order
                            // they were added.
                            return chain.proceed(
                                    chain.request().newBuilder()
                                            .headers(callHeaders.get() != null ? callHeaders.get() : headers.build())
                                            .build());
                        }
                    })
                    .build();


            return client;
        }

        /**
         * Creates a new client on each call, with the TLS setup chosen by strict and the same
         * timeouts and interceptors as the default client; ServiceHolder keeps the result through
         * its cached service.
         */
        private static final OkHttpClient buildClient(boolean strict) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // the keystore trust manager is used when it loads; otherwise the non-strict client
            // uses the platform default one and the strict client fails
            X509TrustManager trustManager;
            try {
                trustManager = strict ? SslHelper.loadKeystoreTrustManager() : SslHelper.createTrustManager();
                builder.sslSocketFactory(SslHelper.createSslSocketFactory(trustManager), trustManager);
            } catch (GeneralSecurityException | IOException e) {
                // Checked failures become unchecked, so a failed build surfaces from the first
                // secure service getter call.
                throw new IllegalStateException(e);
            }

            client = builder
                    // conn timeout
                    .connectTimeout(15, TimeUnit.SECONDS)
                    // read timeout
                    .readTimeout(15, TimeUnit.SECONDS)
                    // add interceptors
                    .addInterceptor(new RequestInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return chain.proceed(
                                    chain.request().newBuilder()
                                            .headers(callHeaders.get() != null ? callHeaders.get() : headers.build())
                                            .build());
                        }
                    })
                    .build();

            return client;
        }

    }

    private static final class SslHelper {
        private static String keystoreAsset     = "name";
        private static String keystorePassword  = "132";

        private static SSLSocketFactory createSslSocketFactory() {

            try {
                KeyStore store = KeyStore.getInstance("BKS");
                store.load(openKeystore(), getKeystorePassword());
                KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManager.init(store, "000000".toCharArray());
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(store);
                sslContext.init(null,tmf.getTrustManagers(),new SecureRandom());
                return sslContext.getSocketFactory();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            return null;
        }

        private static X509TrustManager createTrustManager() {
            try {
                // A load failure, such as a missing asset or a wrong password, is printed and then
                // ignored, so the client can continue with platform trust.
                return loadKeystoreTrustManager();
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
            try {
                return trustManagerFor(null);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * BKS is the Bouncy Castle keystore type available on Android; each call reads the asset
         * again, and try-with-resources closes the stream even when load throws.
         */
        private static X509TrustManager loadKeystoreTrustManager() throws GeneralSecurityException, IOException {
            KeyStore store = KeyStore.getInstance("BKS");
            try (InputStream in = openKeystore()) {
                store.load(in, getKeystorePassword());
            }
            return trustManagerFor(store);
        }

        /**
         * Returns the first X509TrustManager produced by the default factory for store; a null
         * store makes the factory use the system's default trust store, and if no X509 manager
         * comes out a KeyStoreException is thrown.
         */
        private static X509TrustManager trustManagerFor(KeyStore store) throws GeneralSecurityException {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
            throw new KeyStoreException("No X509TrustManager available");
        }

        private static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager)
                throws GeneralSecurityException {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so the context offers no client certificate; only the
            // server's chain is checked, against trustManager.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return sslContext.getSocketFactory();
        }

        public static char[] getKeystorePassword() {
            return keystorePassword.toCharArray();
        }

        public static InputStream openKeystore() throws IOException {
            return ConfigHelper.getContext().getAssets().open(keystoreAsset);
        }

    }

    private static final class RetrofitHolder {

        private static Retrofit retrofit = buildRetrofit();

        private static final Retrofit buildRetrofit() {

            // ScalarsConverterFactory passes String bodies and responses through as plain text,
            // and RxJava2CallAdapterFactory.create() runs each call synchronously on the
            // subscribing thread, so the header interceptor reads that thread's callHeaders value.
            retrofit = new Retrofit.Builder()
                    .baseUrl(apiHost)
                    // converter factory
                    .addConverterFactory(ScalarsConverterFactory.create())
                    // rxJava
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpHolder.client)
                    .build();

            return retrofit;
        }

        private static final Retrofit buildRetrofit(boolean strict) {

            return new Retrofit.Builder()
                    .baseUrl(apiHost)
                    // converter factory
                    .addConverterFactory(ScalarsConverterFactory.create())
                    // rxJava
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpHolder.buildClient(strict))
                    .build();
        }
    }

    /**
     * Each getter creates its service on first use and then returns the same instance from a
     * static field.
     */
    private static final class ServiceHolder {

        private static ApiService fallbackSslService;

        private static ApiService strictSslService;

        private static ApiService defaultService;

        public ApiService getDefaultService() {

            if (defaultService == null) {
                defaultService = RetrofitHolder.retrofit.create(ApiService.class);
            }

            return defaultService;
        }

        public ApiService getFallbackSslService() {

            if (fallbackSslService == null) {
                fallbackSslService = RetrofitHolder.buildRetrofit(false).create(ApiService.class);
            }

            return fallbackSslService;
        }

        public ApiService getStrictSslService() {

            if (strictSslService == null) {
                strictSslService = RetrofitHolder.buildRetrofit(true).create(ApiService.class);
            }

            return strictSslService;
        }

    }

    /**
     * Keeps exactly one header of the form "Authorization: Bearer <token>" in the shared builder,
     * e.g. "abc" gives "Bearer abc" and replaces any earlier token; a null token leaves the
     * current header unchanged, so this method cannot clear it.
     */
    public static final void setAuthToken(String token) {
        if (token != null) {
            if (headers.get("Authorization") != null) {
                headers.removeAll("Authorization");
                headers.set("Authorization", "Bearer " + token);
            } else {
                headers.add("Authorization", "Bearer " + token);
            }
        }
    }

    /**
     * Applies the same replace-or-add rule to any header name, and names match case-insensitively;
     * a null value is ignored, so an existing header stays.
     */
    public static final void setHeader(String name, String value) {
        if (value != null) {
            if (headers.get(name) != null) {
                headers.removeAll(name);
                headers.set(name, value);
            } else {
                headers.add(name, value);
            }
        }
    }
}
