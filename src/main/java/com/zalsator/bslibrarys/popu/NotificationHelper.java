/*
 * Posts order notifications on one channel and cancels them oldest first. Each shown notification
 * takes the next id from a static counter, and that id is appended to pendingIds.
 * cancelNotification removes the head of that list, so cancels follow the order the notifications
 * were shown in. All state is static and shared by every caller in the process, and tapping a
 * notification fires an activity intent carrying the order number.
 */
package com.zalsator.bslibrarys.popu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.zalsator.bslibrarys.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    private static Context appContext;

    private static String channelId = "nomorlNotification";

    private static int baseId = 0x01;

    /**
     * Starts at 0 and grows by one per notification, so ids run 0, 1, 2 and so on.
     */
    private static int notificationId;

    /**
     * FIFO of ids posted but not yet cancelled through cancelNotification; a notification
     * dismissed by auto-cancel stays listed until cancelNotification reaches it.
     */
    private static List<Integer> pendingIds = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0x01)
                NotificationHelper.cancelNotification(appContext);
        }
    };


    public static void showNotification(Context context, String title, String content,String orderNo,int iconId) {


        //获取通知管理器对象
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification is shown only on a channel that exists (creating it again changes nothing).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        //初始化通知构建对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        //设置intent，包括intentAction和跳转界面
        Intent intent = new Intent();
        // The target activity is found through this action string and reads the order number from
        // the "STRING_KEY" extra.
        intent.setAction("RbOrderInfoActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
        Bundle bundle = new Bundle();
        bundle.putString("STRING_KEY", orderNo);
        intent.putExtras(bundle);
        // Every call uses request code 1 and an intent that differs only in its extras, which
        // Android treats as the same PendingIntent; FLAG_CANCEL_CURRENT cancels the earlier one
        // and creates a new one carrying this orderNo.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);



        //构建对象
        builder
                        .setSmallIcon(iconId)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(contentIntent)
                        .build();

        Notification build = builder.build();


        // The id is recorded before notify, then the counter advances; with notificationId 3, id 3
        // is listed, notification 3 is posted and the counter becomes 4.
        pendingIds.add(notificationId);
        manager.notify((notificationId++), build);

    }

    /**
     * 关闭 通知
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Does nothing on an empty list; with pendingIds [0, 1, 2], notification 0 is cancelled
        // and [1, 2] remain.
        if(!pendingIds.isEmpty()) {
            manager.cancel(pendingIds.get(0));
            pendingIds.remove(0);
        }

    }
}
