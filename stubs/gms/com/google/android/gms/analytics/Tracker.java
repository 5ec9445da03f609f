// Stand-in for Google Play services (not available here): analytics is off, the tracker records nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
