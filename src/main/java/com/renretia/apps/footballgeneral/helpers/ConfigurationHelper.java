/*
 * Applies a font scale stored in the default shared preferences to a Context, and snaps the
 * current configuration's font scale to one of eight steps from 0.8 to 1.5. Both methods swallow
 * any exception and fall back, to the unchanged Context or to 1.0.
 */
package com.renretia.apps.footballgeneral.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

public class ConfigurationHelper {
	/**
	 * The value under this key must be saved as a float; getFloat throws ClassCastException
	 * otherwise, and the catch then returns the unchanged Context.
	 */
	public static String MY_TEXT_SIZE = "MY_TEXT_SIZE";

	public static Context adjustFontSize(Context context) {
        try {
        	SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences(context);
        	Configuration configuration = context.getResources().getConfiguration();
        	float systemFontScale = context.getResources().getConfiguration().fontScale;
        	// With no stored value the system scale is the default, so the font size stays as the
        	// system sets it.
        	configuration.fontScale = preferences.getFloat(MY_TEXT_SIZE, systemFontScale);

        	context = context.createConfigurationContext(configuration);
        } catch (Exception e) {
        	
        }
        return context;
    }
	
	public static float getAllowedFontScale(Context context) {
		float result = 1.0f;
		
		try {
			// Rounded to hundredths first, so a float such as 1.15f (1.1499999...) and any value
			// between the steps below falls into one of them.
			double fontScale = Math.round(context.getResources().getConfiguration().fontScale * 100) / 100.0;
			// Out-of-range values clamp: 0.5 gives 0.8f and 2.0 gives 1.5f. A value of 1.18 falls
			// in the 1.15 to 1.24 band and gives 1.2f.
			if (fontScale < 0.8 || fontScale >= 0.8 && fontScale <= 0.84)
				result = 0.8f;
			
			else if (fontScale >= 0.85 && fontScale <= 0.94)
				result = 0.9f;
			
			else if (fontScale >= 0.95 && fontScale <= 1.04)
				result = 1.0f;
			
			else if (fontScale >= 1.05 && fontScale <= 1.14)
				result = 1.1f;
			
			else if (fontScale >= 1.15 && fontScale <= 1.24)
				result = 1.2f;
			
			else if (fontScale >= 1.25 && fontScale <= 1.34)			
				result = 1.3f;
			
			else if (fontScale >= 1.35 && fontScale <= 1.44)
				result = 1.4f;
			
			else if (fontScale >= 1.45)
				result = 1.5f;
        } catch (Exception e) {
        	
        }
		
		return result;
	}
}
