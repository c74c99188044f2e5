/*
 * Streams an HTTPS URL into a file named updata.apk and reports progress through the listener as
 * (total length, bytes so far). The target is the app files directory on API 29 and later, and the
 * external storage root before that. If external storage is not mounted, it returns null without
 * connecting. Exceptions from connecting, reading or writing propagate to the caller after the
 * connection is disconnected.
 */
package com.veltanix.demo.basis.updateapp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.veltanix.demo.basis.base.TrustApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.jetbrains.annotations.NotNull;

public class ApkDownloader {

    /**
     * Delegates to the platform default hostname verifier, looked up at each verification.
     */
    public static final HostnameVerifier defaultHostnameVerifier = (s, sslSession) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);

    public static File download(final String strURL, Progress.ProgressListener progressListener, Context context) throws Exception {
        File file = null;
        String sdCardState = Environment.getExternalStorageState();
        if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            // A non-https URL opens a plain HttpURLConnection, so this cast throws
            // ClassCastException.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(strURL).openConnection();
            try {
                conn.setHostnameVerifier(defaultHostnameVerifier);
                conn.setConnectTimeout(5 * 1000);
                // getContentLength returns -1 when the server sends no length, and the first
                // progress call is (len, 0).
                int len = conn.getContentLength();
                progressListener.onProgress(len, 0);
                InputStream inputStream = conn.getInputStream();
                file = getDownloadFile();
                // The file is created or overwritten, and the resources close in reverse order
                // even when a read or write throws.
                try (InputStream in = inputStream;
                     BufferedInputStream bis = new BufferedInputStream(in);
                     FileOutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int numBytes = 0;
                    int totalBytes = 0;
                    while ((numBytes = bis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, numBytes);
                        totalBytes += numBytes;
                        // Progress is reported after every chunk of up to 1024 bytes; for example,
                        // a 2500-byte body gives 1024, 2048 and then 2500.
                        progressListener.onProgress(len, totalBytes);
                    }
                }
            } finally {
                conn.disconnect();
            }
        }
        return file;
    }

    @NotNull
    private static File getDownloadFile() {
        File file;
        if (Build.VERSION.SDK_INT >= 29) {
            file = new File(TrustApplication.Companion.getContext().getFilesDir().getPath(), "updata.apk");
        }else{
            file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
        }
        return file;
    }
}
