// Stand-in for Google Play services (not available here): the map keeps its markers, lines, camera
// and listeners in memory and draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final List<Marker> marcadores = new ArrayList<Marker>();
    private final List<Polyline> linhas = new ArrayList<Polyline>();
    private CameraPosition posicao = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    public GoogleMap(Context context) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, marcadores);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, linhas);
    }

    /** The markers now on the map (the stand-in's read-back for tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(marcadores);
    }

    /** The lines now on the map (read-back for tests). */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(linhas);
    }

    public CameraPosition getCameraPosition() {
        return posicao;
    }

    public void moveCamera(CameraUpdate update) {
        posicao = update.aplicar(posicao);
        if (cameraListener != null) {
            cameraListener.onCameraChange(posicao);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Nothing is drawn, so the padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }
}
