package com.media.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    @Test
    public void rulesMatchByWildcardOrContainedText() {
        assertTrue(VideoUtils.matchUrl("*.apk.example/*.APK", "https://dl.apk.example/app/x.apk"));
        assertFalse(VideoUtils.matchUrl("*.apk.example/*.apk", "https://dl.apk.example/app/x.apk.html"));
        assertTrue(VideoUtils.matchUrl("ads.example", "https://ads.example/banner"));
        assertFalse(VideoUtils.matchUrl("", "https://ads.example/banner"));
    }

    @Test
    public void onlyPlayableMediaPathsAreVideos() {
        assertTrue(VideoUtils.checkVideoUrl("https://cdn.example/a/index.M3U8?t=1#x"));
        assertFalse(VideoUtils.checkVideoUrl("https://cdn.example/mp4/player.js?v=index.m3u8"));
        assertFalse(VideoUtils.checkVideoUrl("https://cdn.example/movie.rmvb"));
    }
}
