// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api.config;

public class TTObConstant {

    /** The scene a rewarded or full-screen video is shown in. */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
