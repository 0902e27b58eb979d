/*
 * Coordinates video playback between a VideoResourceManager, which holds candidate stream URLs,
 * and a VideoPlayerHelper, which plays them, and reports to a VideoOperatingDelegate. Found URLs
 * are pushed to the manager, or queued while the host is paused. The manager's listener starts
 * playback when nothing is playing, and may switch to a better source otherwise. Player state
 * callbacks update the host and mark sources as working or failed; on error they move to the next
 * source, wrapping to the first. currUrl, isPlayerWorking, activityPause and isDestroy are shared
 * by all of these, and onDestroy must be the last call.
 */
package com.belnenex.video;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.base.utils.ToastUtils;
import com.base.utils.UMengUtils;
import com.belnenex.browser.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 视频播放器控制
 */

public class VideoPlayPresenter {
    private final String TAG = "SD播放器Presenter";
    /**
     * Set only by onDestroy. The listeners check it first, because activity is null after that.
     */
    boolean isDestroy = false;
    /**
     * True from the start of preparing until completion or error. It decides whether a newly found
     * source plays at once, or only replaces the playing one when it is better.
     */
    boolean isPlayerWorking = false;
    /**
     * While true, found URLs wait in waitQueue, and a player that starts playing is paused
     * straight away.
     */
    boolean activityPause = false;
    boolean autoOptimal = true;
    String currUrl;
    VideoOperatingDelegate activity;
    VideoPlayerHelper playerHelper;
    VideoResourceManager resourceManager;
    /**
     * Each entry is {pageUrl, url, originCount as text}; onResume replays them in order.
     */
    List<String[]> waitQueue = new ArrayList<>();

    public VideoPlayPresenter(VideoOperatingDelegate activity, VideoPlayerHelper playerHelper, ArrayList<String> optimals) {
        this.activity = activity;
        this.playerHelper = playerHelper;
        this.resourceManager = new VideoResourceManager(optimals);

        // Wires the helper and the manager back to this presenter. The listener fields are already
        // set here, because field initializers run before the constructor body.
        playerHelper.setPresenter(this);
        playerHelper.setOnPlayerStateListener(onPlayerStateListener);
        resourceManager.setVideoResourceListener(videoResourceListener);
    }

    public String getCurrUrl(){
        return currUrl;
    }

    public void findVideo(String pageUrl, String url, int originCount){
        if(isDestroy){
            DebugLog.i(TAG, "Oh, No. 异常出现了，不过未触发。 findVideo");
            return;
        }
        // While the host is paused, the push is deferred to onResume.
        if(activityPause){
            waitQueue.add(new String[]{pageUrl, url, originCount + ""});
            return;
        }
        resourceManager.push(pageUrl, url, originCount);
    }

    /**
     * Returns 1 when a next URL was found and started. Returns 0 when the manager has no next URL,
     * and currUrl then stays unchanged.
     */
    public int playNextVideo(){
        String currUrl = resourceManager.getNextUrl(this.currUrl);
        if(!TextUtils.isEmpty(currUrl)){
            DebugLog.i(TAG, "playNextVideo(), 播放下一条");
            this.currUrl = currUrl;
            // The old player is released before the new URL starts.
            playerHelper.release();
            playerHelper.playVideo(currUrl);
            return 1;
        } else{
            DebugLog.i(TAG, "playNextVideo(), 没有下一条");
        }
        return 0;
    }

    public void playNextVideo(boolean playFirst){
        String currUrl = resourceManager.getNextUrl(this.currUrl);
        // With playFirst set, running out of next URLs falls back to the manager's URL at index 0.
        if(TextUtils.isEmpty(currUrl) && playFirst){
            currUrl = resourceManager.getUrl(0);
        }
        if(!TextUtils.isEmpty(currUrl)){
            DebugLog.i(TAG, "playNextVideo(), 播放下一条");
            this.currUrl = currUrl;
            playerHelper.release();
            playerHelper.playVideo(currUrl);
        } else{
            DebugLog.i(TAG, "playNextVideo(), 没有下一条");
        }
    }

