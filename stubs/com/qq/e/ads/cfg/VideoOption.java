// Stand-in for the GDT ad SDK (com.qq.e): plain stand-in that answers "no ad", only the members this project calls.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static class AutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;
    }

    public static class VideoPlayPolicy {
        public static final int UNKNOWN = 0;
        public static final int AUTO = 1;
        public static final int MANUAL = 2;
    }

    private int autoPlayPolicy = AutoPlayPolicy.WIFI;

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public static class Builder {
        private int autoPlayPolicy = AutoPlayPolicy.WIFI;

        public Builder setAutoPlayPolicy(int policy) {
            autoPlayPolicy = policy;
            return this;
        }

        /**
         * This stub and setDetailPageMuted ignore their flag, unlike GDT's VideoOption, which
         * keeps both mute settings for the player.
         */
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            VideoOption option = new VideoOption();
            option.autoPlayPolicy = autoPlayPolicy;
            return option;
        }
    }
}
