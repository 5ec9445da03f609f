/*
 * Fills the about screen with the app name resource and a version label built from
 * ManagerUtil.getAppVersion, with a header back button that closes it.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.util.ManagerUtil;

/**
 * About screen: the app's name and version.
 */
public class SobrePassageiroActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sobrepassageiro);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.lblSobre);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.txtNomeApp)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.txtVersao)).setText(getString(R.string.labelVersao, ManagerUtil.getAppVersion(this)));
    }
}
