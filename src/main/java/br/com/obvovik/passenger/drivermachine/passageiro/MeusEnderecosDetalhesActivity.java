/*
 * Shows the nickname, street, district and city of one saved address taken from the starting
 * intent, each placed into its own label format string. The header back button only closes the
 * screen.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.util.Util;

/**
 * Shows one saved address, passed in EXTRA_INTENT by MeusEnderecosActivity.
 */
public class MeusEnderecosDetalhesActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meusenderecosdetalhes);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.endereco);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The address arrives as a serialized EnderecoJson under Intent.EXTRA_INTENT, so the
        // caller must put one there before starting this screen.
        ListaEnderecosObj.EnderecoJson endr = (ListaEnderecosObj.EnderecoJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
        // The city is a nested object. When it is missing, the label gets an empty string rather
        // than being hidden, so the city line still shows, with no value.
        String cidade = endr.getCidade() == null ? "" : Util.getSafeString(endr.getCidade().getNome_cidade());
        ((TextView) findViewById(R.id.txtApelido)).setText(getString(R.string.labelApelido, Util.getSafeString(endr.getApelido())));
        ((TextView) findViewById(R.id.txtEndereco)).setText(getString(R.string.labelEndereco, Util.getSafeString(endr.getEndereco())));
        ((TextView) findViewById(R.id.txtBairro)).setText(getString(R.string.labelBairro, Util.getSafeString(endr.getBairro())));
        ((TextView) findViewById(R.id.txtCidade)).setText(getString(R.string.labelCidade, cidade));
    }
}
