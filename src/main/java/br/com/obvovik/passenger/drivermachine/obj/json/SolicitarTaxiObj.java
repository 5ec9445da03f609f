/*
 * Ride-request envelope and its reply. The caller sets versao and a SolicitacaoObj, and the
 * reply's SolicitacaoJson gives the new ride's id and StatusSolicitacaoObj. The package-private
 * helper textoCorreto picks a text for the device language and is shared with
 * DetalhesCorridaClienteObj.RegistroCorrida in the same package.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;
import java.util.Locale;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Request (versao, solicitacao) and reply of SolicitarTaxiService; the reply is the new ride with its
 * status.
 */
public class SolicitarTaxiObj extends DefaultObj {
    private String versao;
    private SolicitacaoBaseObj.SolicitacaoObj solicitacao;
    private SolicitacaoJson response;

    public String getVersao() {return versao;}
    public void setVersao(String versao) {this.versao = versao;}
    public SolicitacaoBaseObj.SolicitacaoObj getSolicitacao() {return solicitacao;}
    public void setSolicitacao(SolicitacaoBaseObj.SolicitacaoObj solicitacao) {this.solicitacao = solicitacao;}
    public SolicitacaoJson getResponse() {return response;}

    /** The text in the device language (es, en), else the Portuguese one. */
    static String textoCorreto(String pt, String es, String en) {
        // The default locale is read on every call, so a locale change takes effect on the next
        // text.
        String lingua = Locale.getDefault().getLanguage();
        String texto = "es".equals(lingua) ? es : "en".equals(lingua) ? en : pt;
        // A null or empty translation falls back to pt. Example: language "es" with es set to ""
        // returns pt, and language "fr" returns pt directly. If pt is null too, null is returned.
        return texto == null || texto.length() == 0 ? pt : texto;
    }

    public static class SolicitacaoJson implements Serializable {
        private String id;
        private StatusSolicitacaoObj statusSolicitacao;

        public String getId() {return id;}
        public void setId(String id) {this.id = id;}
        public StatusSolicitacaoObj getStatusSolicitacao() {return statusSolicitacao;}
        public void setStatusSolicitacao(StatusSolicitacaoObj statusSolicitacao) {this.statusSolicitacao = statusSolicitacao;}
    }

    /**
     * Status code of a ride (StatusSolicitacaoEnum) and the message for the client in three languages.
     */
    public static class StatusSolicitacaoObj implements Serializable {
        private String status;
        private String mensagem_cliente;
        private String mensagem_cliente_es;
        private String mensagem_cliente_en;

        public String getStatus() {return status;}
        public void setStatus(String status) {this.status = status;}
        public void setMensagem_cliente(String mensagem_cliente) {this.mensagem_cliente = mensagem_cliente;}
        public void setMensagem_cliente_es(String mensagem_cliente_es) {this.mensagem_cliente_es = mensagem_cliente_es;}
        public void setMensagem_cliente_en(String mensagem_cliente_en) {this.mensagem_cliente_en = mensagem_cliente_en;}

        /**
         * Re-resolved on each call, so the text follows the current device language.
         */
        public String getMensagem_clienteCorreta() {
            return textoCorreto(mensagem_cliente, mensagem_cliente_es, mensagem_cliente_en);
        }
    }
}
