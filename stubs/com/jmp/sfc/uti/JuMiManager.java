/*
 * Stand-in for the JuMi ad SDK's JuMiManager, which no package registry serves. It keeps the
 * call the app makes, starts no service and shows no ad.
 */
package com.jmp.sfc.uti;

import android.content.Context;

public class JuMiManager {

	public void startService(Context context, int type) {
	}
}
