package br.com.obvovik.passenger.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback extends BaseCallback {

    /**
     * msgErro is null on success, the server's message on a refused request and the internetNOK
     * text on a connection failure (resposta is then null).
     */
    void callback(String msgErro, Serializable resposta);

}
