/*
 * Queries "solicitacao/pendenteAutorizacao" with a user id and a client id, passing true to the
 * superclass where the posting services here pass false. enviar stores the AutorizacaoPendenteObj
 * request and prepareToSend reads its two ids. prepareToReceive parses the answer as
 * DetalhesCorridaClienteObj, a different type from the request.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutorizacaoPendenteService extends CoreCommJ {

    private static final String URL = "solicitacao/pendenteAutorizacao";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    private AutorizacaoPendenteObj objeto;

    /**
     * Holds the last parsed reply, kept apart from objeto so the request stays available after a
     * response.
     */
    private DetalhesCorridaClienteObj resposta;

    public AutorizacaoPendenteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The reply goes to resposta, leaving objeto as the sent request.
        resposta = gson.fromJson(json, DetalhesCorridaClienteObj.class);
        return resposta;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // Only two flat parameters go out and no nested JSON string is built, so prepareToSend
        // needs no Gson.
        addParam(params, CLIENTE_ID, objeto.getCliente_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires an AutorizacaoPendenteObj; setting objeto first gives prepareToSend
        // the ids it reads.
        this.objeto = (AutorizacaoPendenteObj) obj;
        return super.enviar();
    }

}
