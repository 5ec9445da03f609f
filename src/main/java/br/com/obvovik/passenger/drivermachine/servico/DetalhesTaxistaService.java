/*
 * Posts the user id, client id and ride id to the driver details endpoint and parses the reply
 * into DetalhesTaxistaObj with Gson. enviar stores the request in objeto, prepareToSend reads its
 * three fields, and prepareToReceive replaces it with the parsed reply.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the driver and vehicle of a ride (id = ride id).
 */
public class DetalhesTaxistaService extends CoreCommJ {

    private static final String URL = "solicitacao/detalhesTaxista";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String ID = "id";

    private DetalhesTaxistaObj objeto;

    public DetalhesTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // After parsing, objeto holds the reply, not the request that was sent.
        objeto = gson.fromJson(json, DetalhesTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        addParam(params, ID, objeto.getId());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast rejects any other DefaultObj. The stored object must already carry the user,
        // client and ride ids, since prepareToSend reads all three.
        this.objeto = (DetalhesTaxistaObj) obj;
        return super.enviar();
    }

}
