/*
 * Request and reply share one object. The caller sets uf_id before sending, and the reply's array
 * of cities, each an id and a name, is read through getResponse. No setter exists for the array.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Cities of one UF (request uf_id).
 */
public class CidadeObj extends DefaultObj {
    private String uf_id;
    private CidadeJson[] response;

    public String getUf_id() {return uf_id;}
    public void setUf_id(String uf_id) {this.uf_id = uf_id;}
    public CidadeJson[] getResponse() {return response;}

    public static class CidadeJson implements Serializable {
        private String id;
        private String nome_cidade;

        public String getId() {return id;}
        public String getNome_cidade() {return nome_cidade;}
    }
}
