/*
 * Posts a notification that opens MessageActivity when tapped, vibrates, and clears itself after
 * the tap. The same icon serves as the small icon and, decoded to a bitmap, as the large icon.
 * Flags are then set by plain assignment, which replaces whatever flags the builder set, before
 * vibration is added to the defaults.
 */
package com.landedex.group.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.landedex.group.R;
import com.landedex.group.ui.activity.MessageActivity;

public class NotificationHelper {

    public static void showNotification(Context context, String title, String content) {
        Intent intent = new Intent(context, MessageActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.msg_notification_icon)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_notification_icon))
                .build();
        // 点击后自动消失
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 震动
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so each call replaces the notification left by the previous one
        // instead of adding another.
        notificationManager.notify(0, notification);
    }

}
