// Stand-in for Google Play services (not available here): the caller only declares it.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
