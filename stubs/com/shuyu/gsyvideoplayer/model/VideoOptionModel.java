// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): one player option (category, name, value), e.g. (4, "seek-at-start", ms).
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final String name;
    private int valueInt;

    public VideoOptionModel(int category, String name, int valueInt) {
        this.name = name;
        this.valueInt = valueInt;
    }

    public String getName() {
        return name;
    }

    public int getValueInt() {
        return valueInt;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
    }
}
