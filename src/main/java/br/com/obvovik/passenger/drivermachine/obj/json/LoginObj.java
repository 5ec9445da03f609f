/*
 * Login request and the client profile it returns. The caller fills login, senha and versao. The
 * reply's ClienteJson bundles the client's identity, currency code, flag data, employee record,
 * payment types, request filters, ride history, cards and voucher flags, followed by a set of
 * boolean switches. The small nested types Bandeira, Funcionario and FiltroSolicitacao carry only
 * strings.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteHistoricoObj;

/**
 * Request (login, senha, versao) and reply of LoginPassageiroService; the reply holds the client and
 * the settings of the client's flag.
 */
public class LoginObj extends DefaultObj {
    private String login;
    private String senha;
    private String versao;
    private ClienteJson response;

    public String getLogin() {return login;}
    public void setLogin(String login) {this.login = login;}
    public String getSenha() {return senha;}
    public void setSenha(String senha) {this.senha = senha;}
    public String getVersao() {return versao;}
    public void setVersao(String versao) {this.versao = versao;}
    /**
     * Null until a reply has been read into this object; there is no setter.
     */
    public ClienteJson getResponse() {return response;}

    public static class ClienteJson implements Serializable {
        private String id;
        private String nome_razao;
        private String email;
        private String telefone;
        private String sigla_moeda;
        private String legenda_observacao;
        /**
         * tipo_bandeira is a bare string, kept apart from the bandeira object below, which holds
         * only agregadora.
         */
        private String tipo_bandeira;
        private Bandeira bandeira;
        private Funcionario funcionario;
        /**
         * These arrays may be null. Nothing here substitutes an empty array, so callers check
         * before iterating.
         */
        private TipoPagamentoObj[] tipo_pagamento;
        private FiltroSolicitacao[] filtros_solicitacao;
        private ClienteHistoricoObj.HistoricoJson[] historico_passageiro;
        private ClienteCartoesObj.CartaoObj[] cartoes;
        private BandeiraObj.BandeiraJson[] bandeirasVoucher;
        /**
         * Every switch from here down is a primitive boolean, so one that nothing sets reads
         * false. Each getter returns its field unchanged.
         */
        private boolean observacao_obrigatoria_app;
        private boolean permite_selecao_taxista_app;
        private boolean permite_agendamento_app;
        private boolean numero_voucher_obrigatorio;
        private boolean exibe_serie_voucher;
        private boolean serie_voucher_obrigatoria;
        private boolean exigir_ativacao_cliente;
        private boolean apenas_eticket;
        private boolean exibir_estimativa_corrida;
        private boolean exigir_endereco_desejado;
        private boolean exibir_endereco_desejado;
        private boolean habilita_auto_complete_app;
        private boolean estimativa_prefixada_app;

        public String getId() {return id;}
        public String getNome_razao() {return nome_razao;}
        public String getEmail() {return email;}
        public String getTelefone() {return telefone;}
        public String getSigla_moeda() {return sigla_moeda;}
        public String getLegenda_observacao() {return legenda_observacao;}
        public String getTipo_bandeira() {return tipo_bandeira;}
        public Bandeira getBandeira() {return bandeira;}
        public Funcionario getFuncionario() {return funcionario;}
        public TipoPagamentoObj[] getTipo_pagamento() {return tipo_pagamento;}
        public FiltroSolicitacao[] getFiltros_solicitacao() {return filtros_solicitacao;}
        public ClienteHistoricoObj.HistoricoJson[] getHistorico_passageiro() {return historico_passageiro;}
        public ClienteCartoesObj.CartaoObj[] getCartoes() {return cartoes;}
        public BandeiraObj.BandeiraJson[] getBandeirasVoucher() {return bandeirasVoucher;}
        public boolean getObservacao_obrigatoria_app() {return observacao_obrigatoria_app;}
        public boolean getPermite_selecao_taxista_app() {return permite_selecao_taxista_app;}
        public boolean getPermite_agendamento_app() {return permite_agendamento_app;}
        public boolean getNumero_voucher_obrigatorio() {return numero_voucher_obrigatorio;}
        public boolean getExibe_serie_voucher() {return exibe_serie_voucher;}
        public boolean getSerie_voucher_obrigatoria() {return serie_voucher_obrigatoria;}
        public boolean getExigir_ativacao_cliente() {return exigir_ativacao_cliente;}
        public boolean getApenas_eticket() {return apenas_eticket;}
        public boolean getExibir_estimativa_corrida() {return exibir_estimativa_corrida;}
        public boolean getExigir_endereco_desejado() {return exigir_endereco_desejado;}
        public boolean getExibir_endereco_desejado() {return exibir_endereco_desejado;}
        public boolean getHabilita_auto_complete_app() {return habilita_auto_complete_app;}
        public boolean getEstimativa_prefixada_app() {return estimativa_prefixada_app;}
    }

    public static class Bandeira implements Serializable {
        private String agregadora;

        public String getAgregadora() {return agregadora;}
    }

    public static class Funcionario implements Serializable {
        private String id;
        private String status;
        /**
         * aceitaTicket and aceitaVoucher are strings, not booleans, so their meaning rests on the
         * text received.
         */
        private String aceitaTicket;
        private String aceitaVoucher;

        public String getId() {return id;}
        public String getStatus() {return status;}
        public String getAceitaTicket() {return aceitaTicket;}
        public String getAceitaVoucher() {return aceitaVoucher;}
    }

    public static class FiltroSolicitacao implements Serializable {
        private String stringIdentifier;
        private String label;

        public String getStringIdentifier() {return stringIdentifier;}
        public String getLabel() {return label;}
    }
}
