// Stand-in for the OpenUDID library (org.OpenUDID.OpenUDID_manager): one id per install, kept in the app's preferences.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String openUDID;

	/** Reads the stored id, or makes and stores a new random one. */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Per-app id; the library shares one across apps.
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = Long.toHexString(new SecureRandom().nextLong());
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
