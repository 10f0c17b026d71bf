package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from the assets once and keeps it; a missing asset gives null.
 */
public class FontCache {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * A font whose asset fails to load is logged and not stored, so every later call tries the
     * asset again and returns null.
     */
    public static synchronized Typeface get(Context context, String assetName) {
        Typeface typeface = fonts.get(assetName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                fonts.put(assetName, typeface);
            } catch (Exception e) {
                Globals.log(e);
            }
        }
        return typeface;
    }
}
