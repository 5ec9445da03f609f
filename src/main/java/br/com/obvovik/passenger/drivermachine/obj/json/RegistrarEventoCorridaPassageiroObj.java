/*
 * Request that records an event on a ride. id is set with a ride id, and registro with a code
 * string of the same kind as RegistroCorrida.registro.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

public class RegistrarEventoCorridaPassageiroObj extends DefaultObj {
    private String id;
    private String registro;

    public String getId() {return id;}
    public void setId(String id) {this.id = id;}
    public String getRegistro() {return registro;}
    public void setRegistro(String registro) {this.registro = registro;}
}
