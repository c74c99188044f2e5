package com.m7.imkfsdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stands in for the 7moor customer-service SDK's {@code KfStartHelper} (the SDK is not served and its
 * service cannot be reached here): starting a chat checks the access id and the user, and as no chat
 * service answers, tells the user that online service is not available.
 */
public class KfStartHelper {
    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    /** Starts a chat for the user on the account {@code accessId}; false when it cannot start. */
    public boolean initSdkChat(String accessId, String userName, String userId) {
        String reason = accessId == null || accessId.isEmpty() ? "no access id"
                : userId == null || userId.isEmpty() ? "no user" : "the chat service is not reachable";
        Toast.makeText(activity, "Online service unavailable: " + reason, Toast.LENGTH_SHORT).show();
        return false;
    }
}
