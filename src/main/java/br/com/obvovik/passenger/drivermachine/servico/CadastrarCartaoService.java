/*
 * Posts to "cartao/cadastrar" the user id, a card hash value and the client id, with progress
 * shown. Unlike the other services here, its constructor takes a BaseCallback. enviar stores the
 * CadastroCartaoObj request and prepareToSend copies its three fields into parameters.
 * prepareToReceive then replaces the stored request with the reply parsed by Gson.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.CadastroCartaoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.BaseCallback;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CadastrarCartaoService extends CoreCommJ {

    private static final String URL_CADASTRAR_CARTAO = "cartao/cadastrar";

    private static final String USER_ID     = "user_id";
    private static final String API_CARTAO_HASH = "api_cartao_hash";
    private static final String CLIENTE_ID     = "cliente_id";

    private CadastroCartaoObj objeto;

    public CadastrarCartaoService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL_CADASTRAR_CARTAO, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, CadastroCartaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // The card reaches the server only as this hash value from the request object; no other
        // card fields go out.
        addParam(params, API_CARTAO_HASH, objeto.getApiCartaoHash());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast requires a CadastroCartaoObj; it is stored before sending so prepareToSend can
        // read it.
        this.objeto = (CadastroCartaoObj) obj;
        return super.enviar();
    }

}
