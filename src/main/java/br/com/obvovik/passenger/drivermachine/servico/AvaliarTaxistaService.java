/*
 * Posts a user id and a JSON-serialized request to "solicitacao/avaliacaoTaxista" without a
 * progress indicator. enviar stores the AvaliarTaxistaObj and prepareToSend reads it.
 * prepareToReceive replaces that object with the reply parsed by Gson, so objeto holds the request
 * before a response and the reply after it.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AvaliarTaxistaService extends CoreCommJ {

    private static final String URL = "solicitacao/avaliacaoTaxista";

    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    private AvaliarTaxistaObj objeto;

    public AvaliarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, AvaliarTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // The nested request goes out as one JSON string, not as separate fields.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires an AvaliarTaxistaObj; it is stored first so prepareToSend can read it.
        this.objeto = (AvaliarTaxistaObj) obj;
        return super.enviar();
    }

}
