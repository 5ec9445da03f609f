/*
 * Sends the client's rating of a driver after a ride. Nothing is requested on create; the send
 * button calls enviar. enviar reads the ride and driver ids from the intent, the stars and the
 * comment from the layout, and the registration id from the stored configuration. On success the
 * screen closes from the confirmation message's callback. On error the message is shown and the
 * screen stays open so the client can retry.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Rating of the driver after a finished ride: ride id in EXTRA_INITIAL_INTENTS, driver id in
 * EXTRA_INTENT.
 */
public class AvaliarTaxistaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avaliartaxista);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.avaliarTaxista);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnEnviarAvaliacao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar();
            }
        });
    }

    private void enviar() {
        AvaliarTaxistaObj.Avaliacao avaliacao = new AvaliarTaxistaObj.Avaliacao();
        // Both ids are read at send time from the launching intent; an absent extra gives null.
        avaliacao.setId(getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS));
        avaliacao.setTaxista_id(getIntent().getStringExtra(Intent.EXTRA_INTENT));
        // The float rating is truncated, not rounded, so 3.5 stars is sent as 3.
        avaliacao.setAvaliacao((int) ((RatingBar) findViewById(R.id.ratingTaxista)).getRating());
        avaliacao.setComentario(((EditText) findViewById(R.id.edtComentario)).getText().toString());

        AvaliarTaxistaObj obj = new AvaliarTaxistaObj();
        // The registration id identifies the user for the service.
        obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getRegistrationID());
        obj.setSolicitacao(avaliacao);

        new AvaliarTaxistaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (msgErro != null) {
                    // The screen stays open after an error, so the rating can be sent again.
                    Util.showMessageAviso(AvaliarTaxistaActivity.this, msgErro);
                } else {
                    Util.showMessageAviso(AvaliarTaxistaActivity.this, R.string.avaliacaoEnviada, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            // The screen closes only from this callback, after a successful send.
                            finish();
                        }
                    });
                }
            }
        }).enviar(obj);
    }
}
