/*
 * Lets the client place the origin by moving a map. On create the search address is set to a copy
 * of the origin, and the map is centred on the origin at zoom 17. Confirming reads the camera
 * target at that moment and reverse-geocodes it. If no address is found, a message is shown and
 * the screen stays open. Otherwise the found address gets the target's exact coordinates, and the
 * screen returns RESULT_OK. Back finishes without setting a result.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.obvovik.passenger.drivermachine.util.Util;
import br.com.util.mapa.MapWrapperLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Manual positioning: a map centred on the origin; confirming reverse-geocodes the map centre into
 * EnderecoObj.getInstanceSearch() and returns RESULT_OK. The caller copies the search address into
 * the origin whatever the result, so it starts as a copy of the origin.
 */
public class LocalizacaoAtualActivity extends BaseFragmentActivity {

    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localizacaoatual);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.localizacaoAtual);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The copy runs before the map is set up, so the search address holds the origin even if
        // the client leaves at once.
        EnderecoObj.getInstanceSearch().copyDataFrom(EnderecoObj.getInstanceOrigem());
        MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        // The wrapper is initialised with a 10 dp margin converted to pixels for this screen.
        mapWrapperLayout.init(new GoogleMap(this), MapWrapperLayout.getPixelsFromDp(this, 10));
        map = mapWrapperLayout.getMap();
        // Zoom 17 frames the origin at street level.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(EnderecoObj.getInstanceOrigem().getLatLng(), 17));

        findViewById(R.id.btnConfirmarLocalizacao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar();
            }
        });
    }

    private void confirmar() {
        // The target is read when the button is pressed and kept final so that the callback can
        // write it back.
        final LatLng alvo = map.getCameraPosition().target;
        LocationGooglePlayRetriever.getInstance(this).getEndereco(this, alvo.latitude, alvo.longitude, false, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj endr) {
                // When no address is found the screen stays open, so the client can move the map
                // and confirm again.
                if (endr == null) {
                    Util.showMessageAviso(LocalizacaoAtualActivity.this, R.string.enderecoNaoEncontrado);
                    return;
                }
                // The pin stays where the client put it, not on the geocoded point.
                endr.setLat(alvo.latitude);
                endr.setLng(alvo.longitude);
                // RESULT_OK is set only after an address was found.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
