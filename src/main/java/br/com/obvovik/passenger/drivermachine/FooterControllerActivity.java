package br.com.obvovik.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;

import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/**
 * Screen with the footer: the main button and the settings, history, favourites and authorization
 * tabs. onCreate calls the setContentView() hook and then inicializarView(); subclasses override the
 * do...Pressed hooks.
 */
public class FooterControllerActivity extends BaseFragmentActivity {

    protected Tracker mTracker;
    protected Button imgMainButton;
    protected ImageView imgConfig, imgHistorico, imgFavoritos, imgAutorizacao;
    protected StatusMainButtonEnum statusMainButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((CustomApplication) getApplication()).getDefaultTracker();
        setContentView();
        inicializarView();
    }

    protected void setContentView() {
    }

    protected void inicializarView() {
        imgMainButton = (Button) findViewById(R.id.imgMainButton);
        imgConfig = (ImageView) findViewById(R.id.imgConfig);
        imgHistorico = (ImageView) findViewById(R.id.imgHistorico);
        imgFavoritos = (ImageView) findViewById(R.id.imgFavoritos);
        imgAutorizacao = (ImageView) findViewById(R.id.imgAutorizacao);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == imgMainButton) {
                    doMainButtonPressed();
                } else if (v == imgConfig) {
                    doConfigPressed();
                } else if (v == imgHistorico) {
                    doHistoricoPressed();
                } else if (v == imgFavoritos) {
                    doFavoritosPressed();
                } else {
                    doAutorizacao();
                }
            }
        };
        imgMainButton.setOnClickListener(listener);
        imgConfig.setOnClickListener(listener);
        imgHistorico.setOnClickListener(listener);
        imgFavoritos.setOnClickListener(listener);
        imgAutorizacao.setOnClickListener(listener);
    }

    /** The main button shows the constant's name and keeps it in statusMainButton. */
    public void setMainButton(StatusMainButtonEnum status) {
        statusMainButton = status;
        imgMainButton.setText(status.name());
    }

    protected void doMainButtonPressed() {
    }

    protected void doConfigPressed() {
    }

    protected void doHistoricoPressed() {
    }

    protected void doFavoritosPressed() {
    }

    protected void doCalculadoraPressed() {
    }

    protected void doAutorizacao() {
    }

    /** Forces the logout, forgets the stored ride and returns to the login screen as a new task. */
    protected void logout() {
        ClienteSetupObj.forcarLogout(this);
        SolicitacaoSetupObj.carregar(this).apagar(this);
        Intent it = new Intent(this, LoginActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }
}
