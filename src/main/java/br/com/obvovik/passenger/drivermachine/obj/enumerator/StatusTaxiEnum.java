/*
 * Taxi status. getData() returns the one-letter code, "L" for LIVRE and "O" for OCUPADO.
 */
package br.com.obvovik.passenger.drivermachine.obj.enumerator;

public enum StatusTaxiEnum {
    LIVRE("L"),
    OCUPADO("O");

    private final String data;

    StatusTaxiEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
