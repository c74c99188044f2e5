// Stands in for ObjectBox's AndroidObjectBrowser (io.objectbox:objectbox-android 2.9.1, an Android library whose
// natives are Android's; objectbox-java has no io.objectbox.android): built on every machine, the store being the
// served JVM one or the in-memory stand-in. There is no data browser to start.
package io.objectbox.android;

import android.content.Context;

import io.objectbox.BoxStore;

public class AndroidObjectBrowser {
    public AndroidObjectBrowser(BoxStore boxStore) {
    }

    public void start(Context context) {
    }
}
