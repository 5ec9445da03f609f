/*
 * Posts a user id and a request object to "solicitacao/aceitarFinalizacao" with progress shown,
 * and parses the reply with Gson into AceitarFinalizacaoObj. enviar stores the request and
 * prepareToSend turns it into parameters. prepareToReceive then replaces objeto with the parsed
 * reply, so after a response the field no longer holds the request.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.AceitarFinalizacaoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AceitarFinalizacaoService extends CoreCommJ {

    private static final String URL = "solicitacao/aceitarFinalizacao";

    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    private AceitarFinalizacaoObj objeto;

    public AceitarFinalizacaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, AceitarFinalizacaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // The nested request object travels as one JSON string under "solicitacao", not as
        // separate parameters.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Must run before prepareToSend reads objeto; a DefaultObj of any other type fails here
        // with ClassCastException.
        this.objeto = (AceitarFinalizacaoObj) obj;
        return super.enviar();
    }

}
