package br.com.obvovik.passenger.drivermachine.gps;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

/**
 * A position measurement. The two-value constructor takes the longitude first.
 */
public class GPSDataObj implements Serializable {
    private double latitude;
    private double longitude;
    private int acuracia;
    private Date quando;

    public GPSDataObj() {
    }

    public GPSDataObj(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public GPSDataObj(LatLng latLng) {
        this(latLng.longitude, latLng.latitude);
    }

    public double getLatitude() {return latitude;}
    public void setLatitude(double latitude) {this.latitude = latitude;}
    public double getLongitude() {return longitude;}
    public void setLongitude(double longitude) {this.longitude = longitude;}
    public void setAcuracia(int acuracia) {this.acuracia = acuracia;}
    public void setQuando(Date quando) {this.quando = quando;}

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Moves the camera so that every point shows on the screen, keeping padding pixels free on the
     * sides and bottom and paddingTopo pixels on top (room for an info window). limitarZoom keeps the
     * zoom at 17 or less, so close points do not zoom in to street level; ajustarPrimeiroPonto centres
     * the camera on the first point. Throws if the map or a point is null.
     */
    public static void zoomSpan(LatLng[] pontos, GoogleMap map, int padding, int paddingTopo, boolean limitarZoom, boolean ajustarPrimeiroPonto) {
        double norte = -90, sul = 90, leste = -180, oeste = 180;
        for (LatLng p : pontos) {
            norte = Math.max(norte, p.latitude);
            sul = Math.min(sul, p.latitude);
            leste = Math.max(leste, p.longitude);
            oeste = Math.min(oeste, p.longitude);
        }
        if (ajustarPrimeiroPonto) {
            LatLng c = pontos[0];
            double dLat = Math.max(norte - c.latitude, c.latitude - sul);
            double dLng = Math.max(leste - c.longitude, c.longitude - oeste);
            norte = c.latitude + dLat;
            sul = c.latitude - dLat;
            leste = c.longitude + dLng;
            oeste = c.longitude - dLng;
        }
        // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        double largura = Math.max(dm.widthPixels - 2 * padding, 1) / dm.density;
        double altura = Math.max(dm.heightPixels - padding - paddingTopo, 1) / dm.density;
        double yNorte = mercatorY(norte), ySul = mercatorY(sul);
        double zoomLng = log2(largura * 360 / (256 * Math.max(leste - oeste, 1e-9)));
        double zoomLat = log2(altura * 2 * Math.PI / (256 * Math.max(yNorte - ySul, 1e-9)));
        double zoom = Math.min(Math.min(zoomLng, zoomLat), limitarZoom ? 17 : 21);
        // The free area sits lower when the top padding is larger, so the centre moves north.
        double deslocamento = (paddingTopo - padding) / 2.0 / dm.density * 2 * Math.PI / (256 * Math.pow(2, zoom));
        double y = (yNorte + ySul) / 2 + deslocamento;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, (leste + oeste) / 2), (float) zoom));
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
