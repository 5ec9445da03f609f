/*
 * Ride-request body. SolicitacaoObj gathers passenger identity, preference switches, request
 * filters, pickup and destination data with coordinates, payment and voucher data, and fare
 * estimates, all through setters. The outer class declares no fields and only encloses
 * SolicitacaoObj, which SolicitarTaxiObj holds as its solicitacao. No getter exists, so shown code
 * never reads these values back once they are set.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holder of the ride request that SolicitarTaxiService and AgendarTaxiService send as JSON; a scheduled
 * ride is one with data and hora set.
 */
public class SolicitacaoBaseObj implements Serializable {

    /**
     * An inner, non-static class: each instance belongs to an enclosing SolicitacaoBaseObj and is
     * created as base.new SolicitacaoObj().
     */
    public class SolicitacaoObj implements Serializable {
        /**
         * Strings stored as given; nothing here checks their format.
         */
        private String data;
        private String hora;
        private String cliente_id;
        private String nome_passageiro;
        private String telefone_passageiro;
        /**
         * Primitive int, so an unset passenger count is 0, not absent.
         */
        private int passageiros;
        private String observacao;
        /**
         * The preference switches are primitive booleans, so each one left unset is false.
         */
        private boolean motorista_mulher;
        private boolean aceita_animais;
        private boolean aceita_encomendas;
        /**
         * The setter keeps the caller's map itself, not a copy, so later changes to that map show
         * here. It may also be null.
         */
        private HashMap<String, Boolean> filtros_solicitacao;
        private boolean veiculo_a_disposicao;
        private boolean aceita_cartao_credito;
        private boolean aceita_cartao_debito;
        private boolean adaptado_cadeirante;
        private String idioma_id;
        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        /**
         * An int, so an unset city id reads 0, while unset city and UF names stay null.
         */
        private int cidade_partida_id;
        private String nome_cidade_partida;
        private String nome_uf_partida;
        /**
         * Double wrappers, so pickup coordinates may stay null.
         */
        private Double lat_partida;
        private Double lng_partida;
        private String cep_partida;
        private String taxista_id;
        /**
         * The destination fields mirror the pickup ones but have no complement, CEP or city id.
         */
        private Double lat_desejado;
        private Double lng_desejado;
        private String endereco_desejado;
        private String bairro_desejado;
        private String nome_cidade_desejado;
        private String nome_uf_desejado;
        private String tipo_pagamento;
        /**
         * Ticket and voucher are independent switches. The voucher's flag id, series and number go
         * in the three string fields after them.
         */
        private boolean pedido_via_ticket;
        private boolean pedido_via_voucher;
        private String bandeira_voucher_pedido_id;
        private String serie_voucher_pedido;
        private String numero_voucher_pedido;
        private String cc_id;
        /**
         * Estimates are strings, while tarifa_categoria_id and perc_desconto are Integer wrappers
         * that may stay null.
         */
        private String estimativa_valor;
        private String estimativa_minutos;
        private String estimativa_km;
        private Integer tarifa_categoria_id;
        private Integer perc_desconto;

