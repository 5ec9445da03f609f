// Stand-in for Google Play services (not available here): a move of the camera, made by
// CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng alvo;
    private final float zoom;
    private final CameraPosition posicao;

    CameraUpdate(LatLng alvo, float zoom, CameraPosition posicao) {
        this.alvo = alvo;
        this.zoom = zoom;
        this.posicao = posicao;
    }

    CameraPosition aplicar(CameraPosition atual) {
        return posicao != null ? posicao : new CameraPosition(alvo, zoom, atual.tilt, atual.bearing);
    }
}
