/*
 * Runs APK downloads in the background for clients that send it intents. onStartCommand reads a
 * "target" extra, or the retry action from its own failure notification, and creates, resumes,
 * pauses or deletes tasks in the DownloadTaskManager singleton that onCreate sets up. The manager
 * reports back through downloadListener. Its callbacks look up the DownloadInfo by task token,
 * update a per-URL notification and send broadcasts carrying the URL so clients can track each
 * download. Each URL's notification id is its hashCode, so the success or failure notification
 * replaces the progress one, and a delete can cancel it. A completed, non-empty file opens the
 * install screen, and the service stops itself once the manager holds no more tasks.
 */
package com.library.download;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.engine.core.data.model.TaskModel;
import com.engine.core.task.DownloadInfo;
import com.engine.core.task.listener.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 客户端通过startService(intent)的方法启动下载服务
 * 服务通过广播机制将进度，下载完成，下载错误等消息广播给客户端
 * <br>
 * <pre>
 *     使用方法
 *
 *     1.在启动页Application中注册广播
 *     IntentFilter intentFilter = new IntentFilter("com.library.download.progress");
 *     intentFilter.addAction("com.library.download.pause");
 *     intentFilter.addAction("com.library.download.complete");
 *     intentFilter.addAction("com.library.download.failure.file.exists");
 *     context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
 *
 *
 *     DownLoadTask builder = new DownLoadTask.TaskBuilder(url).withExtras(extras).withTag(tag).withFileName(fileName).build();
 *     Intent downLoadIntent = new Intent(context.getApplicationContext(), DownLoadService.class);
 *     downLoadIntent.putExtra("target", "download_apk");
 *     downLoadIntent.putExtra("apk", builder);
 *     context.startService(downLoadIntent);
 *
 *     //暂停下载
 *     Intent pauseIntent = new Intent(context.getApplicationContext(), DownLoadService.class);
 *     pauseIntent.putExtra("target", "pause_download_apk");
 *     pauseIntent.putExtra("url", url);
 *     context.startService(pauseIntent);
 *
 *     //删除下载任务
 *     Intent deleteIntent = new Intent(context.getApplicationContext(), DownLoadService.class);
 *     deleteIntent.putExtra("target", "delete_download_apk");
 *     deleteIntent.putExtra("apk", builder);
 *     context.startService(deleteIntent);
 *
 *     //继续下载
 *     Intent resumeIntent = new Intent(context.getApplicationContext(), DownLoadService.class);
 *     resumeIntent.putExtra("target", "resume_download_apk");
 *     resumeIntent.putExtra("url", url);
 *     context.startService(resumeIntent);
 *
 *     //广播接受者
 *     BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
 *             @Override
 *             public void onReceive(Context context, Intent intent) {
 *                 //下载进度
 *                 if ("com.library.download.progress".equals(intent.getAction())) {
 *                     String url = intent.getStringExtra("url");
 *                     int progress = intent.getIntExtra("progress", -1);
 *                 }
 *                 //下载错误通知--文件已经存在
 *                 else if ("com.library.download.failure.file.exists".equals(intent.getAction())) {
 *                     String url = intent.getStringExtra("url");
 *                 }
 *                 //下载完成通知
 *                 else if ("com.library.download.complete".equals(intent.getAction())) {
 *                     //下载完成的地址
 *                     String url = intent.getStringExtra("url");
 *                     String extras = intent.getStringExtra("extras");
 *                 }
 *             }
 *         };
 * </pre>
 */
public class DownLoadService extends Service {

    /**
     * Bitmaps keyed by icon URL, used as notification large icons; a missing or recycled entry
     * falls back to defaultIcon.
     */
    private HashMap<String, Bitmap> iconCache;
    /**
     * onCreate replaces this with the package name plus "_download", so notifications use that id
     * rather than this initial value.
     */
    private String channelId = "lib_down_load";
    private Context context;
    /**
     * App icon as a bitmap, built once in onCreate and shared by every notification.
     */
    private Bitmap defaultIcon;
    /**
     * Singleton manager obtained in onCreate; every start command and listener callback goes
     * through it, and onDestroy releases it.
     */
    private DownloadTaskManager downloadManager;

