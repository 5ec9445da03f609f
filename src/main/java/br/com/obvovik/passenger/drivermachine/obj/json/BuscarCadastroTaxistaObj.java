/*
 * Request and reply in one type. The caller sets id before sending, and response has no setter, so
 * it is filled only from the parsed reply.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Looks a driver up by code (id); the reply names the driver.
 */
public class BuscarCadastroTaxistaObj extends DefaultObj {
    private String id;
    /**
     * Null until a reply with a driver has been parsed into it.
     */
    private TaxistaJson response;

    public String getId() {return id;}
    public void setId(String id) {this.id = id;}
    public TaxistaJson getResponse() {return response;}

    public static class TaxistaJson implements Serializable {
        private String id;
        private String nome;

        public String getId() {return id;}
        public String getNome() {return nome;}
    }
}
