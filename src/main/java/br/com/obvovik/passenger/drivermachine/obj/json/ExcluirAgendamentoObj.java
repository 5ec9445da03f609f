/*
 * Request carrying a single id, for the scheduled ride to delete, with no reply field.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

public class ExcluirAgendamentoObj extends DefaultObj {
    private String id;

    public String getId() {return id;}
    public void setId(String id) {this.id = id;}
}
