// Stand-in for QRCoverView (com.dlazaro66.qrcodereaderview): a dimmed cover with a clear viewfinder of the given size in its centre.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class QRCoverView extends View {

    private final Paint paint = new Paint();
    private int scannerWidth, scannerHeight;

    public QRCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    public void setCoverViewScanner(int width, int height) {
        scannerWidth = width;
        scannerHeight = height;
        invalidate();
    }

    public RectF getViewFinderRect() {
        float left = (getWidth() - scannerWidth) / 2f;
        float top = (getHeight() - scannerHeight) / 2f;
        return new RectF(left, top, left + scannerWidth, top + scannerHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = getViewFinderRect();
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
    }
}
