package br.com.obvovik.passenger.drivermachine.servico.rota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Asks the directions web service under url_google_maps for a route: its overview polyline, or the
 * distance and time of its first leg.
 */
public class DesenharRota {

    private static DesenharRota instance;

    private DesenharRota() {
    }

    public static DesenharRota getInstance() {
        if (instance == null) {
            instance = new DesenharRota();
        }
        return instance;
    }

    /**
     * pontos = {taxi, pickup}. Calls back on the main thread with Serializable[]{LatLng[] route}, or
     * null on failure; the caller draws the route on the map.
     */
    public void rotearPassageiroTaxista(final LatLng[] pontos, GoogleMap mapa, final Context ctx, final ICallback callback) {
        pedirRota(pontos, ctx, false, callback);
    }

    /**
     * pontos = {origin, destination}. Calls back on the main thread with Serializable[]{Long metres,
     * Long seconds} of the route's first leg, or null on failure.
     */
    public void estimar(final LatLng[] pontos, final Context ctx, final ICallback callback) {
        pedirRota(pontos, ctx, true, callback);
    }

    private void pedirRota(final LatLng[] pontos, final Context ctx, final boolean estimativa, final ICallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Serializable[] resposta = null;
                try {
                    JSONObject json = LocationGooglePlayRetriever.ParserJson.getJSONfromURL(ctx.getString(R.string.url_google_maps)
                            + String.format(Locale.ENGLISH, "directions/json?origin=%1$f,%2$f&destination=%3$f,%4$f&key=%5$s",
                            pontos[0].latitude, pontos[0].longitude, pontos[1].latitude, pontos[1].longitude,
                            ctx.getString(R.string.map_key_gaudium_get)));
                    JSONObject rota = json.getJSONArray("routes").getJSONObject(0);
                    if (estimativa) {
                        JSONObject trecho = rota.getJSONArray("legs").getJSONObject(0);
                        resposta = new Serializable[]{trecho.getJSONObject("distance").getLong("value"), trecho.getJSONObject("duration").getLong("value")};
                    } else {
                        resposta = new Serializable[]{decodificar(rota.getJSONObject("overview_polyline").getString("points"))};
                    }
                } catch (Exception e) {
                }
                final Serializable[] r = resposta;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(null, r);
                    }
                });
            }
        }).start();
    }

    /**
     * Google's encoded polyline: per point, lat and lng deltas in 1e-5 degrees, zig-zag signed, in
     * 5-bit chunks offset by 63.
     */
    private static LatLng[] decodificar(String s) {
        ArrayList<LatLng> lista = new ArrayList<LatLng>();
        int i = 0, lat = 0, lng = 0;
        while (i < s.length()) {
            int[] v = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = s.charAt(i++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                v[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += v[0];
            lng += v[1];
            lista.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return lista.toArray(new LatLng[0]);
    }

}
