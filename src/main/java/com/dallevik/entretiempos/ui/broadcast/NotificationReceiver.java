/*
 * Turns an incoming Parse push into a local notification that opens MainActivity. It reads the
 * title and alert from the push's JSON payload. When a matchId is present, it adds that id and a
 * touch flag to the launch intent so the activity can tell it was opened from a notification.
 * super.onReceive is not called, so the base receiver's own handling does not run.
 */
package com.dallevik.entretiempos.ui.broadcast;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ParsePushBroadcastReceiver {


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onReceive(Context context, Intent intent) {

        try {
            final JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            // title and alert are required. If either key is missing, getString throws
            // JSONException, which is only logged, and no notification is shown.
            final String notificationTitle = json.getString("title").toString();
            final String notificationContent = json.getString("alert").toString();
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            final Intent mainActivityIntent = new Intent(context, MainActivity.class);
            // Without a non-null matchId the intent carries no extras, and MainActivity opens
            // plainly.
            if(!json.isNull("matchId")) {
                final Long matchId = json.getLong("matchId");
                mainActivityIntent.putExtra("NOTIFICATION_TOUCH", true);
                mainActivityIntent.putExtra("MATCH_ID", matchId);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the latest push's match.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context,0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.pushicon)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationContent)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);
            // A fixed id makes each new push replace the previous notification instead of stacking
            // beside it.
            int mNotificationId = 1;
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(mNotificationId, builder.build());

        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }
    }
}
