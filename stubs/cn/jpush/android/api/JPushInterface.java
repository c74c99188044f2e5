// Stands in for the JPush SDK's client (cn.jpush.android): the real one needs JPush's servers and its native
// code, neither to be had here (Maven Central serves only JPush's server-side REST client). init gives this
// install a registration id (kept in its preferences) and hands it to the app's JPushMessageReceiver, as JPush
// does once it has registered; com.zalsator.standin.PushStandIn plays the push service that delivers messages.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    /** The broadcast JPush sends to the app's JPushMessageReceiver. */
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            preferences(context).edit().putString("registration_id", id).apply();
        }
        context.sendBroadcast(new Intent(ACTION_RECEIVER_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, id));
    }

    /** The install's registration id, "" before init. */
    public static String getRegistrationID(Context context) {
        return preferences(context).getString("registration_id", "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }
}
