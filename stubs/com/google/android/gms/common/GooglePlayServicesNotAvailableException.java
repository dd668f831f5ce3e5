// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown because the device has no Play services.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
