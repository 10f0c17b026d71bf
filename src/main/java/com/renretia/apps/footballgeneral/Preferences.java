/*
 * Reads a boolean from the default SharedPreferences for the given context, returning defaultValue
 * when the key has no stored value.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
		
	public boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

}
