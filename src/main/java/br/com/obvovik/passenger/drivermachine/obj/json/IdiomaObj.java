/*
 * Reply holding the list of languages, each an id and a display name. The request side declares no
 * fields of its own.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

public class IdiomaObj extends DefaultObj {
    private IdiomaJson[] response;

    public IdiomaJson[] getResponse() {return response;}

    public class IdiomaJson implements Serializable {
        private String id;
        private String nome;

        public String getId() {return id;}
        public String getNome() {return nome;}
    }
}