        public void setData(String data) {this.data = data;}
        public void setHora(String hora) {this.hora = hora;}
        public void setCliente_id(String cliente_id) {this.cliente_id = cliente_id;}
        public void setNome_passageiro(String nome_passageiro) {this.nome_passageiro = nome_passageiro;}
        public void setTelefone_passageiro(String telefone_passageiro) {this.telefone_passageiro = telefone_passageiro;}
        public void setPassageiros(int passageiros) {this.passageiros = passageiros;}
        public void setObservacao(String observacao) {this.observacao = observacao;}
        public void setMotorista_mulher(boolean motorista_mulher) {this.motorista_mulher = motorista_mulher;}
        public void setAceita_animais(boolean aceita_animais) {this.aceita_animais = aceita_animais;}
        public void setAceita_encomendas(boolean aceita_encomendas) {this.aceita_encomendas = aceita_encomendas;}
        public void setFiltros_solicitacao(HashMap<String, Boolean> filtros_solicitacao) {this.filtros_solicitacao = filtros_solicitacao;}
        public void setVeiculo_a_disposicao(boolean veiculo_a_disposicao) {this.veiculo_a_disposicao = veiculo_a_disposicao;}
        public void setAceita_cartao_credito(boolean aceita_cartao_credito) {this.aceita_cartao_credito = aceita_cartao_credito;}
        public void setAceita_cartao_debito(boolean aceita_cartao_debito) {this.aceita_cartao_debito = aceita_cartao_debito;}
        public void setAdaptado_cadeirante(boolean adaptado_cadeirante) {this.adaptado_cadeirante = adaptado_cadeirante;}
        public void setIdioma_id(String idioma_id) {this.idioma_id = idioma_id;}
        public void setEndereco_partida(String endereco_partida) {this.endereco_partida = endereco_partida;}
        public void setComplemento_partida(String complemento_partida) {this.complemento_partida = complemento_partida;}
        public void setBairro_partida(String bairro_partida) {this.bairro_partida = bairro_partida;}
        public void setCidade_partida_id(int cidade_partida_id) {this.cidade_partida_id = cidade_partida_id;}
        public void setNome_cidade_partida(String nome_cidade_partida) {this.nome_cidade_partida = nome_cidade_partida;}
        public void setNome_uf_partida(String nome_uf_partida) {this.nome_uf_partida = nome_uf_partida;}
        public void setLat_partida(Double lat_partida) {this.lat_partida = lat_partida;}
        public void setLng_partida(Double lng_partida) {this.lng_partida = lng_partida;}
        public void setCep_partida(String cep_partida) {this.cep_partida = cep_partida;}
        public void setTaxista_id(String taxista_id) {this.taxista_id = taxista_id;}
        public void setLat_desejado(Double lat_desejado) {this.lat_desejado = lat_desejado;}
        public void setLng_desejado(Double lng_desejado) {this.lng_desejado = lng_desejado;}
        public void setEndereco_desejado(String endereco_desejado) {this.endereco_desejado = endereco_desejado;}
        public void setBairro_desejado(String bairro_desejado) {this.bairro_desejado = bairro_desejado;}
        public void setNome_cidade_desejado(String nome_cidade_desejado) {this.nome_cidade_desejado = nome_cidade_desejado;}
        public void setNome_uf_desejado(String nome_uf_desejado) {this.nome_uf_desejado = nome_uf_desejado;}
        public void setTipo_pagamento(String tipo_pagamento) {this.tipo_pagamento = tipo_pagamento;}
        public void setPedido_via_ticket(boolean pedido_via_ticket) {this.pedido_via_ticket = pedido_via_ticket;}
        public void setPedido_via_voucher(boolean pedido_via_voucher) {this.pedido_via_voucher = pedido_via_voucher;}
        public void setBandeira_voucher_pedido_id(String bandeira_voucher_pedido_id) {this.bandeira_voucher_pedido_id = bandeira_voucher_pedido_id;}
        public void setSerie_voucher_pedido(String serie_voucher_pedido) {this.serie_voucher_pedido = serie_voucher_pedido;}
        public void setNumero_voucher_pedido(String numero_voucher_pedido) {this.numero_voucher_pedido = numero_voucher_pedido;}
        public void setCc_id(String cc_id) {this.cc_id = cc_id;}
        public void setEstimativa_valor(String estimativa_valor) {this.estimativa_valor = estimativa_valor;}
        public void setEstimativa_minutos(String estimativa_minutos) {this.estimativa_minutos = estimativa_minutos;}
        public void setEstimativa_km(String estimativa_km) {this.estimativa_km = estimativa_km;}
        public void setTarifa_categoria_id(Integer tarifa_categoria_id) {this.tarifa_categoria_id = tarifa_categoria_id;}
        public void setPerc_desconto(Integer perc_desconto) {this.perc_desconto = perc_desconto;}
    }
}
