/*
 * Sends a new ride request as three parameters: the user id, the app version, and the whole
 * solicitacao object turned into a JSON string with Gson. The reply is parsed back into
 * SolicitarTaxiObj. enviar stores the request in objeto and prepareToReceive replaces it with the
 * reply.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallbackIncompletePost;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a new ride request, serialized as JSON in one field; same URL as AgendarTaxiService.
 */
public class SolicitarTaxiService extends CoreCommJ {

    private static final String URL = "solicitacao20/nova";

    private static final String USER_ID = "user_id";
    private static final String VERSAO = "versao";
    private static final String SOLICITACAO = "solicitacao";

    private SolicitarTaxiObj objeto;

    public SolicitarTaxiService(Context ctx, ICallbackIncompletePost callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, SolicitarTaxiObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, VERSAO, objeto.getVersao());
        // The nested request goes as one JSON text field rather than as separate parameters, so
        // every field Gson serializes on it is sent without changes here.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Only SolicitarTaxiObj is accepted; it must be stored before the base send because
        // prepareToSend reads it.
        this.objeto = (SolicitarTaxiObj) obj;
        return super.enviar();
    }

}
