package br.com.obvovik.passenger.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback2 extends BaseCallback {

    /**
     * Like ICallback, with connectionError true when no answer came from the server.
     */
    void callback(String msgErro, Serializable resposta, boolean connectionError);

}
