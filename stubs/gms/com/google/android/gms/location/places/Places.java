// Stand-in for Google Play services (not available here): a plain token; places come from the web
// API (br.com.util.google).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {
    public static final Api GEO_DATA_API = new Api();
}
