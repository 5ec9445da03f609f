// Stand-in for Google Play services (not available here): a marker kept in its map's list until
// removed; only one info window is shown at a time.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapa;
    private LatLng posicao;
    private String titulo;
    private String snippet;
    private final BitmapDescriptor icone;
    private boolean janelaAberta = false;

    public Marker(MarkerOptions opcoes, List<Marker> mapa) {
        this.mapa = mapa;
        posicao = opcoes.getPosition();
        titulo = opcoes.getTitle();
        snippet = opcoes.getSnippet();
        icone = opcoes.getIcon();
        mapa.add(this);
    }

    public LatLng getPosition() {
        return posicao;
    }

    public void setPosition(LatLng latlng) {
        posicao = latlng;
    }

    public String getTitle() {
        return titulo;
    }

    public void setTitle(String title) {
        titulo = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** The drawable of its icon (the stand-in's read-back for tests). */
    public int getIconResource() {
        return icone.recurso;
    }

    public void showInfoWindow() {
        for (Marker m : mapa) {
            m.janelaAberta = false;
        }
        janelaAberta = isVisible();
    }

    public void hideInfoWindow() {
        janelaAberta = false;
    }

    public boolean isInfoWindowShown() {
        return janelaAberta;
    }

    /** True while the marker is on its map. */
    public boolean isVisible() {
        return mapa.contains(this);
    }

    public void remove() {
        janelaAberta = false;
        mapa.remove(this);
    }
}
