/*
 * Sends the user id and a client card id to the endpoint that sets the main card, and parses the
 * reply into DefinirCartaoPrincipalObj with Gson. enviar stores the request, prepareToSend reads
 * its two fields, and prepareToReceive overwrites the same field with the parsed reply.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DefinirCartaoPrincipalObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes one of the client's cards the main one.
 */
public class DefinirCartaoPrincipalService extends CoreCommJ {

    private static final String URL = "cartao/definirPrincipal";

    private static final String USER_ID = "user_id";
    private static final String CARTAO_CLIENTE_ID = "cartao_cliente_id";

    /**
     * Holds the request first and the parsed reply after; with a single field, one instance serves
     * one exchange at a time.
     */
    private DefinirCartaoPrincipalObj objeto;

    public DefinirCartaoPrincipalService(Context ctx, ICallback2 callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, DefinirCartaoPrincipalObj.class);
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
        // The cast fixes the accepted type. objeto has to be set before super.enviar() because
        // prepareToSend reads from it.
        this.objeto = (DefinirCartaoPrincipalObj) obj;
        return super.enviar();
    }

}
