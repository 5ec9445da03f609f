/*
 * Holds one nearby-taxi lookup. The caller sets the query point through setLatitude and
 * setLongitude, and getResponse returns the taxis the reply listed, each with an id, a position
 * and a status string.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Taxis near a point (request latitude, longitude).
 */
public class TaxiProximoObj extends DefaultObj {
    /**
     * Boxed Double, so the point stays null until it is set.
     */
    private Double latitude;
    private Double longitude;
    private TaxisProximosJson[] response;

    public Double getLatitude() {return latitude;}
    public void setLatitude(Double latitude) {this.latitude = latitude;}
    public Double getLongitude() {return longitude;}
    public void setLongitude(Double longitude) {this.longitude = longitude;}
    public TaxisProximosJson[] getResponse() {return response;}

    public static class TaxisProximosJson implements Serializable {
        private String id;
        /**
         * Primitive, so a taxi whose position was never filled reads as 0.0.
         */
        private double lat;
        private double lng;
        private String status_taxi;

        public String getId() {return id;}
        public double getLat() {return lat;}
        public double getLng() {return lng;}
        public String getStatus_taxi() {return status_taxi;}
    }
}
