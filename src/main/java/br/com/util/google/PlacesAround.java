/*
 * Queries the nearby-search endpoint of the Google Places web service for a point and a radius, on
 * a new thread for each call, and turns each result into a ListaEnderecosObj.EnderecoJson.
 * getInstance hands out one shared object that keeps the application context, so the base URL and
 * key string resources can be read on the worker thread without holding on to an activity. The
 * result reaches the caller only through the ICallback, whose first argument is always null. The
 * second argument is the list, or null when there is no point or any step of the request or
 * parsing throws.
 */
package br.com.util.google;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Nearby search over the Google web service under url_google_maps.
 */
public class PlacesAround {

    /**
     * Created lazily by the first getInstance call and never replaced afterwards.
     */
    private static PlacesAround instance;

    private Context ctx;

    private PlacesAround(Context ctx) {
        // The application context outlives any screen, so the shared instance keeps no activity
        // alive.
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the context passed on later calls is ignored.
     */
    public static PlacesAround getInstance(Context ctx) {
        if (instance == null) {
            instance = new PlacesAround(ctx);
        }
        return instance;
    }

    /**
     * Calls back on a worker thread with an ArrayList of EnderecoJson (apelido = place name,
     * endereco = vicinity, id = place_id), or null when there is no point or the search failed.
     */
    public void getNearbyPlaces(final LatLng local, final int raio, final ICallback callback) {
        // A null point is answered at once on the calling thread, while every other outcome is
        // answered from the worker thread.
        if (local == null) {
            callback.callback(null, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as null, so a failure before the list exists is still reported as null.
                ArrayList<ListaEnderecosObj.EnderecoJson> lista = null;
                try {
                    // Locale.ENGLISH keeps a dot as the decimal separator. A pt-BR format would
                    // print "-22,972100", and that comma would split the location pair. %f always
                    // prints six decimals, so -22.9721 is sent as -22.972100.
                    JSONObject json = LocationGooglePlayRetriever.ParserJson.getJSONfromURL(ctx.getString(R.string.url_google_maps)
                            + String.format(Locale.ENGLISH, "place/nearbysearch/json?location=%1$f,%2$f&radius=%3$d&key=%4$s&language=pt-BR",
                            local.latitude, local.longitude, raio, ctx.getString(R.string.map_key_gaudium_get)));
                    // If json is null or has no "results" array, this line throws and the catch
                    // reports null, not an empty list.
                    JSONArray results = json.getJSONArray("results");
                    lista = new ArrayList<ListaEnderecosObj.EnderecoJson>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject r = results.getJSONObject(i);
                        // Coordinates are read with get*, which throws when they are missing, so
                        // one result without a location discards the whole list. The text fields
                        // use opt*, which gives "" when absent.
                        JSONObject loc = r.getJSONObject("geometry").getJSONObject("location");
                        ListaEnderecosObj.EnderecoJson e = new ListaEnderecosObj.EnderecoJson();
                        e.setId(r.optString("place_id"));
                        e.setApelido(r.optString("name"));
                        e.setEndereco(r.optString("vicinity"));
                        e.setLat(loc.getDouble("lat"));
                        e.setLng(loc.getDouble("lng"));
                        lista.add(e);
                    }
                } catch (Exception e) {
                    // A list that was only partly built is dropped too, so callers see either
                    // every result or null.
                    lista = null;
                }
                // Runs on the worker thread, so callers that touch views must switch to the main
                // thread themselves.
                callback.callback(null, lista);
            }
        }).start();
    }

}
