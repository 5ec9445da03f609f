/*
 * Reply model of the active-ride query. DetalhesCorridaJson gathers the ride's status,
 * registration, cancellation reason, driver, taxi and pickup positions, estimates and event
 * history, each in its own nested type. Texts that arrive in three languages are resolved through
 * SolicitarTaxiObj.textoCorreto, so the device locale picks which one a getter returns.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Request (user_id, cliente_id) and reply of the active-ride query: the client's current ride. The last
 * reply read through getResponse() stays available from getStaticResponse().
 */
public class DetalhesCorridaClienteObj extends DefaultObj {
    /**
     * Shared by every instance. It changes only when getResponse is called on an object whose
     * response is non-null, so a null reply leaves the previous ride in place. It stays null until
     * the first such call.
     */
    private static DetalhesCorridaJson staticResponse;
    private DetalhesCorridaJson response;

    /**
     * This getter has a side effect, so the cache is updated only by code that actually reads the
     * reply. A reply that is held but never read through this method never reaches
     * getStaticResponse.
     */
    public DetalhesCorridaJson getResponse() {
        if (response != null) staticResponse = response;
        return response;
    }

    public static DetalhesCorridaJson getStaticResponse() {
        return staticResponse;
    }

    public static class DetalhesCorridaJson implements Serializable {
        private String id;
        private SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao;
        private RegistroCorrida registroCorrida;
        private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
        /**
         * Primitive, so it reads false whenever nothing sets it.
         */
        private boolean cancelada_pelo_cliente;
        private String tipo_pagamento;
        private Taxista taxista;
        /**
         * Wrapper types, so these coordinates may be null, which a primitive could not express.
         */
        private Double lat_taxi;
        private Double lng_taxi;
        private String endereco_partida;
        private String bairro_partida;
        private Double lat_partida;
        private Double lng_partida;
        private String estimativa_km_passageiro;
        private Integer estimativa_segundos_passageiro;
        private EventoSolicitacao[] eventoSolicitacaos;

        public String getId() {return id;}
        public SolicitarTaxiObj.StatusSolicitacaoObj getStatusSolicitacao() {return statusSolicitacao;}
        public RegistroCorrida getRegistroCorrida() {return registroCorrida;}
        public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {return motivoCancelamento;}
        public boolean getCancelada_pelo_cliente() {return cancelada_pelo_cliente;}
        public String getTipo_pagamento() {return tipo_pagamento;}
        public Taxista getTaxista() {return taxista;}
        public Double getLat_taxi() {return lat_taxi;}
        public Double getLng_taxi() {return lng_taxi;}
        public String getEndereco_partida() {return endereco_partida;}
        public String getBairro_partida() {return bairro_partida;}
        public Double getLat_partida() {return lat_partida;}
        public Double getLng_partida() {return lng_partida;}
        public String getEstimativa_km_passageiro() {return estimativa_km_passageiro;}
        public Integer getEstimativa_segundos_passageiro() {return estimativa_segundos_passageiro;}
        public EventoSolicitacao[] getEventoSolicitacaos() {return eventoSolicitacaos;}
    }

    /**
     * A registration of the ride (RegistroCorridaEnum code) and its name in three languages.
     */
    public static class RegistroCorrida implements Serializable {
        private String registro;
        private String nome;
        private String nome_es;
        private String nome_en;

        public String getRegistro() {return registro;}
        /**
         * Example: on a device set to English, nome_en is returned when it is non-empty; otherwise
         * nome is returned.
         */
        public String getNomeCorreto() {return SolicitarTaxiObj.textoCorreto(nome, nome_es, nome_en);}
    }

    public static class Taxista implements Serializable {
        private String id;
        private String nome;

        public String getId() {return id;}
        public String getNome() {return nome;}

        /**
         * Two drivers are equal only when both id and nome match, with null matching null. A null
         * or non-Taxista argument fails the instanceof test and gives false.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Taxista)) return false;
            Taxista t = (Taxista) o;
            return (id == null ? t.id == null : id.equals(t.id)) && (nome == null ? t.nome == null : nome.equals(t.nome));
        }

        /**
         * Hashes id alone, which stays consistent with equals because equal drivers always have
         * equal ids. Two drivers with id "7" but different names share a hash yet are not equal.
         */
        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }

    /**
     * An event of the ride (the first is the latest) with the taxis it was offered to.
     */
    public static class EventoSolicitacao implements Serializable {
        private String data_hora;
        private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

        public String getData_hora() {return data_hora;}
        public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {return taxistaEventoSolicitacaos;}

        public static class TaxistaEventoSolicitacao implements Serializable {
            /**
             * Primitive doubles, so a coordinate nobody sets reads 0.0 rather than null.
             */
            private double lat;
            private double lng;

            public double getLat() {return lat;}
            public double getLng() {return lng;}
        }
    }
}
