/*
 * Scheduling request made of the inherited ids, the app version and the ride, reusing the nested
 * ride type from SolicitacaoBaseObj.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

public class AgendarTaxiObj extends DefaultObj {
    private String versao;
    /**
     * Null until set, in which case no ride goes out with the request.
     */
    private SolicitacaoBaseObj.SolicitacaoObj solicitacao;

    public String getVersao() {return versao;}
    public void setVersao(String versao) {this.versao = versao;}
    public SolicitacaoBaseObj.SolicitacaoObj getSolicitacao() {return solicitacao;}
    public void setSolicitacao(SolicitacaoBaseObj.SolicitacaoObj solicitacao) {this.solicitacao = solicitacao;}
}
