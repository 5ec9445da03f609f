/*
 * Looks up a driver record at "taxista/pesquisa" by user id and the driver's id, showing progress
 * with the carregandoDados string. enviar stores the BuscarCadastroTaxistaObj and prepareToSend
 * reads its two ids. prepareToReceive parses the reply into a new BuscarCadastroTaxistaObj that
 * replaces the request.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BuscarCadastroTaxistaService extends CoreCommJ {

    private static final String URL = "taxista/pesquisa";

    private static final String USER_ID = "user_id";
    /**
     * The driver id is sent under the plain key "id", taken from objeto.getId().
     */
    private static final String TAXISTA = "id";

    private BuscarCadastroTaxistaObj objeto;

    public BuscarCadastroTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        // Overrides the progress text with a string resource read through ctx, the context held by
        // the superclass.
        return ctx.getResources().getString(R.string.carregandoDados);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, BuscarCadastroTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXISTA, objeto.getId());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (BuscarCadastroTaxistaObj) obj;
        return super.enviar();
    }

}
