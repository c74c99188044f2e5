/*
 * Callback contract through which an upgrade process reports errors, an available version,
 * progress, connection changes and completion.
 */
package com.fennovo.libsharkwifiupgrade;

public interface UpgradeCallback {
    void onError(Exception e) throws Exception;

    void onUpdate(String serialVersion, String publishTime, int isKeyUpdate) throws Exception;

    void onFinished(boolean success);

    void onConnectionChanged(boolean connected);

    void onProgress(String name, String path, int progress);

}
