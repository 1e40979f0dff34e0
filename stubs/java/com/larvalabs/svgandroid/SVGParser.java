// Stand-in for svg-android (com.larvalabs.svgandroid, not served here): loads an SVG asset with one colour
// swapped for another; the parsing is done by AndroidSVG (com.caverock:androidsvg).
package com.larvalabs.svgandroid;

import android.content.res.AssetManager;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

public class SVGParser {

    private SVGParser() {
    }

    /**
     * Reads the asset, writes replaceColor wherever the document uses searchColor (as #rrggbb; alpha is not
     * compared or written), and parses it.
     */
    public static SVG getSVGFromAsset(AssetManager assetMngr, String svgPath, int searchColor, int replaceColor)
            throws SVGParseException, IOException {
        String text;
        try (InputStream in = assetMngr.open(svgPath)) {
            text = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        text = Pattern.compile(Pattern.quote(hex(searchColor)), Pattern.CASE_INSENSITIVE)
                .matcher(text).replaceAll(hex(replaceColor));
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(text));
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new SVGParseException(e);
        }
    }

    private static String hex(int color) {
        return String.format(Locale.ROOT, "#%06x", color & 0xFFFFFF);
    }
}
