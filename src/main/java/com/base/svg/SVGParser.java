package com.base.svg;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Picture;

import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SVG images from raw resources (parsing and rendering by AndroidSVG,
 * com.caverock.androidsvg), with one colour of the image replaced by another.
 */
public class SVGParser {

    /** A fill or stroke colour "#rgb" / "#rrggbb", as an attribute (fill="#..") or in a style (fill:#..). */
    private static final Pattern PAINT_COLOR = Pattern.compile(
            "\\b(fill|stroke)(\\s*=\\s*\"|\\s*:\\s*)#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})\\b(\"?)");

    /**
     * Renders the SVG of the raw resource into a Picture of width x height (the image scaled into
     * it; a size of 0 or less keeps the image's own size), after every fill/stroke colour equal to
     * searchColor (its RGB; searchColor's alpha is not compared) has been replaced by replaceColor
     * (an alpha below 255 becomes the paint's opacity). Equal colours replace nothing.
     *
     * @throws IOException when the resource cannot be read
     * @throws SVGParseException when it is not a valid SVG
     */
    public static SVG getSVGFromResource(Resources resources, int rawId, int searchColor, int replaceColor,
                                         int width, int height) throws IOException, SVGParseException {
        String text = readRaw(resources, rawId);
        text = replaceColor(text, searchColor, replaceColor);
        com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromString(text);
        Picture picture;
        if (width > 0 && height > 0) {
            // The document fills the picture; its viewBox scales the drawing.
            svg.setDocumentWidth("100%");
            svg.setDocumentHeight("100%");
            picture = svg.renderToPicture(width, height);
        } else {
            picture = svg.renderToPicture();
        }
        return new SVG(picture);
    }

    /**
     * The SVG text with each fill/stroke colour whose RGB equals searchColor's replaced by
     * replaceColor's RGB; when replaceColor is not opaque, its alpha is added as
     * fill-opacity / stroke-opacity. searchColor == replaceColor leaves the text as it is.
     */
    static String replaceColor(String svgText, int searchColor, int replaceColor) {
        if (svgText == null || searchColor == replaceColor) return svgText;
        int searchRgb = searchColor & 0x00FFFFFF;
        int alpha = Color.alpha(replaceColor);
        String newHex = String.format(Locale.US, "#%06x", replaceColor & 0x00FFFFFF);
        Matcher m = PAINT_COLOR.matcher(svgText);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            if (parseHex(m.group(3)) != searchRgb) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                continue;
            }
            String prop = m.group(1);
            String sep = m.group(2);
            String close = m.group(4);
            StringBuilder r = new StringBuilder(prop).append(sep).append(newHex);
            if (alpha < 255) {
                String opacity = String.format(Locale.US, "%.3f", alpha / 255f);
                if (sep.contains("=")) {
                    // Attribute form: the opacity becomes the next attribute.
                    r.append(close).append(' ').append(prop).append("-opacity=\"").append(opacity).append('"');
                } else {
                    // Style form: the opacity is the next declaration, inside the style's quotes.
                    r.append(';').append(prop).append("-opacity:").append(opacity).append(close);
                }
            } else {
                r.append(close);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** "#rgb" / "#rrggbb" digits as 0xRRGGBB. */
    private static int parseHex(String hex) {
        if (hex.length() == 3) {
            StringBuilder sb = new StringBuilder(6);
            for (int i = 0; i < 3; i++) {
                sb.append(hex.charAt(i)).append(hex.charAt(i));
            }
            hex = sb.toString();
        }
        return Integer.parseInt(hex, 16);
    }

    private static String readRaw(Resources resources, int rawId) throws IOException {
        InputStream in = resources.openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
