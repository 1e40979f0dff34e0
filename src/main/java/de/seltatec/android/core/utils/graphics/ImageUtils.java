/*
 * Holds display helpers: conversions between dp and pixels, conversion of a colour int into hex
 * strings, and adding menu items whose icons are drawn from SVG assets. The three menu methods
 * share one pattern. Each adds an item with no group, id or order, sets its title, then tries to
 * load the icon asset with the colour 0xFF222221 and the given colour passed to the parser.
 * addHeaderMenuItem delegates to addMenuItem using an app colour resource.
 */
package de.seltatec.android.core.utils.graphics;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import de.bbmvonline.bibmagazin.R;

import java.io.IOException;

import com.larvalabs.svgandroid.SVGParser;

public class ImageUtils {

    public static int dpToPx(Context context, int dp){
        // The cast truncates the fractional pixel count toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi/160 is the scale factor. At 480 dpi it is 3, so 90 px becomes 30 dp. The int
        // cast truncates.
        return (int) (px / (metrics.densityDpi / 160f));
    }

    public static String toHexRgb(int color){
        // The RGBA string ends with the two alpha digits, so cutting the last two characters
        // leaves "#RRGGBB". Example: 0x80FF0000 gives "#FF000080", then "#FF0000".
        String result = toHexRgba(color);
        result = result.substring(0,result.length()-2);
        return result;
    }

    public static String toHexRgba(int color){
        int a = Color.alpha(color);
        int b = Color.blue(color);
        int g = Color.green(color);
        int r = Color.red(color);

        String ahex = toHexByte(a);
        String bhex = toHexByte(b);
        String ghex = toHexByte(g);
        String rhex = toHexByte(r);

        // Alpha is placed last, not first as in Android's ARGB ints.
        return '#' + rhex + ghex + bhex + ahex;
    }

    private static String toHexByte(int value){
        // Uses last byte of 'value' only
        String result = Integer.toHexString(value);
        // Padding with "00" and keeping the last two characters gives two digits for small values.
        // Example: 10 gives "a", then "00a", then "0a".
        result = "00"+result;
        return result.substring(result.length()-2,result.length());
    }

    /**
     * The icon path doubles as the title, and the item is always shown in the action bar.
     */
    public static MenuItem addActionMenuItem(Menu menu, String icon, int color,
                                             Context context) {
        MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setTitle(icon);
        try {
            // On IOException the item is still returned, without an icon.
            menuItem.setIcon(SVGParser.getSVGFromAsset(context.getAssets(), icon,
                    0xFF222221,  color).createDrawable(
                    context,20));
        } catch (IOException e) {
            // just do nothing, then there is no icon
        }
        return menuItem;
    }

    /**
     * Same as addActionMenuItem, but the title is separate, the show-as-action mode is left
     * unchanged, and 40 is passed to createDrawable instead of 20.
     */
    public static MenuItem addMenuItem(Menu menu, String icon, String title, int color,
                                             Context context) {
        MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "");
        menuItem.setTitle(title);
        try {
            menuItem.setIcon(SVGParser.getSVGFromAsset(context.getAssets(), icon,
                    0xFF222221,  color).createDrawable(
                    context,40));
        } catch (IOException e) {
            // just do nothing, then there is no icon
        }
        return menuItem;
    }

    public static MenuItem addHeaderMenuItem(Menu menu, String icon, String title,
                                             Context context){
        return addMenuItem(menu,icon,title,
                context.getResources().getColor(R.color.LVBColorHeaderIcons),context);
    }

}
