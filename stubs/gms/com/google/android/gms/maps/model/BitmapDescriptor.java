// Stand-in for Google Play services (not available here): names the drawable of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }
}
