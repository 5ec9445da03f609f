/*
 * Posts a cancellation to "solicitacao/cancelamento" with the user id, driver id, request id and a
 * cancellation reason id. It shares its path with CancelarCorridaPassageiroService and differs
 * only in sending "taxista_id" instead of "cliente_id". enviar stores the request, prepareToSend
 * reads it, and prepareToReceive replaces it with the reply parsed by Gson.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaTaxiService extends CoreCommJ {

    private static final String URL = "solicitacao/cancelamento";

    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";
    private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";

    private CancelarCorridaTaxiObj objeto;

    public CancelarCorridaTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, CancelarCorridaTaxiObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // This key is the only parameter that differs from the client-side cancellation.
        addParam(params, TAXI_ID, objeto.getTaxista_id());
        addParam(params, SOLICITACAO_ID, objeto.getId());
        addParam(params, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires a CancelarCorridaTaxiObj; it is stored first so prepareToSend can read
        // its fields.
        this.objeto = (CancelarCorridaTaxiObj) obj;
        return super.enviar();
    }

}
