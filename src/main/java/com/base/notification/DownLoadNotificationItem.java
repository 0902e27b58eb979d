/*
 * Builds and refreshes a silent download-progress notification. The constructor takes the notify
 * id from the hash of the id string, sets a tap intent that opens the download screen over the
 * feed screen, creates the channel on API 26 and later, and prepares one builder that is reused.
 * updateDownload maps a progress code to a status text and a stored percentage, then calls the
 * inherited update. show pushes the current title, text and progress bar through the notification
 * manager.
 */
package com.base.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.activity.DownloadActivity;

public class DownLoadNotificationItem extends BaseNotificationItem {
    private final NotificationCompat.Builder builder;
    private int max, progress;

    public DownLoadNotificationItem(Context context, String id, String title) {
        // The notify id is the hash of the string id, so two ids with the same hash share one
        // notification slot and each replaces the other.
        super(context, id.hashCode(), title, "");
        setChannelName(getChannelName() + "下载");
        // getActivities opens the last intent on top, so DownloadActivity appears and Back returns
        // to the BrowserFeedActivity launched as the main activity.
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeMainActivity(new ComponentName(context, BrowserFeedActivity.class));
        intents[1] = new Intent(context, DownloadActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        setPendingIntent(pendingIntent);
        // Before API 26 the builder has no channel and sets lights and priority itself; from 26 it
        // is bound to the channel created just before.
        if (Build.VERSION.SDK_INT >= 26) {
            if (Build.VERSION.SDK_INT >= 26) {
                initNotificationChannel(context);
            }
            builder = new NotificationCompat.Builder(context, getChannelId());
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(getTitle()).setContentText(getDesc()).setContentIntent(getPendingIntent()).setSmallIcon
                (R.mipmap.ic_launcher);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void initNotificationChannel(Context context) {
        NotificationChannelGroup channelGroup = new NotificationChannelGroup(getChannelId(), getChannelName());
        getManager(context).createNotificationChannelGroup(channelGroup);

        NotificationChannel mChannel = new NotificationChannel(getChannelId(), getChannelName(), getImportance());
        mChannel.setShowBadge(true);
        // A null sound keeps the frequent progress updates silent on this channel.
        mChannel.setSound(null, null);
        getManager(context).createNotificationChannel(mChannel);
    }

    /**
     * Codes: -1 failed, -2 paused, 100 done, anything else is shown as a percentage. Negative
     * codes leave the stored progress untouched, so progress 40 followed by -2 shows "已暂停" with
     * the bar still at 40 of 100.
     */
    public void updateDownload(Context context, int progress) {
        builder.setContentIntent(pendingIntent);
        if (progress == -1)
            setDesc("下载失败");
        else if (progress == -2)
            setDesc("已暂停");
        else if (progress == 100)
            setDesc("下载完成");
        else
            setDesc("下载进度" + progress + "%");
        this.max = 100;
        if (progress >= 0)
            this.progress = progress;
        update(context);
    }

    @Override
    public void show(Context context, int status) {
        // Title and text are set again on every show because setDesc changes the description after
        // the builder was first filled.
        builder.setContentTitle(getTitle()).setContentText(getDesc());
        // max stays 0 until updateDownload runs, so a show before that passes 0, 0, which removes
        // the bar.
        builder.setProgress(max, progress, false);
        builder.setContentIntent(getPendingIntent());
        getManager(context).notify(getNotifyId(), builder.build());
    }

}
