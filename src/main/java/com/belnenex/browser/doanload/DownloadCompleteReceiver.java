/*
 * Reacts to the system download-complete broadcast by looking up the finished download, by its id,
 * in the system DownloadManager. It reads the download's MIME type and passes the file's content
 * URI to FileUtils.install only when that type is the Android package type. Other broadcasts and
 * other file types are logged and otherwise ignored.
 */
package com.belnenex.browser.doanload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.base.utils.FileUtils;

/**
 * 系统下载的广播接收者
 */

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.i("onReceive. intent:{}", intent==null?null: intent.toUri(0));
        // Null intents and any other action return at once, so unrelated broadcasts cause no
        // DownloadManager lookups.
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 is the fallback when the broadcast carries no download id.
        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DebugLog.i("SdDownload", "downloadId: " + downId);

        DownloadManager systemDownLoadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String mimeType = systemDownLoadManager.getMimeTypeForDownloadedFile(downId);
        DebugLog.i("SdDownload", "getMimeTypeForDownloadedFile: " + mimeType);
        final String ANDROID_APK = "application/vnd.android.package-archive";
        // A null or empty type becomes a wildcard, which can never equal the package type checked
        // below.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        // 是apk文件，则安装
        if (ANDROID_APK.equals(mimeType)) {
            Uri uri = systemDownLoadManager.getUriForDownloadedFile(downId);
            DebugLog.i("SdDownload", "UriForDownloadedFile: "+uri);
            FileUtils.install(context, uri);
        }
    }
}
