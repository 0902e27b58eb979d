/*
 * Combines the system source's system entries with the favorite source's entries into one list,
 * system entries first. reqData refreshes only the system source, and errors come only from it;
 * favorites are reloaded through reqPreData or updateFavorite. getData and getPreData differ only
 * in which favorite accessor they call, and each call builds a new list.
 */
package com.belnenex.browser.bean.source;

import com.base.data.AsyncDataSource;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.WebPageInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommentWebSource implements AsyncDataSource<List<MultiItemEntity>> {
    FavoriteWebSource favoriteSource;
    SysWebSource sysSource;

    public RecommentWebSource(SysWebSource sysListSource, FavoriteWebSource favoriteEnfryWebSource) {
        this.sysSource = sysListSource;
        this.favoriteSource = favoriteEnfryWebSource;
    }

    public int addFavoriteWeb(WebPageInfo web) {
        return favoriteSource.addFavoriteWeb(web);
    }

    public void removeFavoriteWeb(String url) {
        favoriteSource.removeFavoriteWeb(url);
    }

    /**
     * Re-reads favorites from storage, rebuilding both the entries and their URL list.
     */
    public void updateFavorite() {
        favoriteSource.reqPreData();
    }

    @Override
    public void reqPreData() {
        sysSource.reqPreData();
        favoriteSource.reqPreData();
    }

    @Override
    public boolean reqData() {
        return sysSource.reqData();
    }

    @Override
    public void cancelReq() {
        sysSource.cancelReq();
        favoriteSource.cancelReq();
    }

    @Override
    public List<MultiItemEntity> getData() {
        List<MultiItemEntity> result = new ArrayList<>();
        // The split system list fills only after the system source has loaded or preloaded.
        List<MultiItemEntity> sys = sysSource.getSystemList();
        List<MultiItemEntity> favorite = favoriteSource.getData();

        if (sys != null && sys.size() > 0) {
            result.addAll(sys);

        }
        if (favorite != null && favorite.size() > 0) {
            result.addAll(favorite);
        }
        return result;
    }

    @Override
    public List<MultiItemEntity> getPreData() {
        List<MultiItemEntity> result = new ArrayList<>();
        List<MultiItemEntity> sys = sysSource.getSystemList();
        List<MultiItemEntity> favorite = favoriteSource.getPreData();

        if (sys != null && sys.size() > 0) {
            result.addAll(sys);

        }
        if (favorite != null && favorite.size() > 0) {
            result.addAll(favorite);
        }
        return result;
    }

    @Override
    public int getErrCode() {
        // Only the system source can fail; the favorite source always reports 0.
        return sysSource.getErrCode();
    }

    @Override
    public String getErrMsg() {
        return sysSource.getErrMsg();
    }
}
