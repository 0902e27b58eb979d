/*
 * Turns ad clicks into actions: it opens the browser screen for splash ads and drives APK
 * downloads through the Aria download manager. easyDownload first asks isDownLoad for an existing
 * task keyed by the same URL. Depending on that task's state, it installs, resumes, reports or
 * cancels it. When no usable task remains, it creates a new download tagged with SD_CUSTOM_APK.
 * taskComplete launches the installer only for downloads carrying that tag, so the tag set at
 * creation is what later decides installation.
 */
package com.cytetor;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.base.utils.FileUtils;
import com.belnenex.browser.activity.BrowserFeedActivity;

import java.util.List;

public class SdAdClickHelper {
    /**
     *  是否已下载并返回
     *  @return 已有的下载任务，没有则为 null
     */
    public static DownloadEntity isDownLoad(Context context, String  download_url) {
        // A task matches only when its key equals the given URL exactly. The first match is
        // returned, and null means no task exists for that URL.
        List<DownloadEntity> allNotCompleteTask = Aria.download(context).getTaskList();
        if (allNotCompleteTask == null) return null;
        for (DownloadEntity downloadEntity : allNotCompleteTask) {
            if (downloadEntity.getKey().equals(download_url)) {
                return downloadEntity;
            }
        }
        return null;
    }

    /**
     *  点击开屏广告
     */
    public static void clickSplash(Context context, String adUrl) {
        // The ad URL reaches BrowserFeedActivity as the "splashUrl" extra.
        Intent intent = new Intent(context, BrowserFeedActivity.class);
        intent.putExtra("splashUrl", adUrl);
        context.startActivity(intent);
    }

    /**
     *  点击Feed流广告
     */
    public static void click(String content) {
    }

    /**
     * 简单下载接口
     */
    public static void easyDownload(Context context, String download_url) {
        DownloadEntity downloadEntity = isDownLoad(context, download_url);
        if (downloadEntity != null) {
            // A finished download goes straight to the install path instead of downloading again.
            if (downloadEntity.isComplete()) {
                taskComplete(context, downloadEntity);
                return;
            } else {
                // 2：已停止
                if (downloadEntity.getState() == 2) {
                    Aria.download(context)
                            .load(downloadEntity.getId())
                            .resume();
                    return;
                // 4：下载中
                } else if (downloadEntity.getState() == 4) {
                    Toast.makeText(context, "已经在下载了", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Any other state discards the old task (cancel is passed true) and falls
                    // through to create a new task for the same URL.
                    Aria.download(context)
                            .load(downloadEntity.getId())
                            .cancel(true);
                }
            }
        }
        // The file name is the text after the last slash, e.g. "a/b/app.apk" gives "app.apk". A
        // URL with no slash keeps the whole string, since lastIndexOf returns -1 and the substring
        // starts at 0.
        String name = download_url.substring(download_url.lastIndexOf("/") + 1);
        Aria.download(context)
                .load(download_url)
                .setExtendField(SdAdStatic.SD_CUSTOM_APK)
                .setFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + name)//文件保存路径
                .create();
    }

    /**
     *  task完成
     */
    public static void taskComplete(Context context, DownloadEntity entity) {
        // Only entities whose stored string equals SD_CUSTOM_APK open the installer; all others
        // are ignored.
        if (SdAdStatic.SD_CUSTOM_APK.equals(entity.getStr())) {
            Intent intent = FileUtils.getInstallIntent(context, entity.getFilePath());
            context.startActivity(intent);
        }
    }
    /**
     * Same check for a live DownloadTask, reading the tag back through getExtendField.
     */
    public static void taskComplete(Context context, DownloadTask task) {
        if (SdAdStatic.SD_CUSTOM_APK.equals(task.getExtendField())) {
            Intent intent = FileUtils.getInstallIntent(context, task.getFilePath());
            context.startActivity(intent);
        }
    }

}
