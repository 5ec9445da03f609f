/*
 * Base for the screens with a footer. onCreate first takes the tracker shared through
 * CustomApplication, then calls the empty setContentView() hook and then inicializarView, which
 * finds the six footer views and sends every click through one listener to an overridable hook.
 * The tab hooks all go through abrirAba, which starts the screen and sets its animations, while
 * the main button hook does nothing here. Subclasses call setMainButton to change the button's
 * label and logout to clear the stored session.
 */
package br.com.obvovik.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;

import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.AutorizacaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.CalculadoraActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MeusTaxistasFavoritosActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MinhasCorridasActivity;

/**
 * Screen with the footer: the main button and the settings, history, favourites, calculator and
 * authorization tabs. onCreate calls the setContentView() hook and then inicializarView(); each
 * do...Pressed hook opens its tab's screen, and a subclass overrides it to change that.
 */
public class FooterControllerActivity extends BaseFragmentActivity {

    /**
     * The same Tracker instance for every screen, because getDefaultTracker creates it only once.
     */
    protected Tracker mTracker;
    protected Button imgMainButton;
    protected ImageView imgConfig, imgHistorico, imgFavoritos, imgCalculadora, imgAutorizacao;
    /**
     * Null until setMainButton is first called.
     */
    protected StatusMainButtonEnum statusMainButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((CustomApplication) getApplication()).getDefaultTracker();
        // A subclass must set a layout here that holds all six footer ids. inicializarView runs
        // next and looks them up, and a missing view leaves a null field whose setOnClickListener
        // call throws.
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
        imgCalculadora = (ImageView) findViewById(R.id.imgCalculadora);
        imgAutorizacao = (ImageView) findViewById(R.id.imgAutorizacao);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are compared by identity, so a view that was not stored in one of
                // these fields never matches a branch.
                if (v == imgMainButton) {
                    doMainButtonPressed();
                } else if (v == imgConfig) {
                    doConfigPressed();
                } else if (v == imgHistorico) {
                    doHistoricoPressed();
                } else if (v == imgFavoritos) {
                    doFavoritosPressed();
                } else if (v == imgCalculadora) {
                    doCalculadoraPressed();
                } else {
                    // The fallback branch. Of the six views registered below, only imgAutorizacao
                    // reaches it, but any other view given this listener would also open the
                    // authorization screen.
                    doAutorizacao();
                }
            }
        };
        imgMainButton.setOnClickListener(listener);
        imgConfig.setOnClickListener(listener);
        imgHistorico.setOnClickListener(listener);
        imgFavoritos.setOnClickListener(listener);
        imgCalculadora.setOnClickListener(listener);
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
        abrirAba(ConfiguracaoActivity.class, R.anim.anim_fade_in);
    }

    protected void doHistoricoPressed() {
        abrirAba(MinhasCorridasActivity.class, R.anim.anim_slide_up);
    }

    protected void doFavoritosPressed() {
        abrirAba(MeusTaxistasFavoritosActivity.class, R.anim.anim_slide_up);
    }

    protected void doCalculadoraPressed() {
        abrirAba(CalculadoraActivity.class, R.anim.anim_slide_up);
    }

    protected void doAutorizacao() {
        abrirAba(AutorizacaoActivity.class, R.anim.anim_slide_up);
    }

    private void abrirAba(Class<?> tela, int entrada) {
        startActivity(new Intent(this, tela));
        // This must run right after startActivity. The new screen enters with the given animation,
        // e.g. anim_slide_up for history, while this one stays put with anim_no_slide.
        overridePendingTransition(entrada, R.anim.anim_no_slide);
    }

    /**
     * Forces the logout, forgets the stored ride and the client's filters, and returns to the login
     * screen as a new task.
     */
    protected void logout() {
        // The login state is forced off before anything else is cleared, so LoginActivity, started
        // below, finds no logged-in client and shows its form.
        ClienteSetupObj.forcarLogout(this);
        FiltrosSolicitacaoSetupObj.esquecer();
        // The stored ride is loaded and then erased, so the next session does not see it.
        SolicitacaoSetupObj.carregar(this).apagar(this);
        Intent it = new Intent(this, LoginActivity.class);
        // CLEAR_TASK works only together with NEW_TASK. Together they remove every screen in the
        // task, so Back cannot return to a screen of the old session.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }
}
