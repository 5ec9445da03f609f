/*
 * Posts the user and client ids to the scheduled rides endpoint and parses the JSON reply into
 * ListaCorridasAgendadasObj with Gson. enviar holds the caller's request in objeto, prepareToSend
 * reads it, and prepareToReceive then replaces it with the parsed reply, so enviar must be the
 * entry point.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the client's scheduled rides.
 */
public class CorridasAgendadasService extends CoreCommJ {

    private static final String URL = "solicitacao/agendadas";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    /**
     * Holds the request until the reply arrives, and the parsed reply after that.
     */
    private ListaCorridasAgendadasObj objeto;

    public CorridasAgendadasService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, ListaCorridasAgendadasObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Any DefaultObj other than ListaCorridasAgendadasObj fails here with a
        // ClassCastException.
        this.objeto = (ListaCorridasAgendadasObj) obj;
        return super.enviar();
    }

}
