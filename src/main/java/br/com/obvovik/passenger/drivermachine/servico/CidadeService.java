/*
 * Loads the city list for a state id, answering from a copy kept through CidadeSavedObj when it
 * can and from "cidade" otherwise. enviar first parses the saved JSON for that id. If it parses to
 * a successful object and the callback is an ICallback, enviar delivers that object at once with a
 * null first argument and returns true without calling super.enviar. Otherwise the request goes
 * out, and prepareToReceive saves a successful reply's JSON under the same id or deletes the saved
 * copy.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.CidadeObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.CidadeSavedObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CidadeService extends CoreCommJ {

    private static final String URL_CIDADE = "cidade";

    private static final String UF_ID     = "uf_id";

    private CidadeObj objeto;
    /**
     * Kept apart from objeto because objeto is replaced by the cached object or by the reply, and
     * the saved copy must stay keyed by the id that was requested.
     */
    private String ufID;

    public CidadeService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_CIDADE, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, CidadeObj.class);

        //salva o json
        CidadeSavedObj shared = CidadeSavedObj.carregar(ctx, ufID);
        // A failed reply deletes the saved copy, so the next enviar for this id goes to the server
        // instead of the cache.
        if (objeto.isSuccess()) {
            shared.setCidadeJson(json);
            shared.salvar(ctx);
        } else {
            shared.apagar(ctx);
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, UF_ID, objeto.getUf_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (CidadeObj) obj;

        this.ufID = objeto.getUf_id();

        String json;
        Gson gson;

        //carrega o json
        CidadeSavedObj shared = CidadeSavedObj.carregar(ctx, objeto.getUf_id());
        json = shared.getCidadeJson();
        // Any exception while parsing the saved JSON is swallowed, so unreadable saved data falls
        // through to the server request.
        if (!Util.ehVazio(json)) {
            gson = new Gson();

            try {
                objeto = gson.fromJson(json, CidadeObj.class);

                if (objeto.isSuccess()) {
                    // With a callback of another type, the cached object is not delivered and the
                    // request is sent anyway.
                    if (callback instanceof ICallback) {
                        ((ICallback) callback).callback(null, objeto);
                        return true;
                    }
                }
            } catch(Exception e) {}
        }
        return super.enviar();
    }

}
