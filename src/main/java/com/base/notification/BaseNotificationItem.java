package com.base.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * One status-bar notification: its id, title, text, tap intent and channel. A subclass builds
 * and posts it in {@link #show(Context, int)}; {@link #update(Context)} posts it again with the
 * current values.
 */
public abstract class BaseNotificationItem {

    /** Status passed to show by update: the notification is posted (again). */
    public static final int STATUS_SHOW = 0;

    protected final int notifyId;
    protected final String title;
    protected String desc;
    protected PendingIntent pendingIntent;
    protected String channelId;
    protected String channelName;
    protected final int importance = NotificationManager.IMPORTANCE_LOW;

    public BaseNotificationItem(Context context, int notifyId, String title, String desc) {
        this.notifyId = notifyId;
        this.title = title;
        this.desc = desc;
        // Each kind of item gets a channel of its own, named after the app.
        this.channelId = context.getPackageName() + "." + getClass().getSimpleName();
        this.channelName = getAppName(context);
    }

    private static String getAppName(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        CharSequence label = ai == null ? null : context.getPackageManager().getApplicationLabel(ai);
        return label == null ? "" : label.toString();
    }

    /** Builds the notification from the current values and posts it. */
    public abstract void show(Context context, int status);

    /** Posts the notification again with the current values. */
    public void update(Context context) {
        show(context, STATUS_SHOW);
    }

    public NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getImportance() {
        return importance;
    }
}
