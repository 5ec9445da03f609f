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
import br.com.obvovik.passenger.drivermachine.util.Util;

/**
 * Summary of the ride before it is requested: origin, destination, payment and schedule.
 * Confirming returns RESULT_OK with the estimate extras (empty: no estimate service is named).
 */
public class ConfirmarCorridaActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmarcorrida);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.confirmarCorrida);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Intent it = getIntent();
        String tipo = it.getStringExtra(ChamarTaxiActivity.TIPO_PAGAMENTO);
        TipoPagamentoObj pagamento = ClienteSetupObj.carregar(this).getTipoPagamento(tipo);
        ((TextView) findViewById(R.id.txtOrigem)).setText(getString(R.string.labelOrigem, EnderecoObj.getInstanceOrigem().getEndereco()));
        ((TextView) findViewById(R.id.txtDestino)).setText(getString(R.string.labelDestino, EnderecoObj.getInstanceDestino().getEndereco()));
        ((TextView) findViewById(R.id.txtPagamento)).setText(getString(R.string.labelPagamento, pagamento != null ? pagamento.getNome() : Util.getSafeString(tipo)));

        TextView txtAgendamento = (TextView) findViewById(R.id.txtAgendamento);
        String data = it.getStringExtra(ChamarTaxiActivity.AGENDAMENTO_DATA);
        if (data != null) {
            txtAgendamento.setText(getString(R.string.labelAgendamento, data + " " + it.getStringExtra(ChamarTaxiActivity.AGENDAMENTO_HORA)));
        } else {
            txtAgendamento.setVisibility(View.GONE);
        }

        findViewById(R.id.btnConfirmarCorrida).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(ChamarTaxiActivity.ESTIMATIVA_VALOR, "");
                data.putExtra(ChamarTaxiActivity.ESTIMATIVA_MINUTOS, "");
                data.putExtra(ChamarTaxiActivity.ESTIMATIVA_KM, "");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
