/*
 * Stand-in for Google Play services' availability check, which needs the Play services app:
 * here the services always count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** The result code for available services. */
	public static final int SUCCESS = 0;

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}
}
