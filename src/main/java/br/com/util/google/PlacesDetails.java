/*
 * Fetches a single place by its place_id from the Places details endpoint and wraps the reply's
 * "result" object in a CustomPlace. Like the nearby search, it uses one lazily created shared
 * instance that holds the application context. The HTTP request runs on the thread that calls
 * getPlaceDetails.
 */
package br.com.util.google;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;

import org.json.JSONObject;

/**
 * Place details over the Google web service under url_google_maps.
 */
public class PlacesDetails {

    private static PlacesDetails instance;

    private Context ctx;

    private PlacesDetails(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static PlacesDetails getInstance(Context ctx) {
        if (instance == null) {
            instance = new PlacesDetails(ctx);
        }
        return instance;
    }

    /**
     * Blocking call (run it off the main thread); null when the place is not found.
     */
    public CustomPlace getPlaceDetails(String placeId) {
        try {
            JSONObject json = LocationGooglePlayRetriever.ParserJson.getJSONfromURL(ctx.getString(R.string.url_google_maps)
                    + "place/details/json?placeid=" + placeId + "&key=" + ctx.getString(R.string.map_key_gaudium_get) + "&language=pt-BR");
            // Only the status "OK" builds a place. A null reply or any other status falls through
            // to null.
            if (json != null && "OK".equals(json.optString("status"))) {
                return new CustomPlace(json.getJSONObject("result"));
            }
        } catch (Exception e) {
        }
        // Reached on a status other than OK and on any exception, so the caller cannot tell a
        // network failure from an unknown id.
        return null;
    }

}
