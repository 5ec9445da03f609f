package br.com.util.mapa;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

/** Info window of the taxi during the ride: title and snippet; a click opens the driver's details. */
public class TaxiEmAndamentoBalloon extends NoButtonBalloon {

    public TaxiEmAndamentoBalloon(Context context, ICallback callback, MapWrapperLayout mapWrapperLayout) {
        super(context, callback, mapWrapperLayout);
    }
}
