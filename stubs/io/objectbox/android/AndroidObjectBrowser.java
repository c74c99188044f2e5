// Stands in for ObjectBox's AndroidObjectBrowser (io.objectbox:objectbox-android 2.9.1): the store is an
// in-memory stand-in on every machine (ObjectBox's JVM native exists for x86_64 only, none for Arm64 Linux),
// so there is no data browser to start.
package io.objectbox.android;

import android.content.Context;

import io.objectbox.BoxStore;

public class AndroidObjectBrowser {
    public AndroidObjectBrowser(BoxStore boxStore) {
    }

    public void start(Context context) {
    }
}
