/*
 * Posts the user id, client id, ride id and an event code to the ride event endpoint and parses
 * the reply into RegistrarEventoCorridaPassageiroObj with Gson. Its callback is an
 * ICallbackIncompletePost, the same type SolicitarTaxiService takes. The request moves through
 * objeto: enviar sets it, prepareToSend reads it, and the reply replaces it.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.RegistrarEventoCorridaPassageiroObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallbackIncompletePost;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers a passenger event (RegistroCorridaEnum code) on a ride.
 */
public class RegistrarEventoCorridaPassageiroService extends CoreCommJ {

    private static final String URL = "solicitacao/registrarEvento";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String ID = "id";
    private static final String REGISTRO = "registro";

    private RegistrarEventoCorridaPassageiroObj objeto;

    public RegistrarEventoCorridaPassageiroService(Context ctx, ICallbackIncompletePost callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, RegistrarEventoCorridaPassageiroObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        addParam(params, ID, objeto.getId());
        // registro carries the event code exactly as the request object holds it; nothing is
        // converted here.
        addParam(params, REGISTRO, objeto.getRegistro());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast accepts only RegistrarEventoCorridaPassageiroObj. It is stored first because
        // prepareToSend reads all four fields from it.
        this.objeto = (RegistrarEventoCorridaPassageiroObj) obj;
        return super.enviar();
    }

}
