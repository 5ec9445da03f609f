/*
 * Looks up the ride waiting for this client's authorization and, if there is one, lets the client
 * authorize it. On create it builds a pending-authorization request from the stored registration
 * id and client id. The answer either fills the message with the ride id and start address or
 * shows an error or a "none" text. The authorize button is made visible only after a ride arrives.
 * autorizar reuses the ids kept in the fields to accept that ride's finalization, and the screen
 * closes from the confirmation message's callback.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.AceitarFinalizacaoObj;
import br.com.obvovik.passenger.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.servico.AceitarFinalizacaoService;
import br.com.obvovik.passenger.drivermachine.servico.AutorizacaoPendenteService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * The ride waiting for the client's authorization, if any; authorizing accepts its finalization.
 */
public class AutorizacaoActivity extends BaseFragmentActivity {

    /**
     * Read once in onCreate and sent again by autorizar, so both requests carry the same user and
     * client.
     */
    private String userId;
    private String clienteId;
    /**
     * Set only when the pending-authorization answer holds a ride; it stays null otherwise.
     */
    private String solicitacaoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autorizacao);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.lblTabAutorizacao);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnAutorizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autorizar();
            }
        });

        userId = ConfiguracaoObj.carregar(this).getRegistroServidor().getRegistrationID();
        clienteId = ClienteSetupObj.carregar(this).getClienteID();
        AutorizacaoPendenteObj obj = new AutorizacaoPendenteObj();
        obj.setUser_id(userId);
        obj.setCliente_id(clienteId);
        // The callback receives either an error text or a DetalhesCorridaClienteObj.
        new AutorizacaoPendenteService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                TextView txtMensagem = (TextView) findViewById(R.id.txtMensagem);
                // The response is cast only when there is no error, so corrida is null both on
                // error and when the answer has no ride.
                DetalhesCorridaClienteObj.DetalhesCorridaJson corrida = msgErro == null ? ((DetalhesCorridaClienteObj) resposta).getResponse() : null;
                if (corrida == null) {
                    // An error text takes precedence; with no error and no ride, the "no
                    // authorization" string is shown.
                    txtMensagem.setText(msgErro != null ? msgErro : getString(R.string.nenhumaAutorizacao));
                } else {
                    solicitacaoId = corrida.getId();
                    txtMensagem.setText(getString(R.string.labelCorrida, solicitacaoId) + "\n" + Util.getSafeString(corrida.getEndereco_partida()));
                    // This is the only place this code shows the authorize button, and it runs
                    // after solicitacaoId is set.
                    findViewById(R.id.btnAutorizar).setVisibility(View.VISIBLE);
                }
            }
        }).enviar(obj);
    }

    /**
     * Sends the ride id found on create, with the client and user ids, as an accepted
     * finalization.
     */
    private void autorizar() {
        AceitarFinalizacaoObj.SolicitacaoAceite aceite = new AceitarFinalizacaoObj.SolicitacaoAceite();
        aceite.setId(solicitacaoId);
        aceite.setCliente_id(clienteId);
        AceitarFinalizacaoObj obj = new AceitarFinalizacaoObj();
        obj.setUser_id(userId);
        obj.setSolicitacao(aceite);
        new AceitarFinalizacaoService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (msgErro != null) {
                    Util.showMessageAviso(AutorizacaoActivity.this, msgErro);
                } else {
                    // finish is called from the message's callback, so the screen stays open on
                    // error.
                    Util.showMessageAviso(AutorizacaoActivity.this, R.string.autorizacaoOk, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            finish();
                        }
                    });
                }
            }
        }).enviar(obj);
    }
}
