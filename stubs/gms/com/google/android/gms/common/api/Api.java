// Stand-in for Google Play services (not available here): a plain token naming an API of the client.
package com.google.android.gms.common.api;

public class Api {
}
