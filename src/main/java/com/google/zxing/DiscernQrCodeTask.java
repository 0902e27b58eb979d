/*
 * Decodes a QR code off the main thread. The first argument is an image source, which getBitmap
 * loads from a string starting with http, a base64 data URI, or a local file path. The bitmap is
 * passed to ZxingUtils.decodeQR and then recycled. The decoded text is returned and also kept in
 * result for getResult. stop cancels the task and sets a flag that callers can poll with isStoped.
 */
package com.google.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DiscernQrCodeTask extends AsyncTask<String, String, String> {
    boolean stoped = false;
    public void stop() {
        // cancel(true) may interrupt the background thread; stoped is set whether or not the
        // cancel succeeded.
        cancel(true);
        stoped = true;
    }

    public boolean isStoped() {
        return stoped;
    }

    /**
     *  检测结果
     */
    String result;

    public String getResult() {
        return result;
    }

    @Override
    protected String doInBackground(String... strings) {
        // An empty argument list or an image that fails to load yields null and leaves result
        // unset.
        if (strings.length > 0) {
            String imgUrl = strings[0];
            Bitmap bitmap = getBitmap(imgUrl);
            if (bitmap != null && !bitmap.isRecycled()) {
                result = ZxingUtils.decodeQR(bitmap);
                bitmap.recycle();
                return result;
            }
        }
        return null;
    }

    Bitmap getBitmap(String sUrl) {
        Bitmap bitmap = null;
        try {
            // Network images are read only on a 200 response, with a five-second connect timeout.
            // The stream and the connection are closed in finally blocks even when decoding
            // throws.
            if (sUrl.startsWith("http")) {
                URL url = new URL(sUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    }
                } finally {
                    conn.disconnect();
                }
            } else {
                if (sUrl.startsWith("data:image/") && sUrl.contains(";base64,")) {
                    // The payload is everything after the first comma, which is then
                    // base64-decoded into bytes for BitmapFactory.
                    int i = sUrl.indexOf(",");
                    String content = sUrl.substring(i + 1);
                    byte[] decode = Base64.decode(content, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                } else {
                    bitmap = BitmapFactory.decodeFile(sUrl);
                }
            }
        } catch (Exception e) {
            // Any failure, including bad base64 or a null source that throws on startsWith, is
            // printed and leaves the bitmap null.
            e.printStackTrace();
        }
        return bitmap;
    }
}