    public void playPreVideo(){
        String currUrl = resourceManager.getPreUrl(this.currUrl);
        if(!TextUtils.isEmpty(currUrl)){
            DebugLog.i(TAG, "playPreVideo(), 播放上一条");
            this.currUrl = currUrl;
            playerHelper.release();
            playerHelper.playVideo(currUrl);
        } else{
            DebugLog.i(TAG, "playPreVideo(), 没有上一条");
        }
    }

    public void playVideo(String url){
        // Ignores empty URLs and the URL already playing. URLs the manager does not index are
        // ignored too.
        if(TextUtils.isEmpty(url) || url.equals(currUrl)){
            return;
        }
        int index = resourceManager.videoIndex(url);
        if(index >= 0){
            this.currUrl = url;
            playerHelper.release();
            playerHelper.playVideo(url);
        }
    }

    public void projection(){
        if(playerHelper != null) {
            playerHelper.projection();
        }
    }

    public int getUrlCount(){
        if(resourceManager != null){
            return resourceManager.getDataCount();
        }
        return 0;
    }

    public boolean canGoBack(){
        int index = resourceManager.videoIndex(currUrl);
        return (index > 0);
    }

    public boolean canGoForward(){
        int index = resourceManager.videoIndex(currUrl);
        // For example, with three sources, index 0 cannot go back, and index 2 cannot go forward
        // because 2 is not below 3 - 1.
        return (index < (resourceManager.getDataCount()-1));
    }

    public boolean multipleData(){
        return resourceManager.getDataCount() > 1;
    }

    public void onPause() {
        activityPause = true;
        // The player is paused only if it is active, but the flag changes either way; onResume
        // does the same with resume.
        if(isPlayerWorking){
            playerHelper.pause();
        }
    }

    public void onResume() {
        activityPause = false;
        if(isPlayerWorking){
            playerHelper.resume();
        }
        if(waitQueue.size() > 0){
            // Replays finds queued during the pause in arrival order, then empties the queue.
            for(int i=0;i<waitQueue.size();i++){
                String[] curr = waitQueue.get(i);
                resourceManager.push(curr[0], curr[1], Integer.valueOf(curr[2]));
            }
            waitQueue.clear();
        }
    }

    /** 模拟开始图标 */
    public void imitateStartIcon() {
        if(isPlayerWorking) {
            playerHelper.imitateStartIcon();
        }
    }

    public void onDestroy(){
        isDestroy = true;
        playerHelper.destroy();
        activity = null;
    }

