/*
 * Posts the user and client ids to the address list endpoint and parses the reply into
 * ListaEnderecosObj with Gson. enviar stores the request, and prepareToSend reads its ids.
 * prepareToReceive then replaces the request with the reply and, on success, copies the reply's
 * list into the class-wide cache.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the client's saved addresses and refreshes ListaEnderecosObj's cached list, even with a
 * null callback.
 */
public class ListarEnderecosService extends CoreCommJ {

    private static final String URL = "endereco/listar";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    private ListaEnderecosObj objeto;

    public ListarEnderecosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, ListaEnderecosObj.class);
        // The cache is updated only when the reply is a success with a non-null list. A failed
        // reply or a missing list leaves the previous cached list in place.
        if (objeto.isSuccess() && objeto.getResponse() != null) {
            ListaEnderecosObj.setStaticResponse(objeto.getResponse());
        }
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
        // Accepts only ListaEnderecosObj, which prepareToSend then reads.
        this.objeto = (ListaEnderecosObj) obj;
        return super.enviar();
    }

}
