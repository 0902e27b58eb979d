// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview): the camera is a device, so this view only keeps its settings and hands on the text it is given as read.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled;
    private boolean cameraRunning;
    private RectF rectF;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long interval) {
    }

    public void setTorchEnabled(boolean enabled) {
    }

    public void setBackCamera() {
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public void startCamera() {
        cameraRunning = true;
    }

    public void stopCamera() {
        cameraRunning = false;
    }

    /**
     * What the camera would deliver: the text read at these points, passed on while the camera
     * runs and decoding is on.
     */
    public void onTextRead(String text, PointF[] points) {
        if (cameraRunning && decodingEnabled && listener != null) {
            listener.onQRCodeRead(text, points);
        }
    }
}
