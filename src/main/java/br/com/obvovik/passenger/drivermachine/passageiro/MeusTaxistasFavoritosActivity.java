/*
 * Lets the client type a driver code, looks it up on the server, and then offers a button that
 * opens the ride request screen for that driver. The search result is kept in the taxista field,
 * which the call button reads. Each reply either replaces that field or clears it, and the call
 * button's visibility then follows whether a driver is held.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.servico.BuscarCadastroTaxistaService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Looks a driver up by code; the driver found can then be called directly.
 */
public class MeusTaxistasFavoritosActivity extends BaseFragmentActivity {

    /**
     * Driver from the last successful search; null after a failed one.
     */
    private BuscarCadastroTaxistaObj.TaxistaJson taxista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meustaxistasfavoritos);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.lblMeusTaxistas);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnBuscarTaxista).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code exactly as typed, an empty string included, with no trimming or
                // validation here.
                buscar(((EditText) findViewById(R.id.edtCodigoTaxista)).getText().toString());
            }
        });
        findViewById(R.id.btnChamarTaxista).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MeusTaxistasFavoritosActivity.this, ChamarTaxiActivity.class);
                // Passes only the driver id to ChamarTaxiActivity, keyed by
                // Intent.EXTRA_INITIAL_INTENTS, and finishes so that going back does not return
                // here.
                it.putExtra(Intent.EXTRA_INITIAL_INTENTS, taxista.getId());
                startActivity(it);
                finish();
            }
        });
    }

    private void buscar(String codigo) {
        BuscarCadastroTaxistaObj obj = new BuscarCadastroTaxistaObj();
        // The lookup is tagged with the registration id from the saved configuration.
        obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getRegistrationID());
        obj.setId(codigo);
        new BuscarCadastroTaxistaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                TextView txtTaxista = (TextView) findViewById(R.id.txtTaxista);
                if (msgErro != null) {
                    taxista = null;
                    txtTaxista.setText(msgErro);
                } else {
                    taxista = ((BuscarCadastroTaxistaObj) resposta).getResponse();
                    txtTaxista.setText(getString(R.string.labelNome, taxista.getNome()));
                }
                // Visibility is set from taxista after either branch, so an error hides the call
                // button and a found driver shows it.
                findViewById(R.id.btnChamarTaxista).setVisibility(taxista != null ? View.VISIBLE : View.GONE);
            }
        }).enviar(obj);
    }
}
