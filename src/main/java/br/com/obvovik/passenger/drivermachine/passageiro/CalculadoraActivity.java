package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;

/**
 * Fare calculator screen; the code gives it no logic, so it shows the header only.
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
    }
}
