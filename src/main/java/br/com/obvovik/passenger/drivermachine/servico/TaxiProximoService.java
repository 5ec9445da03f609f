/*
 * Posts the user id and a latitude and longitude to the nearby taxi endpoint and parses the reply
 * into TaxiProximoObj with Gson. enviar keeps the request in objeto for prepareToSend, and
 * prepareToReceive swaps it for the parsed reply.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the taxis near a point.
 */
public class TaxiProximoService extends CoreCommJ {

    private static final String URL = "taxi/proximos";

    private static final String USER_ID = "user_id";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private TaxiProximoObj objeto;

    public TaxiProximoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, TaxiProximoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LATITUDE, objeto.getLatitude());
        // The coordinates are sent as whatever values the request object returns; there is no
        // formatting or range check here.
        addParam(params, LONGITUDE, objeto.getLongitude());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Only TaxiProximoObj is accepted; any other DefaultObj type throws a ClassCastException.
        this.objeto = (TaxiProximoObj) obj;
        return super.enviar();
    }

}
