// Stands in for the JPush SDK's NotificationMessage (see JPushInterface): the title, text and custom extras
// (JSON) of a notification the push service delivered.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
