// Stand-in for Google Play services (not available here): reads and follows the GPS and network
// providers of Android's LocationManager of the client's context.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVEDORES = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Map<LocationListener, android.location.LocationListener> registros = new HashMap<LocationListener, android.location.LocationListener>();

    static LocationManager gerenciador(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean provedorLigado(GoogleApiClient client) {
        LocationManager lm = gerenciador(client);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The newer of the last GPS and network fixes; null when neither has one. */
    public Location getLastLocation(GoogleApiClient client) {
        Location melhor = null;
        for (String provedor : PROVEDORES) {
            Location l = gerenciador(client).getLastKnownLocation(provedor);
            if (l != null && (melhor == null || l.getTime() > melhor.getTime())) {
                melhor = l;
            }
        }
        return melhor;
    }

    /** Every fix of either provider reaches the listener on the main thread. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener ouvinte = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        registros.put(listener, ouvinte);
        for (String provedor : PROVEDORES) {
            gerenciador(client).requestLocationUpdates(provedor, 0, 0, ouvinte, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener ouvinte = registros.remove(listener);
        if (ouvinte != null) {
            gerenciador(client).removeUpdates(ouvinte);
        }
    }

    /** Available while the GPS or the network provider is on. */
    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(provedorLigado(client));
    }
}
