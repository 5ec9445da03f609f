/*
 * Driver lookup for a ride. The caller sets id, and the reply nests the driver with the flag name
 * beside it, then the vehicle's model, plate and vtr_bandeira under the driver. This Taxista is a
 * different class from DetalhesCorridaClienteObj.Taxista: it holds a name and a vehicle, not an
 * id.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Driver and vehicle of a ride (request id = ride id).
 */
public class DetalhesTaxistaObj extends DefaultObj {
    private String id;
    private DetalhesTaxistaJson response;

    public String getId() {return id;}
    public void setId(String id) {this.id = id;}
    /**
     * Null until a reply has been read into this object; there is no setter.
     */
    public DetalhesTaxistaJson getResponse() {return response;}

    public static class DetalhesTaxistaJson implements Serializable {
        private Taxista taxista;
        private String nome_bandeira;

        public Taxista getTaxista() {return taxista;}
        public String getNome_bandeira() {return nome_bandeira;}
    }

    public static class Taxista implements Serializable {
        private String nome;
        private Veiculo veiculo;

        public String getNome() {return nome;}
        public Veiculo getVeiculo() {return veiculo;}
    }

    public static class Veiculo implements Serializable {
        private String modelo;
        private String placa;
        private String vtr_bandeira;

        public String getModelo() {return modelo;}
        public String getPlaca() {return placa;}
        public String getVtr_bandeira() {return vtr_bandeira;}
    }
}
