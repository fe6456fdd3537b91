/*
 * Posts one reminder notification each time the service is started with an intent carrying a
 * notification id and text. onStartCommand pulls both extras and hands them to showNotification,
 * which builds a custom-layout notification that opens TrackerActivity when tapped.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.activities.TrackerActivity;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.AppConstants;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

public class AlarmDayService extends Service {
    private String TAG = AlarmDayService.class.getSimpleName();

    private RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an id of -1 because the extra was absent, posts nothing;
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        if (intent != null) {
            int notificationId = intent.getIntExtra(AppConstants.EXTRA_NOTIFICATION_ID, -1);
            if (notificationId == -1)
                return Service.START_NOT_STICKY;

            String content = intent.getStringExtra(AppConstants.EXTRA_NOTIFICATION_CONTENT);

            showNotification(content, notificationId);
        }


        return START_NOT_STICKY;
    }


    public void showNotification(String content, int notificationId) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // The text goes into a custom RemoteViews layout used as the content view, not into the
        // builder's title or text.
        remoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_reminder);
        remoteViews.setTextViewText(R.id.txt_content, content);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher);
        Intent intent = new Intent(getApplicationContext(), TrackerActivity.class);
        // NEW_TASK with CLEAR_TASK makes a tap start TrackerActivity in a fresh task, clearing any
        // existing task stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares one
        // PendingIntent, which is updated on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setOngoing(false);
        builder.setCustomContentView(remoteViews);
        Notification notification = builder.build();
        // Posting with an id already in use replaces that notification instead of adding a second
        // one.
        notificationManager.notify(notificationId,notification);
    }

}
