/*
 * Pairs two ready-made display lines with the saved address they describe. A row can show the
 * text, and the chosen row still yields its full address.
 */
package br.com.obvovik.passenger.drivermachine.obj.telas;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;

/**
 * One row of an address list: two display lines and the address behind them.
 */
public class DadosEnderecoObj implements Serializable {
    /**
     * Set by whoever builds the row; nothing here derives one line from the other.
     */
    private String primeiraLinha;
    private String segundaLinha;
    private ListaEnderecosObj.EnderecoJson enderecoCompleto;

    public String getPrimeiraLinha() {return primeiraLinha;}
    public void setPrimeiraLinha(String primeiraLinha) {this.primeiraLinha = primeiraLinha;}
    public String getSegundaLinha() {return segundaLinha;}
    public void setSegundaLinha(String segundaLinha) {this.segundaLinha = segundaLinha;}
    public ListaEnderecosObj.EnderecoJson getEnderecoCompleto() {return enderecoCompleto;}
    public void setEnderecoCompleto(ListaEnderecosObj.EnderecoJson enderecoCompleto) {this.enderecoCompleto = enderecoCompleto;}
}
