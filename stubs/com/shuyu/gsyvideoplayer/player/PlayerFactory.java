// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): chooses the player kernel class the manager creates.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }

    public static IPlayerManager getPlayManager() {
        if (playManager == null) {
            // This stub defaults to SystemPlayerManager; the library defaults to its IJK kernel.
            playManager = SystemPlayerManager.class;
        }
        try {
            return playManager.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create player " + playManager, e);
        }
    }
}
