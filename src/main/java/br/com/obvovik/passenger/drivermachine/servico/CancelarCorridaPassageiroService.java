/*
 * Posts a cancellation to "solicitacao/cancelamento" with the user id, client id, request id and a
 * cancellation reason id. CancelarCorridaTaxiService posts to the same path but sends "taxista_id"
 * in place of "cliente_id", so that key tells the two calls apart. enviar stores the request,
 * prepareToSend reads it, and prepareToReceive replaces it with the parsed reply.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaPassageiroService extends CoreCommJ {

    private static final String URL = "solicitacao/cancelamento";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    /**
     * The request's own id goes under the plain key "id", next to the reason id.
     */
    private static final String SOLICITACAO_ID = "id";
    private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";

    private CancelarCorridaPassageiroObj objeto;

    public CancelarCorridaPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, CancelarCorridaPassageiroObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        addParam(params, SOLICITACAO_ID, objeto.getId());
        addParam(params, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires a CancelarCorridaPassageiroObj; it is stored first so prepareToSend
        // can read its four fields.
        this.objeto = (CancelarCorridaPassageiroObj) obj;
        return super.enviar();
    }

}
