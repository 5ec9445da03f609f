/*
 * Lists the client's ride history held in the ClienteHistoricoObj singleton, one text row per
 * ride. This screen makes no server call of its own.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * The client's past rides from the login reply, or a message when there are none.
 */
public class MinhasCorridasActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minhascorridas);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.lblMinhasCorridas);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ClienteHistoricoObj.HistoricoJson[] historico = ClienteHistoricoObj.getInstance().getHistorico_passageiro();
        TextView txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        // A null history and an empty one both keep the message visible with the no-rides text and
        // return before the list gets an adapter.
        if (historico == null || historico.length == 0) {
            txtMensagem.setText(R.string.nenhumaCorrida);
            return;
        }
        txtMensagem.setVisibility(View.GONE);
        ArrayList<String> linhas = new ArrayList<String>();
        for (ClienteHistoricoObj.HistoricoJson h : historico) {
            // Each row is the date and time, a line break, then the start address, each passed
            // through Util.getSafeString.
            String linha = Util.getSafeString(h.getData_hora()) + "\n" + Util.getSafeString(h.getEndereco_partida());
            // A destination is added after an arrow only when Util.ehVazio says it is not empty.
            // For example, a ride from A to B gives "date\nA → B", and one with no destination
            // gives just "date\nA".
            if (!Util.ehVazio(h.getEndereco_desejado())) {
                linha += " → " + h.getEndereco_desejado();
            }
            linhas.add(linha);
        }
        ((ListView) findViewById(R.id.listaCorridas)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, linhas));
    }
}
