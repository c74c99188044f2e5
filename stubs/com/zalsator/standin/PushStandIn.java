// Stands in for the JPush push service (its servers and the notification it shows): delivers a message to the
// app on this device and, as a rider tapping the notification would, opens it: the app's JPushMessageReceiver
// gets it as JPush hands it on (cn.jpush.android stand-in).
package com.zalsator.standin;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public final class PushStandIn {
    private PushStandIn() {
    }

    /** extras: the message's custom fields as JSON, as the sender gave them. */
    public static void openNotification(Context context, String title, String text, String extras) {
        context.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, text)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }
}
