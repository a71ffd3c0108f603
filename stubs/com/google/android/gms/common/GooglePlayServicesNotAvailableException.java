/*
 * Stand-in for Google Play services' exception for missing services; the stand-in never throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
