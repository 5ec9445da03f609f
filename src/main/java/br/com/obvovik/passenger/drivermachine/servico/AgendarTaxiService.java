/*
 * Posts a new request to "solicitacao20/nova" with the user id, a version value and the request
 * itself, showing progress while it runs. enviar keeps the AgendarTaxiObj and prepareToSend copies
 * its fields into the parameter map. prepareToReceive parses the reply with Gson into a new
 * AgendarTaxiObj, which replaces the stored request.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AgendarTaxiService extends CoreCommJ {

    private static final String URL_SOLICITAR_TAXI = "solicitacao20/nova";

    private static final String USER_ID = "user_id";
    private static final String VERSAO = "versao";
    private static final String SOLICITACAO = "solicitacao";

    private AgendarTaxiObj objeto;

    public AgendarTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_SOLICITAR_TAXI, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, AgendarTaxiObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, VERSAO, objeto.getVersao());
        // Gson turns the nested request into a single JSON string parameter rather than one
        // parameter per field.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires an AgendarTaxiObj; it is stored before sending so prepareToSend has
        // the fields it reads.
        this.objeto = (AgendarTaxiObj) obj;
        return super.enviar();
    }

}
