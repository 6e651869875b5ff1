/*
 * Renders the small icon of each posted notification into a 64×64 ARGB bitmap, encodes it as PNG,
 * and broadcasts the bytes under the extra "Notification icon" with action "com.example.teardown".
 * setPackage limits delivery to receivers in this app's package.
 */
package com.fenvonex.teardown;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;

public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Drawable icon = sbn.getNotification().getSmallIcon().loadDrawable(this);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A drawable with empty bounds draws nothing, so the bounds must cover the bitmap before
        // draw().
        icon.setBounds(0, 0, 64, 64);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        Intent intent = new Intent("com.example.teardown");
        intent.setPackage(getPackageName());
        intent.putExtra("Notification icon", png.toByteArray());
        sendBroadcast(intent);
    }
}
