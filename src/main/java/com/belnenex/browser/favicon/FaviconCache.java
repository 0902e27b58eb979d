/*
 * Keeps two process-wide, host-keyed bitmap caches, one for favicons and one for logos, held in
 * static maps shared by every caller. Each public getter or saver takes a full URL, accepts it
 * only when it is non-empty and starts with "http" (so "https" URLs pass too), and reduces it to
 * its host, so all pages of one host share a single entry. Saving never replaces an existing
 * entry, and a bitmap that has since been recycled is reported as absent. clear() recycles every
 * cached bitmap before emptying both maps.
 */
package com.belnenex.browser.favicon;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FaviconCache {

    /**
     * Host name to favicon; filled only through putFavicon and emptied only by clear().
     */
    private static HashMap<String, Bitmap> favicons = new HashMap<>();
    private static HashMap<String, Bitmap> logos =new HashMap<>();

    /**
     * Returns null for a non-http or unparsable URL, an unknown host, or an entry whose bitmap was
     * recycled elsewhere; the recycled entry itself stays in the map.
     */
    public static Bitmap getLogo(String url) {
        Bitmap ret = null;
        if(!TextUtils.isEmpty(url)&&url.startsWith("http")){
            try {
                URL urlUrl = new URL(url);
                String hostname = urlUrl.getHost();
                ret = logos.get(hostname);
                if(ret!=null&&ret.isRecycled()){
                    ret =null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A null or recycled bitmap is rejected before the URL is parsed, so nothing is stored for it.
     */
    public static Bitmap saveLogo(String url,Bitmap bitmap) {
        if(!TextUtils.isEmpty(url)&&url.startsWith("http")){
            if(bitmap==null||bitmap.isRecycled()){
                return null;
            }
            try {
                URL urlUrl = new URL(url);
                String hostname = urlUrl.getHost();
                return putLogo(hostname,bitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The first bitmap stored for a host wins: later saves return the cached one, or null if that
     * one is null or recycled, and in that case the entry is not replaced until clear(). On a
     * first store HashMap.put returns the previous value, which is null because the key was
     * absent.
     */
    private static Bitmap putLogo(String hostname, Bitmap bitmap) {
        if (logos.containsKey(hostname)) {
            Bitmap b = logos.get(hostname);
            if(b==null|| b.isRecycled()){
                return null;
            }
            return b;
        } else {
            return logos.put(hostname, Bitmap.createBitmap(bitmap));
        }
    }

    public static Bitmap getFavicon(String url) {
        Bitmap ret = null;
        if(!TextUtils.isEmpty(url)&&url.startsWith("http")){
            try {
                URL urlUrl = new URL(url);
                String hostname = urlUrl.getHost();
                ret = favicons.get(hostname);
                if(ret!=null&&ret.isRecycled()){
                    ret =null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same rules as saveLogo, applied to the favicon map.
     */
    public static Bitmap saveFavicon(String url,Bitmap bitmap) {
        if(!TextUtils.isEmpty(url)&&url.startsWith("http")){
            if(bitmap==null||bitmap.isRecycled()){
                return null;
            }
            try {
                URL urlUrl = new URL(url);
                String hostname = urlUrl.getHost();
                return putFavicon(hostname,bitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Bitmap putFavicon(String hostname, Bitmap bitmap) {
        if (favicons.containsKey(hostname)) {
            Bitmap b = favicons.get(hostname);
            if(b==null|| b.isRecycled()){
                return null;
            }
            return b;
        } else {
            return favicons.put(hostname, Bitmap.createBitmap(bitmap));
        }
    }

    /**
     * Recycles each bitmap not already recycled, so any caller still holding one from a getter
     * must not draw it afterwards.
     */
    public static void clear(){
        Iterator<Map.Entry<String, Bitmap>> iter  = favicons.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Bitmap> entry = iter.next();
            Bitmap val = entry.getValue();
            if(!val.isRecycled()){
                val.recycle();
            }
        }
        favicons.clear();
        iter  = logos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Bitmap> entry = iter.next();
            Bitmap val = entry.getValue();
            if(!val.isRecycled()){
                val.recycle();
            }
        }
        logos.clear();
    }
}
