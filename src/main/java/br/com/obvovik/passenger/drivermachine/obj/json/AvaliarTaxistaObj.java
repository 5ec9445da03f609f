/*
 * Rating request. The inherited ids go at the top level, and a nested object holds the id, the
 * driver's id, the numeric rating and an optional comment.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Request of AvaliarTaxistaService: the rating of a finished ride, sent as JSON.
 */
public class AvaliarTaxistaObj extends DefaultObj {
    /**
     * Named solicitacao although it holds an Avaliacao. Renaming it changes the key that goes out,
     * since the field names become the keys.
     */
    private Avaliacao solicitacao;

    public Avaliacao getSolicitacao() {return solicitacao;}
    public void setSolicitacao(Avaliacao solicitacao) {this.solicitacao = solicitacao;}

    public static class Avaliacao implements Serializable {
        private String id;
        private String taxista_id;
        /**
         * A plain int, so a rating that is never set is sent as 0 rather than left out.
         */
        private int avaliacao;
        /**
         * Null when the client wrote nothing.
         */
        private String comentario;

        public String getId() {return id;}
        public void setId(String id) {this.id = id;}
        public String getTaxista_id() {return taxista_id;}
        public void setTaxista_id(String taxista_id) {this.taxista_id = taxista_id;}
        public int getAvaliacao() {return avaliacao;}
        public void setAvaliacao(int avaliacao) {this.avaliacao = avaliacao;}
        public String getComentario() {return comentario;}
        public void setComentario(String comentario) {this.comentario = comentario;}
    }
}
