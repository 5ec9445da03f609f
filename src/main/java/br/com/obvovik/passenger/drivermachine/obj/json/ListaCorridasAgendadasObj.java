/*
 * Reply model of the client's scheduled rides, nested one level deeper than the other lists.
 * getResponse gives the wrapper and getProgramadas gives the array, and either may be null.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * The client's scheduled rides: {"response": {"programadas": [...]}}.
 */
public class ListaCorridasAgendadasObj extends DefaultObj {
    private AgendadasJson response;

    public AgendadasJson getResponse() {return response;}

    public static class AgendadasJson implements Serializable {
        private CorridaAgendadaJson[] programadas;

        public CorridaAgendadaJson[] getProgramadas() {return programadas;}
    }

    public static class CorridaAgendadaJson implements Serializable {
        private String id;
        /**
         * Date and time stay as the strings received; nothing here parses or checks them.
         */
        private String data;
        private String hora;
        private String endereco_partida;
        private String observacao;

        public String getId() {return id;}
        public String getData() {return data;}
        public String getHora() {return hora;}
        public String getEndereco_partida() {return endereco_partida;}
        public String getObservacao() {return observacao;}
    }
}
