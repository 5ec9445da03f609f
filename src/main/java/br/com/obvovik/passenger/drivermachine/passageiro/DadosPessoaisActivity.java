/*
 * Shows the client's stored name, e-mail and phone, each passed through Util.getSafeString before
 * it is formatted into its label string.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.util.Util;

/**
 * The client's name, e-mail and phone as stored at login.
 */
public class DadosPessoaisActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dadospessoais);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.lblDadosPessoais);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The client setup is loaded once here and read for all three fields.
        ClienteSetupObj cliente = ClienteSetupObj.carregar(this);
        ((TextView) findViewById(R.id.txtNome)).setText(getString(R.string.labelNome, Util.getSafeString(cliente.getNome())));
        ((TextView) findViewById(R.id.txtEmail)).setText(getString(R.string.labelEmail, Util.getSafeString(cliente.getEmail())));
        ((TextView) findViewById(R.id.txtTelefone)).setText(getString(R.string.labelTelefone, Util.getSafeString(cliente.getTelefone())));
    }
}
