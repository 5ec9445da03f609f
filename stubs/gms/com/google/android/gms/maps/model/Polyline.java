// Stand-in for Google Play services (not available here): a line kept in its map's list until
// removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mapa;
    private List<LatLng> pontos;

    public Polyline(PolylineOptions opcoes, List<Polyline> mapa) {
        this.mapa = mapa;
        pontos = new ArrayList<LatLng>(opcoes.getPoints());
        mapa.add(this);
    }

    public List<LatLng> getPoints() {
        return pontos;
    }

    public void setPoints(List<LatLng> points) {
        pontos = new ArrayList<LatLng>(points);
    }

    public void remove() {
        mapa.remove(this);
    }
}
