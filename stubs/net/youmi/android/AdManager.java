/*
 * Stand-in for the Youmi ad SDK's AdManager, which no package registry serves. It keeps the
 * calls the app makes and shows no ad.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
