/*
 * A background service that downloads an update APK on a worker thread and reports progress,
 * completion and failure. onStartCommand accepts either a start action carrying a serialized
 * Version or a redownload action carrying only a URL. Both paths lead to downFileTask, which skips
 * the request while the isDown flag is set. The worker streams the file in downloadFile and posts
 * messages to the handler. The handler updates the shared notification through UpdateUtils and
 * broadcasts progress and completion to the app.
 */
package com.common.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class UpdateVersionService extends Service{
	/**
	 * Set in onCreate; every handler branch uses it.
	 */
	private Context mContext;
	public static String TAG="UpdateVersion";

	/** 开始下载apk */
	public static final String INTENT_DOWN_APK_ACTION = "com.update.community.down.action";
	/** 下载新版本 */
	public static final String INTENT_FIND_NEW_VERSION = "com.update.find_new_version";
	/** 提示安装apk */
	public static final String INTENT_INSTALL_NEW_VERSION = "com.update.install.new.version";
	/** 当前的下载进度 */
	public static final String INTENT_UPDATE_PROGRESS = "com.update.download.progress";
	/** 重新下载apk **/
	public static final String INTENT_RE_DOWN_ACTION="com_update_redown_action";
	/** 更新广播的签名权限(见 manifest)，只有本应用能收发 */
	public static String permission(Context context) {
		// Built from the package name, so each app that bundles this code gets its own permission
		// name, matching the one its manifest declares.
		return context.getPackageName() + ".permission.UPDATE";
	}

	/**
	 * Used only by downXml and downJson; downloadFile sets its own 5000 ms timeouts.
	 */
	private static int TIME_OUT = 5000;// 超时
	/**
	 * Message codes for progress, done and failure: 0x111, 0x112 and 0x113.
	 */
	private final int ID_SHOW_PROGRESS = 0x111;

	private final int ID_SHOW_DONE = ID_SHOW_PROGRESS + 1;
	private final int ID_SHOW_FAILD=ID_SHOW_PROGRESS+2;
	/**
	 * Created on the first progress message and reused, so every progress step updates the same
	 * builder.
	 */
	NotificationCompat.Builder builder;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the service, so
	 * notification and broadcast work moves off the download thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//下载进度的
				case ID_SHOW_PROGRESS:
					int progress = msg.arg1;
					if(builder==null){
						builder = UpdateUtils.getUpdataBuilder(mContext);
					}
					UpdateUtils.showDonwnProgressNotify(mContext,builder,progress);
					// Progress is broadcast as "_pro", a value from 0 to 99.
					Intent brdcast = new Intent(INTENT_UPDATE_PROGRESS);
					brdcast.putExtra("_pro", progress);
					sendBroadcast(brdcast);
					break;
				// 下载完成
				case ID_SHOW_DONE:
					String path = (String) msg.obj;
					UpdateUtils.showUpdateUpdateNotificationState(mContext,0,path);
					UpdateUtils.saveUpdateApkPath(mContext,path);
					// "_from" holds arg1, which the done message never sets, so it is 0. "_type"
					// holds 1 for a forced update and 0 otherwise.
					Intent intent = new Intent(INTENT_INSTALL_NEW_VERSION);
					intent.putExtra("_path", path);
					intent.putExtra("_from", msg.arg1);
					intent.putExtra("_type", msg.arg2);
					mContext.sendBroadcast(intent);
					break;
				//下载失败提示重新下载
				case ID_SHOW_FAILD:
					String url=(String) msg.obj;
					UpdateUtils.showUpdateUpdateNotificationState(mContext,-1,url);
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Set by downFileTask and cleared by its worker thread after downloadFile returns.
	 */
	private boolean isDown=false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getBaseContext();
	}
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if(intent!=null){
			String action = intent.getAction();
			if (action != null && action.equals(INTENT_DOWN_APK_ACTION)) {
				Version info = (Version) intent.getSerializableExtra("_info");
				// The type defaults to 1. The request is ignored when "_info" is missing or a
				// download is already running.
				int type = intent.getIntExtra("_type", 1);
				if(info!= null&&!isDown){
					downFileTask(info, type);
				}
			}else if(action != null && action.equals(INTENT_RE_DOWN_ACTION)){
				String url=intent.getStringExtra("_url");
				if (!TextUtils.isEmpty(url)){
					// The retry carries only the URL, so forceUpdate stays false for the new
					// download.
					Version info=new Version();
					info.url=url;
					downFileTask(info, 1);
				}
			}
		}
		// After the process is killed the service is not restarted, so an interrupted download is
		// not resumed.
		return START_NOT_STICKY;
	}


	public void downFileTask(final Version info,final int type) {
	    if(isDown){
	    	return;
		}
		isDown=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The name comes from the URL's hashCode, so the same URL always maps to the same
				// file. Any earlier copy is deleted first.
				String path=UpdateUtils.DIR_ROOT + "update/"+info.url.hashCode()+".apk";
				File file = new File(path);
					file.getParentFile().mkdirs();  //创建不存在的文件夹
				if (file.exists()){
					file.delete();
				}

				downloadFile(info.url, path, true, true,info.forceUpdate, type);
				// downloadFile catches every Exception, so this reset runs after both success and
				// failure.
				isDown=false;
			}
		}).start();

	}

	/**
	 * @param progrss
	 * @param force
	 *             发送通知
	 */
	public void sendShowNotityMessage(int progrss,String path,boolean force) {
		Message msg = new Message();
		// Values below 100 become a progress message; for example, 57 sets arg1 to 57. Values of
		// 100 or more become the done message carrying the path.
		if (progrss <100) {
			msg.arg1 = progrss;
			msg.what = ID_SHOW_PROGRESS;
		} else {
			msg.what = ID_SHOW_DONE;
			msg.arg2 = force ? 1 : 0;
			msg.obj = path;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 下载失败提示重新下载
	 */
	private void sendFaildNotify(String url){
		Message msg = new Message();
		msg.what = ID_SHOW_FAILD;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	/**
	 * @param apkPath
	 *            下载地址
	 * @param path
	 *            下载路径
	 * @return 下载文件（同步
	 */
	public synchronized boolean downloadFile(String apkPath, String path, boolean isDownApk, boolean isShowNotify, boolean force, int type) {
		boolean isOK = true;
		// Bytes go to "<path>_temp" and are renamed only after the size check, so a partial file
		// never appears under the final name.
		String tempPath=path+"_temp"; //临时文件夹
		try {
			URL url = new URL(apkPath);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			//识别不了gzip 禁用gzip
			con.setRequestProperty("Accept-Encoding", "identity");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setInstanceFollowRedirects(true);     //支持同协议下的跳转
			// getContentLength returns -1 when the server sends no length.
			long countSize = con.getContentLength();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				File file = new File(tempPath);
				file.getParentFile().mkdirs();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024 * 10];
					int num = -1;
					int count = 0;
					long lastTime = 0l;
					while ((num = is.read(buf)) != -1) {
						fos.write(buf, 0, num);
						count += num;
						long cur = System.currentTimeMillis();
						// Reports at most once every 500 ms. Because lastTime starts at 0, the
						// first chunk reports at once, and nothing is reported when the length is
						// unknown.
						if (isDownApk && isShowNotify && countSize > 0 && (cur - lastTime > 500)) {
							// For example, 5,120,000 of 10,240,000 bytes gives 50. The cap of 99
							// leaves 100 for the message sent after the rename.
							int progress=Math.min(99, (int) (((float) count / countSize) * 100));
							sendShowNotityMessage(progress, "", force);
							lastTime = cur;
						}
					}
					fos.close();
					is.close();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					con.disconnect();
				}
				// The file is accepted when the length was unknown (-1) or matches exactly.
				// Otherwise the temp file is deleted and a retry notification is posted.
				File tempFile =new File(tempPath);
				//判断文件大小是否和下载的一致
				if (countSize < 0 || tempFile.length() == countSize) {
					  File newFile=new File(path);
					  isOK=tempFile.renameTo(newFile);
					  if (isDownApk && isShowNotify) {
						  sendShowNotityMessage(100, path, force);
					  }
				} else {
					isOK = false;
					if (isDownApk && isShowNotify) {
						File tFile = new File(tempPath);
						if (tFile.exists()){
							tFile.delete();
						}
						sendFaildNotify(apkPath);
					}
				}
			} else {
				// A redirect to a different protocol is not followed, so it lands here as a
				// non-200 code.
				Log.i(TAG, "downloadFile: failure responseCode =  "+responseCode);
				isOK = false;
				sendFaildNotify(apkPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOK = false;
			// A malformed URL, a connection error or a read error mid-stream all end here with a
			// retry notification.
			sendFaildNotify(apkPath);
		}
		return isOK;
	}


	/**
	 * @param urlString
	 *            TODO 获得确定是HTTPS还是HTTP的链接
	 * @return 链接
	 * @throws IOException
	 */
	public static HttpURLConnection getConnectTion(String urlString) throws IOException{
		HttpURLConnection conn;
		URL url = new URL(urlString);
		// The prefix check is case-sensitive. The returned connection is not yet connected, so the
		// caller can set timeouts and headers before use.
		if (urlString.startsWith("https")) {
			try {
				conn = (HttpsURLConnection) url.openConnection();
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// 使用系统默认的证书校验
				sslContext.init(null, null, null);
			} catch (NoSuchAlgorithmException | KeyManagementException e) {
				conn = (HttpURLConnection) url.openConnection();
			}
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

	/**
	 * @param urlString
	 * @return TODO 获得xml文件的输入流
	 */
	public InputStream downXml(String urlString) {
			InputStream inputStream;
			try {
				URL url = new URL(urlString);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIME_OUT);  //连接超时
				conn.setReadTimeout(TIME_OUT);
				conn.setInstanceFollowRedirects(true); // 支持同协议下的 动态跳转
				// The status code is not checked. getInputStream throws for error statuses, and
				// that case returns null. The caller must close a stream that is returned.
				inputStream = conn.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				inputStream = null;
			}
			return inputStream;
	}

	/**
	 * @param urlString
	 * @return TODO 获得返回的json文件的输入流
	 */
	public InputStream downJson(String urlString) {
		InputStream inputStream;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);  //连接超时
			conn.setReadTimeout(TIME_OUT);
			conn.setInstanceFollowRedirects(true); // 支持同协议下的 动态跳转
			// This works the same way as downXml: null on any IOException, including error
			// statuses, and the caller closes the stream.
			inputStream = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			inputStream = null;
		}
		return inputStream;
	}
}
