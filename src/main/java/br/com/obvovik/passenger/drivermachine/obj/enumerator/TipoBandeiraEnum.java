package br.com.obvovik.passenger.drivermachine.obj.enumerator;

/**
 * Kind of fleet of the client's flag (ClienteSetupObj.tipoBandeira).
 */
public enum TipoBandeiraEnum {
    TAXI("T"),
    MOTO_TAXI("M"),
    TAXI_EXECUTIVO("E");

    private final String data;

    TipoBandeiraEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
