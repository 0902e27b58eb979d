/*
 * Reads a QR code, either live from the camera or from an image picked in the gallery. It returns
 * the first decoded text to the caller as the "parse_content" extra with RESULT_OK. A camera read
 * counts only when all of its result points lie inside the cover view's viewfinder rectangle. A
 * gallery image is downsampled to about 200dp before ZxingUtils decodes it. Both paths go through
 * onGetResult, which keeps the first result in a static field and finishes 500 ms later; the
 * camera runs only between onResume and onPause.
 */
package com.belnenex.browser.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.SizeUtils;
import com.base.views.actionbar.CommonToolBar;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dlazaro66.qrcodereaderview.QRCoverView;
import com.google.zxing.ZxingUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.R;

import java.io.IOException;
import java.io.InputStream;

public class QRCodeScanActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Request code used by start(); the caller matches it in its own onActivityResult to read
     * "parse_content".
     */
    public static final int QR_CODE_REQ = 104;
    private final String TAG = "二维码扫描";

    /**
     * Needs an Activity rather than a Context because the result comes back through
     * startActivityForResult.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, QRCodeScanActivity.class);
        context.startActivityForResult(starter, QR_CODE_REQ);
    }


    private QRCodeReaderView qrCodeReaderView;
    private QRCoverView mCoverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);

        // The static result outlives each instance, so it is cleared here; otherwise an earlier
        // scan would block every new result.
        qrcode_result = "";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(0x99000000);

        CommonToolBar commonToolBar = new CommonToolBar(this);
        SvgUtils.setImageSvgDrawable(mContext, commonToolBar.getIcBack(), R.raw.icon_back, Color.rgb(57, 62, 67), Color.WHITE, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        commonToolBar.addAction("album", "相册", Color.WHITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSysAlbum();
            }
        });
        setActionBarCustomView(commonToolBar);

        mCoverView = (QRCoverView) findViewById(R.id.qrcover);
        // The viewfinder is a 230dp square; this rectangle also limits which camera reads are
        // accepted.
        int scanSize = SizeUtils.dip2px(mContext, 230);
        mCoverView.setCoverViewScanner(scanSize, scanSize);

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setLoggingEnabled(BuildConfig.LogEnable);

        findViewById(R.id.tip).setBackground(new RoundDrawable(Color.WHITE, 0x73000000));

        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setTorchEnabled(true);
        qrCodeReaderView.setBackCamera();
        // On every draw of the cover, its current viewfinder rectangle is passed to the reader, so
        // the decode area follows the overlay's laid-out position.
        mCoverView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                RectF rect = mCoverView.getViewFinderRect();
                qrCodeReaderView.setRectF(rect);
            }
        });

        findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSysAlbum();
            }
        });
    }

    /**
     * Uses ACTION_GET_CONTENT below API 19 and ACTION_OPEN_DOCUMENT from 19 on. Request code 1 is
     * what onActivityResult checks for.
     */
    private void openSysAlbum() {
        Intent innerIntent = new Intent();
        if (Build.VERSION.SDK_INT < 19) {
            innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
        startActivityForResult(wrapperIntent, 1);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        RectF rect = mCoverView.getViewFinderRect();
        // A single point outside the rectangle rejects the read. An empty points array leaves
        // isContain true, so that read is accepted.
        boolean isContain = true;
        for (PointF p : points) {
            if (!rect.contains(p.x, p.y)) {
                isContain = false;
                break;
            }
        }

        if (isContain) {
            onGetResult(text);
        }
    }

    /**
     * Static, so it is shared by every instance; an empty value means no result has been taken
     * yet.
     */
    private static String qrcode_result = "";

    void onGetResult(final String text) {
        DebugLog.i(TAG, "二维码解析结果：" + text);
        // Only the first result is kept. During the 500 ms before finishing, any further reads are
        // only logged, so the caller receives one value.
        if (TextUtils.isEmpty(qrcode_result)) {
            qrcode_result = text;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.i(TAG, "二维码解析结果, 返回结果");
                    Intent intent = new Intent();
                    intent.putExtra("parse_content", text);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 500);
        } else {
            DebugLog.i(TAG, "二维码解析结果, 已有结果: " + qrcode_result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is tied to the visible lifecycle: started on resume, released on pause.
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    /**
     * Two-pass decode: a bounds-only pass reads the image size, and a second pass decodes with a
     * sample size. A side counts as too big only above 1.4 times its target. Example with a
     * 2000x1500 image and a 600x600 target (limit 840): s=1 gives 2000, s=2 gives 1000, s=3 gives
     * 666, so s=3. BitmapFactory may round that down to a power of two. If the first pass fails,
     * outWidth stays -1, the loop never runs and the sample size stays 1.
     */
    public Bitmap decodeUri(Context context, Uri uri, int width, int height) {

        // Decode image size only
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        resolveUri(context, uri, options);

        int sampleSize = 1;
        // 超过规定尺寸 就缩放成规定的尺寸
        while (options.outWidth / sampleSize > width && options.outWidth / sampleSize > width * 1.4 || options.outHeight / sampleSize > height && options.outHeight / sampleSize > height * 1.4) {
            sampleSize++;
        }

        // Decode with inSampleSize
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving memory for a bitmap
        // that is only scanned.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bmp = null;
        try {
            // bitmap对象
            bmp = resolveUriForBitmap(context, uri, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Only content and file URIs are opened. With inJustDecodeBounds set, this only fills
     * options.outWidth and options.outHeight. Any other scheme, or an open failure, is just
     * logged.
     */
    private void resolveUri(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri == null)
            return;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) ||
                ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                DebugLog.i("resolveUri", "Unable to open content: " + uri + "; " + e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        DebugLog.i("resolveUri", "Unable to close content: " + uri + "; " + e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            DebugLog.i("resolveUri", "Unable to close content: " + uri);
        } else {
            DebugLog.i("resolveUri", "Unable to close content: " + uri);
        }

    }

    /**
     * Same scheme handling as resolveUri, but it returns the decoded bitmap. It returns null for a
     * null URI, an unsupported scheme or a failed open or decode.
     */
    private Bitmap resolveUriForBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri == null)
            return null;
        Bitmap bitmap = null;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) ||
                ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                DebugLog.i("resolveUriForBitmap", "Unable to open content: " + uri + "; " + e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        DebugLog.i("resolveUriForBitmap", "Unable to close content: " + uri + "; " + e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            DebugLog.i("resolveUriForBitmap", "Unable to close content: " + uri);
        } else {
            DebugLog.i("resolveUriForBitmap", "Unable to close content: " + uri);
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 && resultCode == RESULT_OK) {
            //从相册返回
            Uri imageUri = data.getData();
            // Target of 200dp per side; decodeUri keeps each side under 1.4 times that.
            int size = SizeUtils.dip2px(mContext, 200);
            Bitmap mBitmap = decodeUri(this, imageUri, size, size);
            if (mBitmap != null && !mBitmap.isRecycled()) {
                //识别二维码
                String result = null;
                result = ZxingUtils.decodeQR(mBitmap);
                // Recycled right after decoding, since only the text is needed.
                mBitmap.recycle();
                // A null or empty decode leaves the activity open so the user can scan again.
                if (!TextUtils.isEmpty(result)) {
                    onGetResult(result);
                }
            }
        }
    }
}
