/*
 * Fetches from "bandeira/bandeirasVoucher" without a progress indicator and parses the reply with
 * Gson as BandeiraObj. No parameters are sent, because prepareToSend returns null rather than a
 * map.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.BandeiraObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class BandeiraService extends CoreCommJ {

    private static final String URL = "bandeira/bandeirasVoucher";

    /**
     * Typed as DefaultObj, so enviar accepts any object without a cast; after a reply it holds the
     * parsed BandeiraObj.
     */
    private DefaultObj objeto;

    public BandeiraService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, BandeiraObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        return null;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // None of obj's fields are read, since prepareToSend builds no parameters.
        this.objeto = obj;
        return super.enviar();
    }

}
