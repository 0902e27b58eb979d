/*
 * Wraps Glide to load pictures into ImageViews from URL strings or resource ids, with rounded
 * corners, or in grayscale. The displayImg overloads return at once when the view or the context
 * is null, so callers may pass views that a layout lacks. Grayscale loading goes through
 * GlideColorTransformation, which redraws the bitmap with zero saturation.
 */
package com.belnenex.newbw.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;

public class ImageHelper {
    //加载默认的图片
    public static void displayImg(Context context, String url, ImageView iv) {
        // thumbnail(0.3f) makes Glide load a version at 30% of full size and show it until the
        // full image arrives.
        if(iv == null || context == null)
            return;
        Glide.with(context)
                .load(url)
                .thumbnail(0.3f)
                .into(iv);
    }

    public static void loadImg(Context context, String uri){
    }

    //加载图片
    public static void displayImg(Context context, String url, ImageView iv, boolean huihua) {
        if(iv == null || context == null)
            return;
        // When huihua is true the picture loads gray through GlideColorTransformation, with no
        // thumbnail step; when false it is the plain load with its 0.3 thumbnail.
        if(huihua){
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.transform(new GlideColorTransformation(url));
            Glide.with(context).load(url).apply(requestOptions).into(iv);
        }else{
            displayImg(context, url, iv);
        }
    }

    //加载本地资源图片
    public static void displayImg(Context context, int url, ImageView iv) {
        if(iv == null || context == null)
            return;
        Glide.with(context)
                .load(url)
                .into(iv);
    }

    //显示加载圆角的图片
    public static void displayCropImg(Context context, String url, ImageView iv, int radius){
        // RoundedCorners rounds the bitmap's corners by radius pixels, and bitmapTransform makes
        // it the only transformation applied to the request.
        RoundedCorners roundedCorners = new RoundedCorners(radius);
        // 通过RequestOptions扩展功能
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * 图片监听接口，用来处理gif播放结束
     */
    public interface GifListener{
        void gifPlayComplete();
    }
    private static Runnable runnableGif;

    public static class GlideColorTransformation extends BitmapTransformation {
        private String url;

        public GlideColorTransformation(String url) {
            super();
            this.url = url;
        }

        private static final String ID = "com.sd.qiuzhiyu.helper.ImageHelper.GlideColorTransformation";
        /**
         * The output keeps the source's width and height and ignores outWidth and outHeight: a new
         * ARGB_8888 bitmap is drawn from the source through a color matrix whose saturation of 0
         * turns each pixel gray.
         */
        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // 1、新建画布
            // Config.RGB_565, Config.ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 2、在画布上面画图, 使用canvas
            Canvas canvas = new Canvas(bitmap);
            // 画笔，画出来图片
            Paint paint = new Paint();
            // 抗锯齿
            paint.setAntiAlias(true);
            // 色彩矩阵
            ColorMatrix cm = new ColorMatrix();
            // 0 黑白 img 1
            // 添加黑白处理 S ： 饱和度  0 --- 1.0
            cm.setSaturation(0);
            // 3.1、设置滤镜、设置颜色矩阵的效果
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            // 3.2、在画布上面 画上去、源位图
            canvas.drawBitmap(toTransform, 0, 0, paint);
            return bitmap;
        }

        /**
         * Every GlideColorTransformation equals every other, and both the hash and the disk cache
         * key come from the fixed ID alone, so Glide's caches treat all instances as one
         * transformation; the url field plays no part in these keys.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof GlideColorTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes());
        }

    }
}
