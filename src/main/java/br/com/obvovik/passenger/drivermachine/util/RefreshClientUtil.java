/*
 * Chains two service calls. A login built from the stored setup runs without a wait dialog, and
 * its callback, whatever the outcome, starts the flags request; that request's callback finally
 * reports to the caller. The stored client is updated only by a successful login, and the
 * in-memory flag list only by a successful flags answer.
 */
package br.com.obvovik.passenger.drivermachine.util;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.json.BandeiraObj;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.servico.BandeiraService;
import br.com.obvovik.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;

import java.io.Serializable;

/**
 * Reloads the client's data in the background: a silent login with the stored e-mail and password,
 * then the voucher flags.
 */
public class RefreshClientUtil {

    /**
     * The callback (may be null) gets Boolean.TRUE when the client data was reloaded from a
     * successful login, Boolean.FALSE otherwise.
     */
    public static void refreshClientData(final Context ctx, final ICallback callback) {
        final ClienteSetupObj cliObj = ClienteSetupObj.carregar(ctx);
        // On a connection failure resposta is null, so the cast is skipped and atualizou stays
        // false.
        LoginPassageiroService serviceLogin = new LoginPassageiroService(ctx, new ICallback2() {
            @Override
            public void callback(String msgErro, Serializable resposta, boolean connectionError) {
                boolean atualizou = false;
                if (resposta != null && ((LoginObj) resposta).isSuccess()) {
                    // The stored e-mail and password are passed back in together with the login
                    // answer.
                    cliObj.carregarFromLoginObj(ctx, (LoginObj) resposta, cliObj.getEmail(), cliObj.getSenha());
                    atualizou = true;
                }
                // Runs after a failed login too, so the flags are requested in every case.
                carregarBandeiras(ctx, atualizou, callback);
            }
        });
        LoginObj obj = new LoginObj();
        obj.setUser_id(ConfiguracaoObj.carregar(ctx).getRegistroServidor().getRegistrationID());
        obj.setLogin(cliObj.getEmail());
        obj.setSenha(cliObj.getSenha());
        obj.setVersao(ManagerUtil.getAppVersion(ctx));
        // No wait dialog for this background refresh.
        serviceLogin.setShowProgress(false);
        serviceLogin.enviar(obj);
    }

    private static void carregarBandeiras(final Context ctx, final boolean atualizou, final ICallback callback) {
        BandeiraService serviceBandeira = new BandeiraService(ctx, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null && ((BandeiraObj) resposta).isSuccess()) {
                    BandeiraUtil.setListaBandeiras(ctx, ((BandeiraObj) resposta).getResponse());
                }
                if (callback != null) {
                    // The Boolean reflects only the login, not whether the flags loaded; msgErro
                    // is always null here.
                    callback.callback(null, Boolean.valueOf(atualizou));
                }
            }
        });
        serviceBandeira.enviar(new BandeiraObj());
    }

}
