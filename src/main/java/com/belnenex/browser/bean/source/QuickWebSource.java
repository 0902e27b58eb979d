/*
 * Builds the quick-entry list from a favorite source and a system source: favorites first, then
 * the system's other entries that are not already favorites. reqData does the same as reqPreData,
 * calling only the sources' reqPreData and refiltering, and always reports success. Favorite edits
 * are forwarded to the favorite source, and getData builds a new list from current state on each
 * call.
 */
package com.belnenex.browser.bean.source;

import com.base.data.AsyncDataSource;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.WebPageInfo;

import java.util.ArrayList;
import java.util.List;

public class QuickWebSource implements AsyncDataSource<List<WebPageInfo>> {
    FavoriteWebSource favoriteSource;
    SysWebSource sysSource;

    /**
     * Holds the same list object the system source returns, so the removals below also change that
     * source's own list.
     */
    List<WebPageInfo> systemOtherList;

    public QuickWebSource(SysWebSource sysSource, FavoriteWebSource favoriteEnfryWebSource) {
        this.sysSource = sysSource;
        this.favoriteSource = favoriteEnfryWebSource;
    }

    void setSysOtherList(List<WebPageInfo> list) {
        systemOtherList = list;
        //将在收藏夹中存在的系统网址从其他系统网址中移除
        if (systemOtherList != null && systemOtherList.size() > 0) {
            // i and size both step back after a removal so the element shifted into slot i is
            // still checked; removing index 1 of 4 rechecks index 1 with size 3.
            for (int i = 0, size = systemOtherList.size(); i < size; i++) {
                WebPageInfo web = systemOtherList.get(i);
                if (favoriteSource.isFavorited(web.getUrl())) {
                    systemOtherList.remove(i);
                    i--;
                    size--;
                }
            }
        }
    }

    @Override
    public void reqPreData() {
        favoriteSource.reqPreData();
        sysSource.reqPreData();
        // The raw List cast relabels the entity list as WebPageInfo; its elements are assumed to
        // be WebPageInfo.
        setSysOtherList((List) sysSource.getOtherList());
    }

    @Override
    public boolean reqData() {
        //先请求收藏夹数据
        favoriteSource.reqPreData();
        // Favorites must load before setSysOtherList runs, because the filter asks isFavorited.
        sysSource.reqPreData();
        setSysOtherList((List) sysSource.getOtherList());
        return true;
    }

    @Override
    public void cancelReq() {

    }

    @Override
    public int getErrCode() {
        return 0;
    }

    @Override
    public String getErrMsg() {
        return null;
    }

    @Override
    public List<WebPageInfo> getData() {
        List<WebPageInfo> result = new ArrayList<>();
        List<MultiItemEntity> favorite = favoriteSource.getData();
        if (favorite != null && favorite.size() > 0) {
            result.addAll((List) favorite);
        }
        //已收藏的系统网址已从其他系统网址中移除
        if (systemOtherList != null && systemOtherList.size() > 0) {
            result.addAll(systemOtherList);
        }
        return result;
    }

    public List<String> getSelectedUrls() {
        return favoriteSource.getSelectedUrls();
    }

    @Override
    public List<WebPageInfo> getPreData() {
        return getData();
    }

    public boolean isFavorite(String url) {
        return favoriteSource.isFavorited(url);
    }

    public int addFavoriteWeb(WebPageInfo web) {
        return favoriteSource.addFavoriteWeb(web);
    }

    public void removeFavoriteWeb(String url) {
        favoriteSource.removeFavoriteWeb(url);
    }

}
