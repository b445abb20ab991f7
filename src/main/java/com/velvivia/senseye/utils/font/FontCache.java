/*
 * Loads Typeface objects from bundled font assets and keeps them in a static table keyed by font
 * name, so each font file is read from assets once per process. The enum overload passes the
 * enum's string value to the String overload, which maps the name to an asset path, loads it, and
 * stores the result. A load failure returns null and caches nothing, so the next call tries the
 * asset again.
 */
package com.velvivia.senseye.utils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class FontCache {

    private static final String TAG = "FontCache";

    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface get(WBFontType fontType, Context context) {
        return get(fontType.toString(), context);
    }

    public static Typeface get(String name,Context context) {
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            String font = getFontFileName(name);

            try {
                tf = Typeface.createFromAsset(context.getAssets(), font);
            }
            catch (Exception e) {
                Log.w("FontCache", "Cannot load font file");
                return null;
            }

            fontCache.put(name, tf);
        }
        return tf;
    }

    public static String getFontFileName(String name) {
        switch (name) {
            case "wb_font_regular":
            // Any unrecognised name falls through here with the regular name, so it loads the
            // regular font file.
            default:
                return "fonts/Roboto-Regular.ttf";
            case "wb_font_bold":
                return "fonts/Roboto-Bold.ttf";
            case "wb_font_light":
                return "fonts/Roboto-Light.ttf";
            case "wb_font_medium":
                return "fonts/Roboto-Medium.ttf";
            case "wb_font_thin":
                return "fonts/Roboto-Thin.ttf";
            case "wb_font_coachmark":
                return "fonts/WaitingfortheSunrise.ttf";
        }
    }
}