    public void recordErrResource(String curVideoName){
        // Uses activity, so it needs the host not yet destroyed. It sends the whole error map to
        // the app statistics once, then one UMeng event per entry.
        HashMap<String, String[]> umengErrMap = resourceManager.getErrMap();
        MyApplication.getInstances(activity.getCurContext()).getAppStatistics()
                .recordPlayVideoError(activity.getCurContext(), curVideoName, umengErrMap);
        Iterator<Map.Entry<String, String[]>> iter = umengErrMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = iter.next();
            String[] val = (String[]) entry.getValue();
            UMengUtils.videoPlayError(activity.getCurContext(), val, curVideoName);
        }
    }

    /** 监听Back键是否需要响应 */
    public boolean onBack(){
        // True means the player consumed the back press.
        if(playerHelper.onback()){
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        playerHelper.configurationChanged(newConfig);
    }

    // region 播放器状态监听器
    VideoPlayerHelper.OnPlayerStateListener onPlayerStateListener = new VideoPlayerHelper.OnPlayerStateListener() {
        @Override
        public void onStartPrepared() {
            if(isDestroy){
                DebugLog.i(TAG, "Oh, No. 异常出现了，不过未触发。 onStartPrepared");
                return;
            }
            DebugLog.i(TAG, "onStartPrepared(), set isPlayerWorking");
            // Rotation is locked while a source prepares and unlocked once it plays. The title and
            // onResourceChange show the same "切换线路" text with the index text of currUrl.
            isPlayerWorking = true;
            activity.screenEnable(false);
            activity.setTopTitle("切换线路:  " + resourceManager.getIndexText(currUrl));
            activity.setOptimal(resourceManager.checkOptimal(currUrl));
            activity.onResourceChange(currUrl, "切换线路:  " + resourceManager.getIndexText(currUrl)
                    , resourceManager.checkOptimal(currUrl));
        }

        @Override
        public void onPlayerPrepared() {
            DebugLog.i(TAG, "onPlayerPrepared()");
        }

        @Override
        public void onPlayerPlaying(String playedName) {
            if(isDestroy){
                DebugLog.i(TAG, "Oh, No. 异常出现了，不过未触发。 onPlayerPlaying");
                return;
            }
            DebugLog.i(TAG, "onPlayerPlaying()");
            isPlayerWorking = true;
            activity.screenEnable(true);
            activity.onVideoPrepared(playedName);
            // Marks the name reported by the player as a source that played.
            resourceManager.setPlaySuccess(playedName);
            // Playback can start after the host has paused, so it is paused again at once.
            if(activityPause){
                playerHelper.pause();
            }
        }

        @Override
        public void onPlayerPause() {
            DebugLog.i(TAG, "onPlayerPause()");
        }

        @Override
        public void onPlayComplete() {
            if(isDestroy){
                DebugLog.i(TAG, "Oh, No. 异常出现了，不过未触发。 onPlayComplete");
                return;
            }
            DebugLog.i(TAG, "onPlayComplete()");
            isPlayerWorking = false;
        }

        @Override
        public void onPlayerErr(String url, Object...args) {
            if(isDestroy){
                DebugLog.i(TAG, "Oh, No. 异常出现了，不过未触发。 onPlayerErr");
                return;
            }
            DebugLog.i(TAG, "onPlayerErr(), url " + url);
            // The failed URL is marked in the manager before moving on. Passing true makes the
            // retry fall back to the first URL when there is no next one.
            resourceManager.setPlayErr(url);
            if(args != null){
                for(int i=0;i< args.length;i++){
                    if(args[i] != null)
                        DebugLog.i(TAG, "onPlayerErr(), obj: " + args[i].getClass().getName());
                }
            }
            isPlayerWorking = false;
            activity.onError(url, args);
            DebugLog.i(TAG, "onPlayerErr(), 尝试播放下一条");
            ToastUtils.customDark(activity.getCurContext(), "加载失败，自动切换线路");
            playNextVideo(true);
        }
    };
    // endregion

    // region VideoResourceListener
    VideoResourceManager.VideoResourceListener videoResourceListener = new VideoResourceManager.VideoResourceListener() {
        @Override
        public void onVideoSizeChange(String newResource, int size) {
            if(isDestroy){
                DebugLog.i(TAG, "Oh, No. 异常出现了，不过未触发。 onVideoSizeChange");
                return;
            }
            DebugLog.i(TAG, "onVideoSizeChange(), " + size);
            activity.setTopTitle("切换线路:  " + resourceManager.getIndexText(currUrl));
            activity.setVideoSize(size);
            // When nothing is playing, the new resource becomes currUrl and plays at once.
            if(!isPlayerWorking) {
                currUrl = newResource;
                DebugLog.i(TAG, "onVideoSizeChange(), play when not working");
                playerHelper.playVideo(newResource);
            } else{
                DebugLog.i(TAG, "onVideoSizeChange(), isPlayWorking");
                // While playing, a switch happens only when the manager ranks the new resource
                // better than currUrl and the player is neither fullscreen nor projecting.
                // Otherwise currUrl is kept.
                if(resourceManager.checkOptimal(newResource, currUrl)) {
                    if (!playerHelper.isFullScreen() && !playerHelper.isProjecting()) {
                        currUrl = newResource;
                        DebugLog.i(TAG, "onVideoSizeChange(), change url for Optimal");
                        playerHelper.playOptimal(newResource);
                    }
                }
            }
        }
    };
    // endregion
}
