// Stand-in for Google Play services (not available here).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {

    private final Status status;
    private final LocationSettingsStates estados = new LocationSettingsStates();

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Always one empty object here; Play services' states report which location providers are
     * usable.
     */
    public LocationSettingsStates getLocationSettingsStates() {
        return estados;
    }
}
