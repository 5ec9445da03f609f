/*
 * Shows the ride summary and returns the client's choice to the caller. Origin and destination
 * come from the shared EnderecoObj instances, and payment and schedule come from the intent
 * extras. When the client setup enables estimates, DesenharRota fills the estimativa field
 * asynchronously. Confirming reads that field at click time, so the estimate extras are present
 * only if the route answer came back first. Back returns RESULT_CANCELED.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.servico.rota.DesenharRota;
import br.com.obvovik.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Locale;

/**
 * Summary of the ride before it is requested: origin, destination, payment, schedule and, for a
 * client shown estimates, the route's distance and time. Confirming returns RESULT_OK with that
 * estimate in km and minutes when the route came back; no fare source is named, so no value.
 */
public class ConfirmarCorridaActivity extends BaseFragmentActivity {

    /** The route's {metres, seconds}, once the directions answer came. */
    private Serializable[] estimativa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmarcorrida);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.confirmarCorrida);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit cancel tells the caller that the ride was not confirmed.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Intent it = getIntent();
        String tipo = it.getStringExtra(ChamarTaxiActivity.TIPO_PAGAMENTO);
        // A payment type unknown to the client setup gives null, and the raw type string is shown
        // instead.
        TipoPagamentoObj pagamento = ClienteSetupObj.carregar(this).getTipoPagamento(tipo);
        ((TextView) findViewById(R.id.txtOrigem)).setText(getString(R.string.labelOrigem, EnderecoObj.getInstanceOrigem().getEndereco()));
        ((TextView) findViewById(R.id.txtDestino)).setText(getString(R.string.labelDestino, EnderecoObj.getInstanceDestino().getEndereco()));
        ((TextView) findViewById(R.id.txtPagamento)).setText(getString(R.string.labelPagamento, pagamento != null ? pagamento.getNome() : Util.getSafeString(tipo)));

        TextView txtAgendamento = (TextView) findViewById(R.id.txtAgendamento);
        String data = it.getStringExtra(ChamarTaxiActivity.AGENDAMENTO_DATA);
        // The time extra is read only when a date was passed; without a date the schedule line is
        // hidden.
        if (data != null) {
            txtAgendamento.setText(getString(R.string.labelAgendamento, data + " " + it.getStringExtra(ChamarTaxiActivity.AGENDAMENTO_HORA)));
        } else {
            txtAgendamento.setVisibility(View.GONE);
        }

        // With estimates disabled, estimativa stays null and confirming returns no estimate
        // extras.
        if (ClienteSetupObj.carregar(this).getExibir_estimativa_corrida()) {
            final TextView txtEstimativa = (TextView) findViewById(R.id.txtEstimativa);
            LatLng[] pontos = {EnderecoObj.getInstanceOrigem().getLatLng(), EnderecoObj.getInstanceDestino().getLatLng()};
            DesenharRota.getInstance().estimar(pontos, this, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    // The field is assigned even when the answer is null, so a failed route leaves
                    // no estimate for the result.
                    estimativa = (Serializable[]) resposta;
                    if (estimativa != null) {
                        txtEstimativa.setText(Util.getEstimativaFormatada(ConfirmarCorridaActivity.this, estimativa));
                    }
                }
            });
        }

        findViewById(R.id.btnConfirmarCorrida).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (estimativa != null) {
                    // Seconds are divided by 60 and rounded, so 754 s becomes 12.57 and is sent as
                    // "13". The element must be a Long, or the cast throws.
                    data.putExtra(ChamarTaxiActivity.ESTIMATIVA_MINUTOS, String.valueOf(Math.round((Long) estimativa[1] / 60.0)));
                    // Metres are divided by 1000 with two decimals, so 12345 m becomes "12.35".
                    // Locale.US keeps the decimal point a dot whatever the device locale.
                    data.putExtra(ChamarTaxiActivity.ESTIMATIVA_KM, String.format(Locale.US, "%.2f", (Long) estimativa[0] / 1000.0));
                }
                // RESULT_OK is sent even without an estimate; data then carries no extras.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
