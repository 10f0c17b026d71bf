/*
 * Maps a typeface's style to a Roboto Condensed font file loaded through FontCache, falling back
 * to the regular file.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoCreator {
	// *****************************************************************************
    // Public Functions
    // *****************************************************************************
    public Typeface createFont(Context context, Typeface currentTypeFace) {
        try {
            Typeface customFont = null;
            if(currentTypeFace != null) {
	            if(currentTypeFace.getStyle() == Typeface.BOLD) {
	                customFont = FontCache.get(context, "RobotoCondensed-Bold.ttf");
	            } else if(currentTypeFace.getStyle() == Typeface.BOLD_ITALIC) {
                    customFont = FontCache.get(context, "RobotoCondensed-BoldItalic.ttf");
	            }
	            // This is a separate if rather than an else-if, but the style is a single int, so
	            // at most one of the three branches can match.
	            if(currentTypeFace.getStyle() == Typeface.ITALIC) {
	                customFont = FontCache.get(context, "RobotoCondensed-Italic.ttf");
	            }
            }
            
            if(customFont == null) {
            	customFont = FontCache.get(context, "RobotoCondensed-Regular.ttf");
            }
            
            return customFont;
        } catch (Exception e) {
            return null;
        }
    }
}
