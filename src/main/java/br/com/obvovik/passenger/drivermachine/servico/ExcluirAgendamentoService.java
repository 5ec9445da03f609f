/*
 * Posts the user id, client id and scheduled ride id to the delete endpoint and parses the reply
 * into ExcluirAgendamentoObj with Gson. enviar saves the request in objeto, prepareToSend reads
 * it, and prepareToReceive puts the parsed reply in its place.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.ExcluirAgendamentoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Deletes one scheduled ride of the client.
 */
public class ExcluirAgendamentoService extends CoreCommJ {

    private static final String URL = "solicitacao/excluirAgendamento";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String ID = "id";

    private ExcluirAgendamentoObj objeto;

    public ExcluirAgendamentoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, ExcluirAgendamentoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        // id names the scheduled ride to delete. The client id is sent with it, so both must be
        // set on the request.
        addParam(params, ID, objeto.getId());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast accepts only ExcluirAgendamentoObj; other DefaultObj types throw a
        // ClassCastException.
        this.objeto = (ExcluirAgendamentoObj) obj;
        return super.enviar();
    }

}
