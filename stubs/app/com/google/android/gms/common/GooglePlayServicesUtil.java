package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services (not served by Maven Central): the host always has them.
 */
public class GooglePlayServicesUtil {

	/**
	 * Always SUCCESS here; the real library reports missing or outdated services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
