// Stand-in for Google Play services (not available here): the request keeps the location requests
// whose priorities the stand-in's settings check reads.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

    final List<LocationRequest> pedidos = new ArrayList<LocationRequest>();

    public static class Builder {

        private final LocationSettingsRequest request = new LocationSettingsRequest();

        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public Builder addLocationRequest(LocationRequest request) {
            this.request.pedidos.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return request;
        }
    }
}
