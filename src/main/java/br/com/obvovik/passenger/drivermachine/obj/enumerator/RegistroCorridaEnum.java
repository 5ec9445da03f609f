package br.com.obvovik.passenger.drivermachine.obj.enumerator;

/**
 * Ride registrations (events after acceptance); getData() is the code on the wire.
 */
public enum RegistroCorridaEnum {
    CHEGADA_AO_LOCAL("CAL"),
    PASSAGEIRO_MARCA_QUE_ENTROU("PME"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("TME");

    private final String data;

    RegistroCorridaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
