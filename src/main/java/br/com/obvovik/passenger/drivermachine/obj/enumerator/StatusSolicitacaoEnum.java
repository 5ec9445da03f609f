package br.com.obvovik.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/**
 * Status of a ride; getData() is the code on the wire.
 */
public enum StatusSolicitacaoEnum {
    PENDENTE("PEN"),
    PENDENTE_OLD("PENO"),
    AGUARDANDO_LIBERACAO("AGL"),
    AGUARDANDO_ACEITE("AGA"),
    ACEITO("ACE"),
    EM_ANDAMENTO("EAN"),
    FINALIZADO("FIN"),
    NAO_ATENDIDO("NAT"),
    CANCELADO("CAN");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * True while the stored ride has a status other than empty, finished, not attended or
     * cancelled.
     */
    public static boolean isSolicitacaoAtiva(Context ctx) {
        String status = SolicitacaoSetupObj.carregar(ctx).getSolicitacao().getStatusSolicitacao().getStatus();
        return status != null && status.length() > 0 && !FINALIZADO.data.equals(status)
                && !NAO_ATENDIDO.data.equals(status) && !CANCELADO.data.equals(status);
    }
}
