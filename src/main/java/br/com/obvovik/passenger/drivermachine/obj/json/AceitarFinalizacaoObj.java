/*
 * Request body built from the inherited ids plus a nested solicitacao that carries only a ride id
 * and a client id.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Request of AceitarFinalizacaoService: the ride whose finalization the client accepts, sent as JSON.
 */
public class AceitarFinalizacaoObj extends DefaultObj {
    /**
     * Stays null unless set, so a request built without setSolicitacao has no ride in it.
     */
    private SolicitacaoAceite solicitacao;

    public SolicitacaoAceite getSolicitacao() {return solicitacao;}
    public void setSolicitacao(SolicitacaoAceite solicitacao) {this.solicitacao = solicitacao;}

    public static class SolicitacaoAceite implements Serializable {
        private String id;
        /**
         * This is separate from the inherited top-level cliente_id. Each must be set on its own to
         * appear in the request.
         */
        private String cliente_id;

        public String getId() {return id;}
        public void setId(String id) {this.id = id;}
        public String getCliente_id() {return cliente_id;}
        public void setCliente_id(String cliente_id) {this.cliente_id = cliente_id;}
    }
}
