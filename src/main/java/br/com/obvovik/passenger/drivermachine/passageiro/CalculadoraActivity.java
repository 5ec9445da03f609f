/*
 * Shows the route's distance and time between the shared origin and destination addresses. If the
 * destination has no street name, it shows a prompt and requests no route. Otherwise DesenharRota
 * estimates the route from origin to destination, and the callback formats the answer into the
 * text.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.servico.rota.DesenharRota;
import br.com.obvovik.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Fare calculator screen: the route's distance and time between the chosen origin and destination
 * (no fare source is named); without a destination it asks for one.
 */
public class CalculadoraActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculadora);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.calculadora);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView txtEstimativa = (TextView) findViewById(R.id.txtEstimativa);
        EnderecoObj destino = EnderecoObj.getInstanceDestino();
        // An empty street name counts as no destination chosen, and the return skips the route
        // request.
        if (Util.ehVazio(destino.getLogradouro())) {
            txtEstimativa.setText(R.string.calculadoraSemDestino);
            return;
        }
        // The points go origin first, destination second.
        LatLng[] pontos = {EnderecoObj.getInstanceOrigem().getLatLng(), destino.getLatLng()};
        DesenharRota.getInstance().estimar(pontos, this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // A null answer leaves the text as the layout set it, and the error text is
                // ignored.
                if (resposta != null) {
                    txtEstimativa.setText(Util.getEstimativaFormatada(CalculadoraActivity.this, (Serializable[]) resposta));
                }
            }
        });
    }
}
