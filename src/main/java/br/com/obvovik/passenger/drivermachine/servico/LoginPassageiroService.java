/*
 * Posts the user id, login, password and app version to the client login endpoint and parses the
 * reply into LoginObj with Gson. enviar stores the request in objeto, prepareToSend copies its
 * four fields into the parameter map, and prepareToReceive replaces the request with the parsed
 * reply.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs the client in with e-mail (or CPF) and password.
 */
public class LoginPassageiroService extends CoreCommJ {

    private static final String URL = "cliente/login";

    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String SENHA = "senha";
    private static final String VERSAO = "versao";

    /**
     * Holds the request, password included, until prepareToReceive replaces it with the reply.
     */
    private LoginObj objeto;

    public LoginPassageiroService(Context ctx, ICallback2 callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, LoginObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LOGIN, objeto.getLogin());
        addParam(params, SENHA, objeto.getSenha());
        // The app version travels with the credentials, so the request object must carry it as
        // well as the login and password.
        addParam(params, VERSAO, objeto.getVersao());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (LoginObj) obj;
        return super.enviar();
    }

}
