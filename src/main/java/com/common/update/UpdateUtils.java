/*
 * Builds the notifications for an in-app update download and starts installation of the downloaded
 * package. The download service gets a builder once from getUpdataBuilder, passes it to
 * showDonwnProgressNotify for each progress step, and at the end calls
 * showUpdateUpdateNotificationState with state 0 (install) or another state (retry). All of these
 * post under one id, the hash of the package name plus ".upgrade", so each post replaces the
 * previous notification instead of stacking. Every builder uses the package name as its channel
 * id, so on API 26 and above initNotificationChannel runs while the builder is made.
 */
package com.common.update;

import android.app.NotificationChannel;
import com.belnenex.browser.R;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class UpdateUtils {
	public final static int RequestSstorageCode=1212;

	/**
	 * Small icon for the progress notification, applied only on API 20 and above.
	 */
	private static final int notifiIconRes = android.R.drawable.stat_sys_download;

	/**
	 * Public Download directory with a trailing slash, read once when the class loads; the service
	 * appends "update/<hash>.apk" to it.
	 */
	public static final String DIR_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/";
	/**
	 * Callers set this to an activity's fully qualified class name before getUpdataBuilder. While
	 * it stays empty, Class.forName throws ClassNotFoundException and the progress notification
	 * falls back to an intent aimed at UpdateVersionService.
	 */
	public static String MAIN_ACTIVITY_CLASSNAME="";

	/**
	 * @param context
	 * @return
	 * TODO 怎么获得当前App程序的名字
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// The manifest label, used as the notification title and inserted into both content
		// strings.
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	public static void saveUpdateApkPath(Context context,String path){
		// The key lives in the private "update_info" file. A null or empty path removes the key
		// rather than storing an empty value, and commit writes synchronously.
		SharedPreferences sp = context.getSharedPreferences("update_info",Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(path)){
			sp.edit().remove("update_apk_path").commit();
		}else {
			sp.edit().putString("update_apk_path",path).commit();
		}

	}


	/**
	 *
	 * 升级弹出通知，包含重新下载
	 * 当state=-1时 需要下载的Url 通过path传入
	 */
	public  static void showUpdateUpdateNotificationState(Context context,int state,String path){
		android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Below API 21 the progress notification under the same id is removed before the final one
		// is posted.
		if (Build.VERSION.SDK_INT<21){
			//兼容api 21 以下
			manager.cancel((context.getPackageName()+".upgrade").hashCode());
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			initNotificationChannel(context);
		}
		NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context,context.getPackageName());
		// Only state -1 turns off auto-cancel, so a failure notice stays after it is tapped; every
		// other state dismisses on tap.
		if (state==-1){
			notifiBuilder.setAutoCancel(false); //下载失败不可以删除
		}else{
			notifiBuilder.setAutoCancel(true);
		}

		notifiBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		CharSequence contentTitle = getApplicationName(context);
		CharSequence contentText ;
		PendingIntent contentItent;
		// State 0 means path is the local APK file. Any other state takes the retry branch and
		// treats path as the URL to download again.
		if(state==0) {
			//进入安装程序
			notifiBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			contentText =  context.getResources().getString(R.string.update_notification_install_content,getApplicationName(context));
			File apkFile = new File(path);
			Uri contentUri_ = Uri.fromFile(apkFile);
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String Policyprovider=context.getApplicationContext().getPackageName()+".provider";
				Uri contentUri = FileProvider.getUriForFile(context,  Policyprovider, apkFile);
				notificationIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}else{
				notificationIntent.setDataAndType(contentUri_, "application/vnd.android.package-archive");
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// Request code 0 with FLAG_UPDATE_CURRENT lets a later notification reuse this
			// PendingIntent and replace its extras.
			contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			notifiBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			// A tap sends the URL back to UpdateVersionService with the redownload action, and the
			// service starts a new download with type 1.
			Intent   notificationIntent = new Intent(context, UpdateVersionService.class);
			notificationIntent.setAction(UpdateVersionService.INTENT_RE_DOWN_ACTION);
			notificationIntent.putExtra("target","re_download");
			notificationIntent.putExtra("_url",path);
			contentText = context.getResources().getString(R.string.update_notification_down_faild_content,getApplicationName(context));
			contentItent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		}
		notifiBuilder.setContentTitle(contentTitle);
		notifiBuilder.setContentText(contentText);
		notifiBuilder.setContentIntent(contentItent);
		// The same id as the progress notification, so this post replaces it.
		manager.notify((context.getPackageName()+".upgrade").hashCode(),notifiBuilder.build());

	}

	/**
	 * @param builder
	 * TODO 显示更新进度的通知
	 */
	public static void showDonwnProgressNotify(Context context,NotificationCompat.Builder builder,int progressed){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Progress is reposted many times, so sound is turned off on the builder as well as on
			// the channel.
			builder.setSound(null);
		}
		if (Build.VERSION.SDK_INT >= 20) {//兼容21以下
			builder.setSmallIcon(notifiIconRes);
		}
		if(Build.VERSION.SDK_INT<21){
			Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download);
			builder.setLargeIcon(bitmap);
		}
		// The maximum is fixed at 100, so progressed is a percentage. The service caps it at 99,
		// so the bar never shows full before the done notification replaces it.
		builder.setProgress(100, progressed, false);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify((context.getPackageName()+".upgrade").hashCode(),builder.build());
	}
	/**
	 * @param context
	 * @return TODO 设置一个新的通知 主要用在下载的的进度通知中
	 */
	public static NotificationCompat.Builder getUpdataBuilder(Context context) {
		Class<?> targetActiviy;
		Intent notificationIntent;
		try {
			//启动首页
			targetActiviy = Class.forName(MAIN_ACTIVITY_CLASSNAME);
			notificationIntent = new Intent(context,targetActiviy);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			notificationIntent = new Intent(context,UpdateVersionService.class);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT, so repeated calls share one PendingIntent.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder=newBaseNotifyByUpdate(context,
				android.R.drawable.stat_sys_download,
				contentItent);
		// Overrides the base builder's auto-cancel to true, so tapping the progress notification
		// dismisses it.
		builder.setWhen(System.currentTimeMillis())
				.setContentIntent(contentItent)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setAutoCancel(true).setNumber(1);
		return builder;
	}

	/**
	 * @return TODO 创建通知实例
	 */
	static NotificationCompat.Builder newBaseNotifyByUpdate(Context ctx, int smallIcon, PendingIntent pi) {
		// The channel is created before the builder refers to it by the package-name id.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			 initNotificationChannel(ctx);
		}
		// setOnlyAlertOnce keeps later progress reposts from alerting again.
		NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(ctx,ctx.getPackageName())
				.setContentTitle(ctx.getResources().getText(R.string.update_notification_progress_title))
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(smallIcon)
				.setContentIntent(pi)
				.setOnlyAlertOnce(true)
				.setTicker(null)
				.setAutoCancel(false)
				.setOngoing(false)
				;
		if(Build.VERSION.SDK_INT<21){
			Bitmap bitmap= BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.stat_sys_download);
			mBuilder.setLargeIcon(bitmap);
		}
		return mBuilder;
	}


	/**
	 * @param context
	 * @param path TODO 安装下载的apk
	 */
	public static void installDownload(Context context, String path) {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		File apkFile = new File(path);
		Uri contentUri_ = Uri.fromFile(apkFile);
		// The same FileProvider rule as in the install notification applies here for API 24 and
		// above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(context,  context.getApplicationContext().getPackageName()+".provider", apkFile);
			i.setDataAndType(contentUri, "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else{
			i.setDataAndType(contentUri_, "application/vnd.android.package-archive");
		}
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service or application
		// rather than an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void initNotificationChannel(Context context){
		// The group and the channel are both keyed and named by the package name. Calling again
		// with an existing id does not create a duplicate.
		NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(context.getPackageName(),
				context.getPackageName()));
		NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(true);
		// The channel has no sound, so progress updates on it stay silent.
		channel.setSound(null,null);
		notificationManager.createNotificationChannel(channel);
	}

}
