package com.media;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

/**
 * Player set-up shared by the video screens.
 */
public class MediaUtils {

    /** Chooses the player kernel for the next videos: the system player. */
    public static void setPlayManager() {
        PlayerFactory.setPlayManager(SystemPlayerManager.class);
    }
}
