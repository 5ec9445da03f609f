/*
 * An immutable latitude and longitude pair in degrees, with no setters after construction.
 */
package br.com.obvovik.passenger.drivermachine.obj.rota.json;

import java.io.Serializable;

public class LatLongObj implements Serializable {
    private double lat;
    private double lng;

    public LatLongObj(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {return lat;}
    public double getLng() {return lng;}
}
