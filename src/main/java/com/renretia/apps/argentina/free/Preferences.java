/*
 * Reads a boolean from the default SharedPreferences for the context, returning defaultValue when
 * the key is absent.
 */
package com.renretia.apps.argentina.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {		
	public boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}	  	
}
