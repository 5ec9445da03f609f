/*
 * Posts the user id and a client card id to the card disable endpoint and parses the reply with
 * Gson into DesativarCartaoObj. The request travels through objeto: enviar sets it, prepareToSend
 * reads it, and prepareToReceive replaces it with the reply.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DesativarCartaoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Disables a card; the reply holds the new main card, or null.
 */
public class DesativarCartaoService extends CoreCommJ {

    private static final String URL = "cartao/desativar";

    private static final String USER_ID = "user_id";
    private static final String CARTAO_CLIENTE_ID = "cartao_cliente_id";

    private DesativarCartaoObj objeto;

    public DesativarCartaoService(Context ctx, ICallback2 callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The reply overwrites the request in objeto, so after a response the field no longer
        // holds the card id that was sent.
        objeto = gson.fromJson(json, DesativarCartaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CARTAO_CLIENTE_ID, objeto.getCartao_cliente_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Only a DesativarCartaoObj is accepted; any other DefaultObj throws a ClassCastException.
        this.objeto = (DesativarCartaoObj) obj;
        return super.enviar();
    }

}
