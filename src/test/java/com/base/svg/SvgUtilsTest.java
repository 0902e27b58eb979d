/*
 * Checks SVGParser.replaceColor's colour swap on raw SVG text and SvgUtils.getSvgDrawable's
 * fallback for a resource that is not an SVG, run under Robolectric so resources and graphics
 * classes load.
 */
package com.base.svg;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;

import com.belnenex.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SvgUtilsTest {

    @Test
    public void onlyTheSearchedColourIsReplacedAndATranslucentReplacementBecomesOpacity() {
        // Color.rgb(57, 62, 67) is #393e43 in hex; it appears here as a lower-case fill attribute
        // and as an upper-case style entry, so both being replaced shows the match ignores case,
        // while the red circle must stay.
        String svg = "<svg><path fill=\"#393e43\"/><rect style=\"fill:#393E43\"/><circle fill=\"#ff0000\"/></svg>";

        assertEquals("<svg><path fill=\"#ffffff\"/><rect style=\"fill:#ffffff\"/><circle fill=\"#ff0000\"/></svg>",
                SVGParser.replaceColor(svg, Color.rgb(57, 62, 67), Color.WHITE));
        // The alpha byte 0xE6 is 230, and 230 / 255 gives 0.902: the colour is written opaque and
        // the alpha becomes a fill-opacity attribute, or a fill-opacity entry inside style.
        assertEquals("<svg><path fill=\"#ffffff\" fill-opacity=\"0.902\"/>"
                        + "<rect style=\"fill:#ffffff;fill-opacity:0.902\"/><circle fill=\"#ff0000\"/></svg>",
                SVGParser.replaceColor(svg, Color.rgb(57, 62, 67), 0xE6FFFFFF));
    }

    @Test
    public void aResourceThatIsNotAnSvgGivesTheThirtyPixelPlaceholder() {
        Context context = RuntimeEnvironment.getApplication();

        // Without a size, an SVG keeps its own (24 x 24); the placeholder is 30 x 30.
        PictureDrawable icon = SvgUtils.getSvgDrawable(context, R.raw.icon_back, 0, 0, 0, 0);
        PictureDrawable placeholder = SvgUtils.getSvgDrawable(context, R.layout.toast_tip, 0, 0, 0, 0);

        assertEquals(24, icon.getIntrinsicWidth());
        assertEquals(30, placeholder.getIntrinsicWidth());
        assertEquals(30, placeholder.getIntrinsicHeight());
    }
}
