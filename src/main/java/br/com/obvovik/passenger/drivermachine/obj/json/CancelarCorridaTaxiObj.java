/*
 * Same shape as the passenger cancellation, plus taxista_id. The caller sets the driver id
 * together with the ride id and a reason id. The class declares no response field of its own, so
 * all it carries is what is sent.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

public class CancelarCorridaTaxiObj extends DefaultObj {
    private String taxista_id;
    private String id;
    private String motivo_cancelamento_id;

    public String getTaxista_id() {return taxista_id;}
    public void setTaxista_id(String taxista_id) {this.taxista_id = taxista_id;}
    public String getId() {return id;}
    public void setId(String id) {this.id = id;}
    public String getMotivo_cancelamento_id() {return motivo_cancelamento_id;}
    public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {this.motivo_cancelamento_id = motivo_cancelamento_id;}
}
