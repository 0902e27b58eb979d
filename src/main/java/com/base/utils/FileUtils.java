package com.base.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * File helpers: save bitmaps, sizes as text, install intents, media scanning.
 */
public class FileUtils {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Saves the bitmap as a JPEG at path, creating its folder; recycles the bitmap.
     * @return true when the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
    }

    /** Saves the bitmap at path and lets the media scanner know the new picture. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        boolean ok = saveBitmap(bitmap, path);
        if (ok) {
            scannerFile(context, new File(path));
        }
        return ok;
    }

    /** Lets the media scanner add the file to the gallery. */
    public static void scannerFile(Context context, File file) {
        if (file == null || !file.exists()) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** A byte count as text: "512B", "1.5KB", "12.3MB", "1.02GB". */
    public static String formatContentLength(long length) {
        if (length < 0) length = 0;
        DecimalFormat df = new DecimalFormat("#.##");
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024L * 1024) {
            return df.format(length / 1024.0) + "KB";
        } else if (length < 1024L * 1024 * 1024) {
            return df.format(length / (1024.0 * 1024)) + "MB";
        }
        return df.format(length / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** The intent that opens the installer for the APK at path (started from any context). */
    public static Intent getInstallIntent(Context context, String path) {
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", apk);
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), APK_MIME);
        }
        return intent;
    }

    public static void install(Context context, File apk) {
        try {
            context.startActivity(getInstallIntent(context, apk.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the installer for an APK given by a content or file uri. */
    public static void install(Context context, Uri uri) {
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
