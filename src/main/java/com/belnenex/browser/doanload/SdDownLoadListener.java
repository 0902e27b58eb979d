/*
 * Handles downloads that a WebView requests. It drops blocked or previously refused URLs, then
 * asks the user in a dialog whether to download. On Android 6.0 and later it obtains storage
 * permission before starting an Aria download and a notification service. Control runs from
 * onDownloadStart to showDialog, then startDownloadInternal, then a permission round-trip if one
 * is needed, and finally customDownload. Media streams such as m3u8 or mp4 are only logged. The
 * Activity is held through a weak reference that every step reads again.
 */
package com.belnenex.browser.doanload;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.arialyy.aria.core.Aria;
import com.base.activity.BaseActivity;
import com.base.utils.DebugLog;
import com.base.utils.ToastUtils;
import com.base.views.dialog.SimpleViewDelegate;
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.IDialog;
import com.just.agentweb.Action;
import com.just.agentweb.ActionActivity;
import com.just.agentweb.AgentWebPermissions;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.PermissionInterceptor;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.R;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.service.DownLoadNotifyService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdDownLoadListener implements DownloadListener {

    /**
     * Weak, so a WebView that keeps this listener does not keep a finished Activity alive; each
     * use calls get() again, and only onDownloadStart checks it for null.
     */
    private WeakReference<Activity> mActivityWeakReference = null;
    private PermissionInterceptor mPermissionListener;

    public SdDownLoadListener(Activity activity) {
        this.mActivityWeakReference = new WeakReference<>(activity);
    }

    public SdDownLoadListener(Activity activity, PermissionInterceptor listener) {
        this.mActivityWeakReference = new WeakReference<>(activity);
        this.mPermissionListener = listener;
    }
    /**
     * Only the activity and the permission interceptor end up in the new listener.
     */
    public static SdDownLoadListener create(@NonNull Activity activity, @NonNull WebView webView, @Nullable com.just.agentweb.download.DownloadListener downloadLis, @Nullable PermissionInterceptor permissionListener) {
        SdDownLoadListener downloadAdapter = new SdDownLoadListener(activity);
        downloadAdapter.mPermissionListener = permissionListener;
        return downloadAdapter;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long length) {
        final String TAG = "SdDownload";
        DebugLog.i(TAG, "当前线程: "+Thread.currentThread().getName());
        DebugLog.i(TAG, "发现下载: mimetype = " + mimetype + " ; url = " + url);
        // This check comes before any use of the Activity, so no dialog is attempted on an
        // Activity that has been collected or is finishing.
        if (mActivityWeakReference.get() == null || mActivityWeakReference.get().isFinishing()) {
            return;
        }
        // URLs on the blacklist stop here. The toast appears only in debug builds, so in release
        // builds the request ends silently.
        boolean noDownload = BlackList.getinstances(mActivityWeakReference.get()).noDownload(url);
        if (noDownload) {
            if (BuildConfig.DEBUG) {
                ToastUtils.custom(mActivityWeakReference.get(), "下载被拦截了");
            }
            return;
        }
        // A URL the user earlier marked as refused skips the dialog entirely.
        if (!AppSettings.isRefuseDownload(mActivityWeakReference.get(), url)) {
            showDialog(mActivityWeakReference.get(), url, userAgent, contentDisposition, mimetype, length);
        }
    }

    /**
     * From Android 6.0, storage must be granted at runtime. If nothing is missing, the download
     * starts at once. Otherwise a permission ActionActivity is launched, and the callback from
     * getPermissionListener resumes the download after the user answers. Older versions start
     * directly.
     */
    public void startDownloadInternal(String url, String userAgent, String contentDisposition, String mimetype, long length) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> mList = checkNeedPermission();
            if (mList.isEmpty()) {
                customDownload(url, userAgent, contentDisposition, mimetype, length);
                return;
            } else {
                Action mAction = Action.createPermissionsAction(mList.toArray(new String[]{}));
                // The listener is set before the ActionActivity starts, so the permission result
                // has somewhere to go.
                ActionActivity.setPermissionListener(getPermissionListener(url, userAgent, contentDisposition, mimetype, length));
                ActionActivity.start(mActivityWeakReference.get(), mAction);
            }

        } else {
            customDownload(url, userAgent, contentDisposition, mimetype, length);
        }
    }

    /**
     * The callback keeps the download arguments so the request can be replayed. It checks the
     * current permissions again instead of reading grantResults, so a denial or a partial grant
     * leaves the download unstarted.
     */
    private ActionActivity.PermissionListener getPermissionListener(final String url,
                                                                    final String userAgent,
                                                                    final String contentDisposition,
                                                                    final String mimetype,
                                                                    final long length) {
        return new ActionActivity.PermissionListener() {

            @Override
            public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults, Bundle extras) {
                if (checkNeedPermission().isEmpty()) {
                    customDownload(url, userAgent, contentDisposition, mimetype, length);
                }
            }

        };
    }

    /**
     * Returns the storage permissions still missing; an empty list means the download can proceed.
     * The whole STORAGE group is added or none of it.
     */
    private List<String> checkNeedPermission() {
        List<String> unGrantedPermissions = new ArrayList<>();

        if (!AgentWebUtils.hasPermission(mActivityWeakReference.get(), AgentWebPermissions.STORAGE)) {
            unGrantedPermissions.addAll(Arrays.asList(AgentWebPermissions.STORAGE));
        }

        return unGrantedPermissions;
    }

    /**
     * The file name is guessed from the URL, the Content-Disposition and the MIME type. The file
     * is saved as <external storage>/Download/<name>, after DownLoadNotifyService has been
     * started.
     */
    private void customDownload(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimeType,
                                long contentLength) {
        //启动service监听下载
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        Intent intent = new Intent(mActivityWeakReference.get(), DownLoadNotifyService.class);
        mActivityWeakReference.get().startService(intent);
        Aria.download(mActivityWeakReference.get())
                .load(url)
                //设置文件保存的完整路径
                .setFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + fileName)
                .create();
    }

    /**
     * Streaming media, matched by MIME type or an .m3u8 ending on the URL or the guessed name,
     * returns before any dialog is built. Any other download shows a confirm dialog whose title
     * includes the guessed file name.
     */
    void showDialog(Context context, final String url, final String userAgent, final String contentDisposition, final String mimeType, final long length) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // 多媒体文件
        if ("audio/x-mpegurl".equals(mimeType)
                || "video/mp4".equals(mimeType)
                || url.endsWith(".m3u8")
                || fileName.endsWith(".m3u8")) {
            // The encode and decode results only feed the log. A malformed percent sequence makes
            // decode throw IllegalArgumentException, which is caught so the method still logs and
            // returns.
            try {
                String encode = URLEncoder.encode(url, "utf-8");
                String decode = URLDecoder.decode(url, "utf-8");
                DebugLog.i("SdDownload", "发现多媒体下载; URLEncoder ; url = " + encode);
                DebugLog.i("SdDownload", "发现多媒体下载; URLDecoder ; url = " + decode);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            DebugLog.i("SdDownload", "发现多媒体下载: mimetype = " + mimeType + " ; url = " + url);
            return;
        }
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setView(LayoutInflater.from(context).inflate(R.layout.dlg_open_page_prompt, null))
                .setTransparentBackground()
                .setTitle("即将下载\"" + fileName + "\",是否允许?").setPositiveText("确定", null).setNegativeText("取消", null)
                .setViewDelegate(new SimpleViewDelegate() {

                    @Override
                    public void bind(IDialog dialog, View view)
                    {
                        super.bind(dialog, view);

                        // Long file names in the title are not cut off at a line limit.
                        findTextView(R.id.title).setMaxLines(Integer.MAX_VALUE);
                        findViewById(R.id.checkbox).setVisibility(View.GONE);
                    }


                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // If the box is ticked, the URL is saved as not refused before the
                        // download starts.
                        AppCompatCheckBox ck = (AppCompatCheckBox) findViewById(R.id.checkbox);
                        if (ck.isChecked()) {
                            AppSettings.setRefuseDownload(ck.getContext(), url,  false);
                        }

                        startDownloadInternal(url, userAgent, contentDisposition, mimeType, length);
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        super.onNegativeButtonClick();
                        AppCompatCheckBox ck = (AppCompatCheckBox) findViewById(R.id.checkbox);
                        if (ck.isChecked()) {
                            // If the box is ticked, the URL is saved as refused, so later
                            // onDownloadStart calls for it skip the dialog.
                            AppSettings.setRefuseDownload(ck.getContext(), url, true);
                        }
                    }
                });
        ((BaseActivity) context).showMyDialogFragment(builder.create(), "ask_download");
    }

    /**
     * Queues the file with the system DownloadManager. The request runs only over Wi-Fi, never on
     * metered networks, stays hidden from the Downloads UI and notifies both while running and on
     * completion.
     */
    private void downloadBySystem(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 不允许在计费流量下下载
        request.setAllowedOverMetered(false);
        // 该记录在下载管理界面不可见
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 仅允许WiFi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 设置下载文件保存的路径和文件名
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DebugLog.i("SdDownload", "fileName: "+fileName);
        // Saves into the public Downloads directory under the guessed file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // 添加一个下载任务
        DownloadManager downloadManager = (DownloadManager) mActivityWeakReference.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is the one that ACTION_DOWNLOAD_COMPLETE later carries as
        // EXTRA_DOWNLOAD_ID.
        long downloadId = downloadManager.enqueue(request);
        DebugLog.i("SdDownload", "downloadBySystem: "+downloadId);
    }


}
