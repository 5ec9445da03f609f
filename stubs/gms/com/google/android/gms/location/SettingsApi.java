// Stand-in for Google Play services (not available here): settings are fine when the providers
// that the requests' priorities need are on (high accuracy: the GPS and the network provider; any
// other: either); otherwise the resolution opens the system location settings.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager lm = FusedLocationProviderApi.gerenciador(client);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER), rede = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean atendido = gps || rede;
        for (LocationRequest pedido : request.pedidos) {
            if (pedido.prioridade == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                atendido = gps && rede;
            }
        }
        Status status;
        if (atendido) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS, null);
        } else {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
    }
}
