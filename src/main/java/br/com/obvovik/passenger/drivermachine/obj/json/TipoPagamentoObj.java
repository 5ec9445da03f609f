/*
 * Describes one payment type by a one-letter code, a display name and a discount. The constants
 * list the codes the app compares against, and identity rests on the code alone, so these objects
 * can key sets and maps.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * A payment type offered to the client (from the login reply); equal types have the same code.
 */
public class TipoPagamentoObj implements Serializable {
    public static final String DINHEIRO = "D";
    public static final String CREDITO = "C";
    public static final String DEBITO = "B";
    public static final String E_TICKET = "T";
    public static final String VOUCHER = "V";
    public static final String CARTAO_APP = "A";

    private String tipo;
    private String nome;
    /**
     * Starts at 0 rather than null, so a type given no discount still reads as 0.
     */
    private Integer desconto = 0;

    public String getTipo() {return tipo;}
    public void setTipo(String tipo) {this.tipo = tipo;}
    public String getNome() {return nome;}
    public Integer getDesconto() {return desconto;}

    public boolean isTipo(String tipo) {
        return this.tipo != null && this.tipo.equals(tipo);
    }

    @Override
    public boolean equals(Object o) {
        // Compares codes through isTipo, so name and discount play no part.
        return o instanceof TipoPagamentoObj && isTipo(((TipoPagamentoObj) o).tipo);
    }

    @Override
    public int hashCode() {
        // Hashes the code alone, in step with equals; a null code hashes to 0.
        return tipo == null ? 0 : tipo.hashCode();
    }
}
