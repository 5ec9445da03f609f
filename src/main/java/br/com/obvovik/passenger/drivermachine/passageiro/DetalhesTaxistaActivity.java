/*
 * Shows the driver's name, car model and plate for the current ride. The request combines three
 * stored ids: the client id, the ride (solicitação) id and the registration id. The answer fills
 * the labels, and an error is shown as a message with the labels left as laid out. The service is
 * kept in a field so that onPause can hide its progress indicator.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Driver, car and plate of the active ride.
 */
public class DetalhesTaxistaActivity extends BaseFragmentActivity {

    /**
     * Kept in a field rather than as a local, because onPause needs it to hide the progress
     * indicator.
     */
    private DetalhesTaxistaService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhestaxista);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhesTaxista);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The client, ride and user ids each come from a different stored setup.
        DetalhesTaxistaObj obj = new DetalhesTaxistaObj();
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        obj.setId(SolicitacaoSetupObj.carregar(this).getSolicitacaoID());
        obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getRegistrationID());
        service = new DetalhesTaxistaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // On error the message is shown and the return leaves the labels untouched.
                if (msgErro != null) {
                    Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro);
                    return;
                }
                // The chain expects response, driver and vehicle all to be present in a successful
                // answer.
                DetalhesTaxistaObj.Taxista taxista = ((DetalhesTaxistaObj) resposta).getResponse().getTaxista();
                ((TextView) findViewById(R.id.txtNomeTaxista)).setText(getString(R.string.labelNome, taxista.getNome()));
                ((TextView) findViewById(R.id.txtVeiculo)).setText(getString(R.string.labelVeiculo, taxista.getVeiculo().getModelo()));
                ((TextView) findViewById(R.id.txtPlaca)).setText(getString(R.string.labelPlaca, taxista.getVeiculo().getPlaca()));
            }
        });
        service.enviar(obj);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including while the request is still pending.
        service.hideProgress();
    }
}
