/*
 * Fetches the language list with no request parameters and parses the reply into IdiomaObj with
 * Gson.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.IdiomaObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Loads the languages a driver may speak.
 */
public class IdiomaService extends CoreCommJ {

    private static final String URL = "idioma";

    private IdiomaObj objeto;

    public IdiomaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, IdiomaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // No parameters.
        return null;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The object passed in is only kept until the reply overwrites it, since prepareToSend
        // sends nothing from it. It still has to be an IdiomaObj to pass the cast.
        this.objeto = (IdiomaObj) obj;
        return super.enviar();
    }

}
