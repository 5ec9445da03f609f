/*
 * Asks the server for the client's active ride, posting the user and client ids and parsing the
 * reply into DetalhesCorridaClienteObj. The static checks build such a request from the stored
 * client and configuration, then send it. They reduce the reply to SAME_STATUS or DIFF_STATUS by
 * comparing one value from the server's ride with the same value in the stored
 * SolicitacaoSetupObj, and hand that enum to the caller's callback with any error message.
 */
package br.com.obvovik.passenger.drivermachine.servico;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the client's active ride. The static checks compare it with the stored ride after a
 * post that got no answer.
 */
public class ObterCorridaAtivaClienteService extends CoreCommJ {

    private static final String URL = "solicitacao/ativa";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";

    private DetalhesCorridaClienteObj objeto;

    public ObterCorridaAtivaClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, DetalhesCorridaClienteObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Only a DetalhesCorridaClienteObj is accepted. It is stored before super.enviar() because
        // prepareToSend reads its two ids.
        this.objeto = (DetalhesCorridaClienteObj) obj;
        return super.enviar();
    }

    /**
     * Answers DIFF_STATUS when the server's ride status (an ended ride counting as none) differs from
     * the stored one, SAME_STATUS when it is the same or the check failed.
     */
    public static void checkStatusSolicitacao(Context ctx, ICallback callback) {
        check(ctx, callback, false);
    }

    /**
     * Same as checkStatusSolicitacao, comparing the ride registration instead of the status.
     */
    public static void checkStatusRegistroCorrida(Context ctx, ICallback callback) {
        check(ctx, callback, true);
    }

    private static void check(Context ctx, final ICallback callback, final boolean registro) {
        // The stored ride is loaded before the request is sent, so the comparison uses the state
        // saved at call time, not anything saved while the request is in flight.
        final SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        ObterCorridaAtivaClienteService s = new ObterCorridaAtivaClienteService(ctx, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // SAME_STATUS is the default, so a null or unsuccessful reply never yields
                // DIFF_STATUS.
                ErrConnStatusEnum ret = ErrConnStatusEnum.SAME_STATUS;
                if (resposta != null && ((DetalhesCorridaClienteObj) resposta).isSuccess()) {
                    DetalhesCorridaClienteObj.DetalhesCorridaJson r = ((DetalhesCorridaClienteObj) resposta).getResponse();
                    String servidor = null;
                    String local;
                    if (registro) {
                        // In registration mode, a missing ride or a missing registration on either
                        // side leaves that side null.
                        if (r != null && r.getRegistroCorrida() != null) servidor = r.getRegistroCorrida().getRegistro();
                        local = solObj.getRegistroCorrida() != null ? solObj.getRegistroCorrida().getRegistro() : null;
                    } else {
                        if (r != null && r.getStatusSolicitacao() != null) servidor = r.getStatusSolicitacao().getStatus();
                        // An ended ride on the server is an earlier one: for a new request, the same as none.
                        if (Arrays.asList(StatusSolicitacaoEnum.FINALIZADO.getData(), StatusSolicitacaoEnum.NAO_ATENDIDO.getData(), StatusSolicitacaoEnum.CANCELADO.getData()).contains(servidor)) servidor = null;
                        // Status mode reads the stored status without null checks, so the stored
                        // ride must have a solicitacao with a status object.
                        local = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
                    }
                    // If the server and stored values are equal, the answer is SAME_STATUS. A
                    // server ride that has ended becomes null and so differs from a stored ride
                    // that still has a status, giving DIFF_STATUS.
                    if (!Util.getSafeString(servidor).equals(Util.getSafeString(local))) {
                        ret = ErrConnStatusEnum.DIFF_STATUS;
                    }
                }
                // The callback gets the enum in place of the parsed reply. The error message is
                // passed through unchanged, so callers must check msgErro themselves.
                callback.callback(msgErro, ret);
            }
        });
        DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
        // The client id and registration id come from stored setup, so both must have been saved
        // before a check runs.
        obj.setCliente_id(ClienteSetupObj.carregar(ctx).getClienteID());
        obj.setUser_id(ConfiguracaoObj.carregar(ctx).getRegistroServidor().getRegistrationID());
        s.enviar(obj);
    }

}