    /**
     * 客户端通过想服务发送Intent来启动下载
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Retry requests come from the failure notification's PendingIntent built in
            // showResultNotification, which carries the task token; a missing extra gives token 0.
            if ("library.download.retry.download".equals(intent.getAction())) {
                int taskToken = intent.getIntExtra("tasktoken", 0);
                try {
                    downloadManager.startTask(taskToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.onStartCommand(intent, flags, startId);
            } else {
                // "download_apk" and "delete_download_apk" must match exactly, while the resume
                // and pause targets are compared ignoring case; a missing or unknown target is
                // ignored.
                String target = intent.getStringExtra("target");
                if ("download_apk".equals(target)) {
                    DownLoadTask param = intent.getParcelableExtra("apk");
                    if (TextUtils.isEmpty(param.getUrl())) {
                        throw new IllegalArgumentException("下载地址不能为空");
                    }
                    // A positive token means a task was started or resumed, -1 broadcasts the
                    // file-exists failure, and -2 does nothing. Any other value, such as 0 from
                    // createDownloadTask, shows a toast with the code.
                    int tastToken = createDownloadTask(param);
                    if (tastToken > 0) {
                        sendStartBroadcast(param.getUrl());
                    } else if (tastToken == -1) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction("com.library.download.failure.file.exists");
                        sendIntent.putExtra("url", param.getUrl());
                        sendBroadcast(sendIntent);
                    } else if (tastToken == -2) {
                        //什么都没做
                    } else {
                        Toast.makeText(this, "创建下载任务失败:" + tastToken, Toast.LENGTH_SHORT).show();
                    }
                } else if ("resume_download_apk".equalsIgnoreCase(target)) {
                    resumeDownload(intent.getStringExtra("url"));
                } else if ("pause_download_apk".equalsIgnoreCase(target)) {
                    pauseDownload(intent.getStringExtra("url"));
                } else if ("delete_download_apk".equals(target)) {
                    // Delete takes the whole parcelled task, but deleteDownload uses only its URL.
                    DownLoadTask param = intent.getParcelableExtra("apk");
                    deleteDownload(param);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Receives the manager's callbacks, registered in onCreate, and turns each one into
     * notifications and broadcasts keyed by the task's URL.
     */
    DownloadListener downloadListener = new DownloadListener() {
        // Time of the last progress notification, shared by all tasks; onDownloadStart resets it,
        // so progress updates in the first 200 ms after a start are skipped.
        private long lastUpdateTime = 0;

        /**
         * 下载失败或中止
         *
         * @param taskToken
         */
        @Override
        public void onDownloadFailed(long taskToken) {
            final DownloadInfo info = downloadManager.findInfo((int) taskToken);
            if (info != null) {
                // A task with no progress is dropped entirely, while a partly downloaded one is
                // paused so that a later resume or the retry notification can continue it.
                if (info.progress <= 0) {
                    downloadManager.deleteTask(info.url);
                } else {
                    downloadManager.pauseTask(info.url);
                }
                sendFinishBroadcast(info.url);
                // Result code -1 builds the retry notification, which replaces the progress
                // notification because both use the URL's hashCode as id.
                showResultNotification(context, (int) taskToken, info.url.hashCode(), -1, info.name, "", info.getFilePath());
            }
        }

        /**
         * 开始下载
         *
         * @param taskToken
         */
        @Override
        public void onDownloadStart(long taskToken) {
            lastUpdateTime = System.currentTimeMillis();
            DownloadInfo info = downloadManager.findInfo((int) taskToken);
            // Shows the bar at 0% under the URL's hashCode id; later progress and result
            // notifications replace it.
            showProgressNotification(context, info.url.hashCode(), info.name, "", 0);
        }

        /**
         * 下载暂停
         *
         * @param taskToken
         */
        @Override
        public void onDownloadPause(long taskToken) {
            DownloadInfo info = downloadManager.findInfo((int) taskToken);
            // Only broadcasts the pause; the progress notification is left as it was.
            sendPauseBroadcast(info.url);
        }

        /**
         * 更新进度
         *
         * @param taskToken
         * @param rate
         * @param completeSize
         */
        @Override
        public void onDownloadProgress(long taskToken, double rate, long completeSize) {
            DownloadInfo info = downloadManager.findInfo((int) taskToken);
            if (info != null) {
                long tmp = System.currentTimeMillis();
                //　为了防止频繁的通知，只在间隔大于200毫秒时更新
                if (tmp - lastUpdateTime > 200) {
                    // With callbacks at 0, 100, 250 and 350 ms after start, only the one at 250 ms
                    // updates, and the next update needs a time after 450 ms.
                    lastUpdateTime = tmp;
                    // rate is cut to a whole percent, e.g. 42.9 becomes 42, for both the bar and
                    // the broadcast.
                    showProgressNotification(context, info.url.hashCode(), info.name, "", (int) rate);
                    sendProgressBroadcast(info.url, (int) rate);
                }
            }
        }

        /**
         * 进度显示为100%
         *
         * @param taskToken
         */
        @Override
        public void onDownloadEnd(long taskToken) {
            DownloadInfo info = downloadManager.findInfo((int) taskToken);
            // Sets the bar to 100% regardless of the 200 ms throttle, since the last progress
            // update may have been skipped.
            showProgressNotification(context, info.url.hashCode(), info.name, "", 100);
        }

        // The two rebuild callbacks only log the token and change no notification or broadcast.
        @Override
        public void onDownloadRebuildStart(long taskToken) {
            Log.i("DLService", "OnDownloadRebuildStart: " + taskToken);
        }

        @Override
        public void onDownloadRebuildFinished(long taskToken) {
            Log.i("DLService", "OnDownloadRebuildFinished: " + taskToken);
        }

        @Override
        public void onDownloadComplete(long taskToken) {
            DownloadInfo info = downloadManager.findInfo((int) taskToken);
            // The success notification opens the installer when tapped. It is posted before the
            // file check, so it appears even if the file is missing or empty.
            showResultNotification(context, (int) taskToken, info.url.hashCode(), 0, info.name, "", info.getFilePath());
            File apkFile = new File(info.getFilePath());
            // Only an existing, non-empty file is broadcast as complete and handed straight to the
            // installer.
            if (apkFile.exists() && apkFile.length() > 0) {
                sendCompleteBroadcast(info.url, info.extras);
                startInstall(context, apkFile);
            }

            // When the manager reports no tasks (a null or empty list), the service stops itself;
            // otherwise it keeps running for the remaining tasks.
            List<TaskModel> listModel = downloadManager.getTaskList();
            if (listModel == null || listModel.size() == 0) {
                //没有下载任务时 关掉service
                stopSelf();
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as the context for the listener's notifications.
        context = this;
        // Deriving the channel id from the package gives each host app its own notification
        // channel.
        channelId = context.getPackageName() + "_download";
        /**
         * 1.获取下载管理者
         * 2.定义下载路径
         * 3.注册监听
         */
        downloadManager = DownloadTaskManager.getInstance(this);
        // Registers downloadListener, so callbacks can arrive only after this call; "Download/"
        // matches the folder in DownLoadTask.getFilePath's default path.
        downloadManager.init("Download/", 1, downloadListener);
        iconCache = new HashMap<>();
        Drawable appIcon = loadAppIcon();
        // A bitmap icon is used as it is; any other drawable, such as a vector or adaptive icon,
        // is drawn onto a new ARGB bitmap.
        if (appIcon instanceof BitmapDrawable) {
            defaultIcon = ((BitmapDrawable) appIcon).getBitmap();
        } else {
            // Math.max(1, …) covers drawables that report -1 for no intrinsic size, since
            // createBitmap rejects widths or heights below 1.
            defaultIcon = Bitmap.createBitmap(Math.max(1, appIcon.getIntrinsicWidth()), Math.max(1, appIcon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultIcon);
            appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            appIcon.draw(canvas);
        }
    }

    /**
     * 创建或恢复下载任务
     *
     * @param param
     * @return 任务标识；-2 表示任务已在下载，0 表示未创建
     */
    private int createDownloadTask(final DownLoadTask param) {
        // The target file comes from the task, by default the file name under external storage's
        // Download folder. Any non-empty file there is deleted before the task is looked up by
        // URL.
        File file = new File(param.getFilePath());

        //文件已存在时先删除
        if (file.exists() && file.length() > 0) {
            file.delete();
        }
        DownloadInfo info = downloadManager.findInfoByUrl(param.getUrl());
        // When no task exists for this URL, one is created and started; a start failure returns 0.
        if (info == null) {
            //创建下载任务，并且开始下载
            int taskToken = downloadManager.createTask(param.getFileName(), param.getUrl(), param.getTag(), true, false);
            try {
                downloadManager.startTask(taskToken);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
            return taskToken;
        } else {
            // An existing task is handled by its manager state: 3 or 0 resumes it, 2 returns -2,
            // and 5 is deleted and recreated. Any other state, or a failed resume, falls through
            // to 0.
            if (info.state == 3 || info.state == 0) {
                try {
                    int taskToken = downloadManager.resumeTask(param.getUrl());
                    return taskToken;
                } catch (IOException e) {
                    // The failure message is shown as a toast, and execution then reaches the
                    // final return 0.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (info.state == 2) {
                Log.i("DLService", "downApk: 任务已经存在并且已在下载");
                return -2;
            } else if (info.state == 5) {
                //删除旧的
                downloadManager.deleteTask(param.getUrl());
                //创建新的
                int taskToken = downloadManager.createTask(param.getFileName(), param.getUrl(), param.getTag(), true, false);
                try {
                    downloadManager.startTask(taskToken);
                } catch (IOException e) {
                    return 0;
                }
                return taskToken;
            }
        }
        //不进行覆盖，直接返回0
        return 0;
    }

    /**
     * Acts by manager state: 0 or 1 deletes the task, 2 pauses it, and 3 only repeats the pause
     * broadcast; an unknown URL or any other state does nothing.
     */
    private void pauseDownload(String url) {
        DownloadInfo info = downloadManager.findInfoByUrl(url);
        if (info != null) {
            if (info.state == 0 || info.state == 1) {
                downloadManager.deleteTask(url);
            } else if (info.state == 2) {
                //已经存在了，也正在下载
                Log.i("DLService", "pauseDownLoad: ");
                downloadManager.pauseTask(url);
            } else if (info.state == 3) {
                sendPauseBroadcast(url);
            }
        }
    }

    /**
     * A failed resume is only logged, so the client gets no broadcast for it.
     */
    private void resumeDownload(String url) {
        try {
            downloadManager.resumeTask(url);
        } catch (IOException e) {
            Log.i("DLService", "resumeDownLoad: 继续下载失败");
        }
    }

    private void deleteDownload(DownLoadTask param) {
        // The notification is cancelled and the finish broadcast sent only when the manager
        // reports that the task was deleted.
        if (downloadManager.deleteTask(param.getUrl())) {
            //清理通知栏
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id as the progress and result notifications for this URL.
            notificationManager.cancel(param.getUrl().hashCode());
            sendFinishBroadcast(param.getUrl());
        }
    }

    /**
     * 下载开始
     */
    void sendStartBroadcast(String url) {
        // Sent only from onStartCommand, when createDownloadTask returns a positive token.
        Intent i = new Intent();
        i.setAction("com.library.download.start");
        i.putExtra("url", url);
        sendBroadcast(i);
    }

    /**
     * 更新完成进度
     * 下载管理器(start) --> 下载(progress) -->暂停(pause)  -->下载完成(finish)
     */
    void sendProgressBroadcast(String url, int progress) {
        // progress is the whole percent from onDownloadProgress, sent at most once per 200 ms.
        Intent i = new Intent();
        i.setAction("com.library.download.progress");
        i.putExtra("url", url);
        i.putExtra("progress", progress);
        sendBroadcast(i);
    }

    /**
     * 下载暂停
     */
    void sendPauseBroadcast(String url) {
        // Sent both from the listener's pause callback and from pauseDownload for state 3.
        Intent i = new Intent();
        i.setAction("com.library.download.pause");
        i.putExtra("url", url);
        sendBroadcast(i);
    }

    /**
     * 下载结束 包含2种意思:1 取消下载 2 下载报错
     */
    void sendFinishBroadcast(String url) {
        // Sent after a failed download and after a successful delete.
        Intent i = new Intent();
        i.setAction("com.library.download.finish");
        i.putExtra("url", url);
        sendBroadcast(i);
    }

    /**
     * 广播下载完成事件--安装也属于完成的部分
     *
     * @param extras
     */
    void sendCompleteBroadcast(String url, String extras) {
        // extras come from the manager's DownloadInfo, not from the client's DownLoadTask.
        Intent i = new Intent();
        i.setAction("com.library.download.complete");
        i.putExtra("url", url);
        i.putExtra("extras", extras);
        sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager singleton; this also runs after stopSelf in onDownloadComplete.
        downloadManager.release();
    }

    @TargetApi(Build.VERSION_CODES.O)
    void createNotificationChannel(Context context, String channelId, String appName) {
        // Called before every notification on Android O and later; the channel id also serves as
        // the group id.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(channelId, appName);
        notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(true);
        // No sound, so the frequent progress updates stay silent.
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
    }

    NotificationCompat.Builder buildNotification(Context context, String contentTitle, String contentInfo) {
        NotificationCompat.Builder builder;
        // Below Honeycomb only time, title, info, priority and cancel flags are set. From
        // Honeycomb on, the builder also gets the download icon, a ticker and the ongoing flag, so
        // the user cannot swipe it away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new NotificationCompat.Builder(context, channelId);
            builder.setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentInfo(contentInfo).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setAutoCancel(true);
        } else {
            builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(contentTitle)
                    .setContentInfo(contentInfo)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setTicker("开始下载")
                    .setAutoCancel(true)
                    .setOngoing(true);
        }
        return builder;
    }

    void showProgressNotification(Context context, int notificationId, String appName, String iconUrl, int progress) {
        // On O and later the channel must exist before the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, channelId, context.getPackageName());
        }
        NotificationCompat.Builder builder = buildNotification(context, appName, "下载: " + progress + "%");
        // Above Honeycomb the standard progress bar is used; at Honeycomb and below, progress goes
        // into the custom RemoteViews layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Bitmap bitmapIcon = iconCache.get(iconUrl);
            if (bitmapIcon == null || bitmapIcon.isRecycled()) {
                bitmapIcon = defaultIcon;
            }
            builder.setLargeIcon(bitmapIcon);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Max 100 with the whole percent; false keeps the bar determinate.
            builder.setProgress(100, progress, false);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        } else {
            // The custom layout gets the title and download icon, hides its status text and shows
            // its own bar.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_layout);
            contentView.setTextViewText(R.id.tv_custom_progress_title, appName);
            contentView.setImageViewResource(R.id.custom_progress_icon, android.R.drawable.stat_sys_download_done);
            contentView.setViewVisibility(R.id.tv_custom_progress_status, View.GONE);
            contentView.setProgressBar(R.id.custom_progressbar, 100, progress, false);
            contentView.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
            builder.setCustomContentView(contentView);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * @param context
     * @param taskToken
     * @param notificationId
     * @param resultCode     0 成功，点击安装；其他 失败，点击重试
     * @param appName
     * @param iconUrl
     * @param filePath
     */
    void showResultNotification(Context context, int taskToken, int notificationId, int resultCode, String appName, String iconUrl, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, channelId, context.getPackageName());
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before API 21 the existing notification with this id is cancelled before the new one is
        // posted.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            notificationManager.cancel(notificationId);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Only result code -1 keeps the notification after it is tapped; every other code lets a
        // tap dismiss it.
        if (resultCode == -1) {
            builder.setAutoCancel(false);
        } else {
            builder.setAutoCancel(true);
        }
        Bitmap bitmapIcon = iconCache.get(iconUrl);
        if (bitmapIcon == null || bitmapIcon.isRecycled()) {
            bitmapIcon = defaultIcon;
        }
        builder.setLargeIcon(bitmapIcon);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        String tickerText = "";
        PendingIntent contentIntent;
        // Code 0 opens the installer for the file; any other code sends the retry action back to
        // this service with the task token.
        if (resultCode == 0) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            tickerText = "点击安装";
            Intent i = createInstallIntent(context, new File(filePath));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The task token is the request code, so each task gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
            contentIntent = PendingIntent.getActivity(context, taskToken, i, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent i = new Intent(context, DownLoadService.class);
            i.setAction("library.download.retry.download");
            i.putExtra("tasktoken", taskToken);
            tickerText = "下载失败，点击重试";
            contentIntent = PendingIntent.getService(context, taskToken, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle(appName);
        builder.setContentText(tickerText);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    private Drawable loadAppIcon() {
        PackageManager pm = getPackageManager();
        // Icon of the host application, loaded through the package manager.
        return getApplicationInfo().loadIcon(pm);
    }

    private Intent createInstallIntent(Context context, File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // setFlags above replaced earlier flags, so both flags are added again here, and every
        // returned intent carries read permission and NEW_TASK.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through startService intents.
        return null;
    }

    /**
     * NEW_TASK in the intent lets the installer start from the service, which has no activity task
     * of its own.
     */
    public void startInstall(Context context, File file) {
        context.startActivity(createInstallIntent(context, file));
    }
}
