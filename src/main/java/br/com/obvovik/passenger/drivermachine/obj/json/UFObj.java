/*
 * Wraps a reply listing states, each UFJson giving an id, a short code and a name; getResponse
 * returns null while the array was never filled.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

public class UFObj extends DefaultObj {
    private UFJson[] response;

    public UFJson[] getResponse() {return response;}

    public static class UFJson implements Serializable {
        private String id;
        private String sigla;
        private String nome;

        public String getId() {return id;}
        public String getSigla() {return sigla;}
        public String getNome() {return nome;}
    }
}
