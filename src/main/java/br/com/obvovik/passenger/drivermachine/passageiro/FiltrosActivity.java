/*
 * Lists the request filters from the client setup, one check row each, through FiltrosAdapter. The
 * filters array and the adapter's check array share indexes. On every pause each filter's checked
 * state is stored under its string identifier and saved.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.adapter.FiltrosAdapter;

/**
 * The client's request filters as check rows; the choices are stored when the screen is left.
 */
public class FiltrosActivity extends BaseFragmentActivity {

    /**
     * Same order as the adapter's rows; index i here matches check[i] in onPause.
     */
    private LoginObj.FiltroSolicitacao[] filtros;
    private FiltrosAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtros);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.lblFiltros);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The filters come from the client setup loaded at login.
        filtros = ClienteSetupObj.carregar(this).getFiltros_solicitacao();
        adapter = new FiltrosAdapter(this, filtros);
        ((ListView) findViewById(R.id.listaFiltros)).setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Back button and system back both pass here, so the choices are kept either way.
        FiltrosSolicitacaoSetupObj setup = FiltrosSolicitacaoSetupObj.carregar(this, filtros);
        // The check array is expected to hold one entry per filter, in the same order.
        Boolean[] check = adapter.getCheckArray();
        for (int i = 0; i < filtros.length; i++) {
            // Each value is stored by the filter's string identifier, not by its position.
            setup.setValue(filtros[i].getStringIdentifier(), check[i]);
        }
        // The save runs on every pause, not only when the client presses back.
        setup.salvar(this);
    }
}
