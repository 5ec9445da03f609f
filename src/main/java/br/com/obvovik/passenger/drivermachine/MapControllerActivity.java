package br.com.obvovik.passenger.drivermachine;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;

import br.com.obvovik.passenger.drivermachine.gps.GPSDataObj;
import br.com.obvovik.passenger.drivermachine.gps.ICallbackLocalization;
import br.com.obvovik.passenger.drivermachine.obj.GCM.MessageController;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.obvovik.passenger.drivermachine.util.Util;
import br.com.util.mapa.MapWrapperLayout;

/**
 * Footer screen with the map (inside R.id.map_relative_layout). Location measurements arrive from
 * onResume until the screen is destroyed (also while paused), and each one calls refreshLocalizacao.
 */
public class MapControllerActivity extends FooterControllerActivity implements ICallbackLocalization {

    protected Handler handler = new Handler();
    protected LocationGooglePlayRetriever locRet;
    protected MessageController mc;
    protected ImageView imgGps;
    protected boolean firstRefreshLocationDone = false;
    private GoogleMap map;
    /** The map screen that last resumed: it owns the location updates and the polling. */
    private static MapControllerActivity ativa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locRet = LocationGooglePlayRetriever.getInstance(getApplicationContext());
        mc = MessageController.getInstance(this);
        inicializarMapa();
    }

    protected void inicializarMapa() {
        map = new GoogleMap(this);
        MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        mapWrapperLayout.init(map, MapWrapperLayout.getPixelsFromDp(this, 10));
    }

    public GoogleMap getGoogleMapController() {
        return map;
    }

    /** Keeps px free at the top of the map (under a header shown over it). */
    public void updateMapPadding(int px) {
        map.setPadding(0, px, 0, 0);
    }

    public void refreshLocalizacao(boolean newLocation) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        ativa = this;
        locRet.startRetrieval(this, this);
    }

    @Override
    protected void onDestroy() {
        if (ativa == this) {
            // A screen recreated on top of this one (CLEAR_TOP) keeps them.
            ativa = null;
            locRet.stopRetrieval();
            mc.stopDetalhePolling(this);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void measurementTaken(GPSDataObj gps, boolean newLocation) {
        refreshLocalizacao(newLocation);
    }

    @Override
    public void measurementError(ConnectionResult result) {
        Util.log("LOCALIZACAO INDISPONIVEL " + result);
    }
}
