package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

public class MotivoCancelamentoObj extends DefaultObj {
    private MotivoCancelamentoJson[] response;

    public MotivoCancelamentoJson[] getResponse() {return response;}

    /**
     * A cancellation reason; also the reason of a cancelled ride in DetalhesCorridaJson.
     */
    public static class MotivoCancelamentoJson implements Serializable {
        private String id;
        private String motivo;

        public String getId() {return id;}
        public String getMotivo() {return motivo;}

        /** The text shown in the list of reasons. */
        @Override
        public String toString() {return motivo;}
    }
}
