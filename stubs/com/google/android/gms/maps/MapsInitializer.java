/*
 * Stand-in for Google Maps' initializer; the stand-in map needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {
	/**
	 * Never throws, unlike the real initializer.
	 */
	public static void initialize(Context context)
			throws GooglePlayServicesNotAvailableException {
	}
}
