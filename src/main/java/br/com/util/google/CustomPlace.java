package br.com.util.google;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * A place read from the place details web service. getJson() is the "result" object, which has
 * the same shape as one geocode result (address_components, formatted_address, geometry).
 */
public class CustomPlace {

    private String id;
    private String name;
    private String address;
    private LatLng latLng;
    private JSONObject json;

    public CustomPlace(JSONObject result) {
        json = result;
        id = result.optString("place_id");
        name = result.optString("name");
        address = result.optString("formatted_address");
        JSONObject loc = result.optJSONObject("geometry").optJSONObject("location");
        latLng = new LatLng(loc.optDouble("lat"), loc.optDouble("lng"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public JSONObject getJson() {
        return json;
    }

}
