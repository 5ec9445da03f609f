// Stand-in for Google Play services (not available here): nothing is drawn, so the anchor is
// accepted and not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng posicao;
    private String titulo;
    private String snippet;
    private BitmapDescriptor icone;

    /**
     * Accepts a null position, unlike Play services, which throws because a marker requires one.
     */
    public MarkerOptions position(LatLng latlng) {
        posicao = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icone = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        titulo = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return posicao;
    }

    public String getTitle() {
        return titulo;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icone;
    }
}
