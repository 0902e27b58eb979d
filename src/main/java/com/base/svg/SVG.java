package com.base.svg;

import android.graphics.Picture;

/**
 * A rendered SVG image: the Picture made by {@link SVGParser}.
 */
public class SVG {

    private final Picture picture;

    public SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
