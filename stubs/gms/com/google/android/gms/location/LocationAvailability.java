// Stand-in for Google Play services (not available here).
package com.google.android.gms.location;

public class LocationAvailability {

    private final boolean disponivel;

    LocationAvailability(boolean disponivel) {
        this.disponivel = disponivel;
    }

    public boolean isLocationAvailable() {
        return disponivel;
    }
}
