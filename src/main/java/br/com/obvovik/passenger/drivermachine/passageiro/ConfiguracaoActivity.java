/*
 * Shows the passenger settings menu, where each row opens another screen and the exit row calls
 * logout(). Rows are hidden based on the stored ClienteSetupObj and the login mode: the name row
 * when getLoginCPF is true, cards without the in-app card payment type, scheduling when it is not
 * allowed, and favourites when driver selection is off. The back key, the header back button and
 * the main button all return to MainPassageiroActivity with FLAG_ACTIVITY_CLEAR_TOP. Resume and
 * pause toggle the CheckApp running flag.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.FooterControllerActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.util.CheckApp;
import br.com.obvovik.passenger.drivermachine.util.Util;

public class ConfiguracaoActivity extends FooterControllerActivity {
	private View laySobre;
	private View layMeusCartoes;
	private View laySair;
	private View layNome;
	private View layHistorico;
	private View layFavorito;
	private View layConfAgendamento;
	
	private Button btnBackHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Overrides the base class's layout hook with the settings layout.
     */
    @Override
    public void setContentView() {
    	setContentView(R.layout.configuracao);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		// Marks the app as running while this screen is in the foreground; onPause clears the
		// flag.
		CheckApp.setRunning(true);	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		CheckApp.setRunning(false);		
	}

    /**
     * Empty body, so pressing the settings tab while this screen is showing has no effect.
     */
    @Override
    protected void doConfigPressed() {
    }
    
    @Override
	protected void doMainButtonPressed() {
	   Intent it = new Intent(this, MainPassageiroActivity.class);
       // CLEAR_TOP finishes any activities above an existing MainPassageiroActivity in the task,
       // so going back to it does not keep stacking screens.
       it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       startActivity(it);
	}

    @Override
    public void inicializarView() {
    	super.inicializarView();
    	
    	// Only the favourite-drivers label changes for these variants; otherwise the layout's text
    	// stays.
    	if(Util.isMotoTaxi(this)) {
			TextView txtTaxistas = ((TextView)findViewById(R.id.txtLabelMeusTaxistas));
			txtTaxistas.setText(R.string.moto_meusTaxistas);
		}else if(Util.isTaxiExecutivo(this)) {
			TextView txtTaxistas = ((TextView)findViewById(R.id.txtLabelMeusTaxistas));
			txtTaxistas.setText(R.string.carro_meusTaxistas);
		}
    	
    	btnBackHeader = (Button)findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// The footer shows the map button, and the config tab icon is switched to its pressed
		// image to mark the current tab.
		setMainButton(StatusMainButtonEnum.MAPA);		
		imgConfig.setImageResource(R.drawable.tabbarconfigpress);
		// Every menu row opens its screen with the same slide-left enter and exit animation pair.
		laySobre = findViewById(R.id.layConfSobre);
		laySobre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfiguracaoActivity.this, SobrePassageiroActivity.class);
				startActivity(it);
	        	overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});
		
		layMeusCartoes = findViewById(R.id.layMeusCartoes);
		layMeusCartoes.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfiguracaoActivity.this, MeusCartoesActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});
		
		laySair = findViewById(R.id.layConfSair);
		laySair.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		layNome = findViewById(R.id.layConfNome);
		layNome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfiguracaoActivity.this, DadosPessoaisActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});				
		
		if(Util.getLoginCPF(this)) {			
			layNome.setVisibility(View.GONE);
		}
		layHistorico = findViewById(R.id.layConfHist);
		layHistorico.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfiguracaoActivity.this, MinhasCorridasActivity.class);
				it.putExtra(Intent.EXTRA_INTENT, "");
				startActivity(it);
				overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});
		layFavorito = findViewById(R.id.layConfFavoritos);
		layFavorito.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfiguracaoActivity.this, MeusTaxistasFavoritosActivity.class);
				it.putExtra(Intent.EXTRA_INTENT, "");
				startActivity(it);
				overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});
		
		findViewById(R.id.layConfEnderecos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The EXTRA_INTENT string opens the addresses in their settings mode (details on tap).
				Intent it = new Intent(ConfiguracaoActivity.this, MeusEnderecosActivity.class);
				it.putExtra(Intent.EXTRA_INTENT, "");
				startActivity(it);
				overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});
		
		layConfAgendamento = findViewById(R.id.layConfAgendamento);
		layConfAgendamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent it = new Intent(ConfiguracaoActivity.this, ListaCorridasAgendadasActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});
		
		ClienteSetupObj cliente = ClienteSetupObj.carregar(this);
		// The cards entry only shows when the client has the in-app card payment type configured.
		if(cliente.getTipoPagamento(TipoPagamentoObj.CARTAO_APP) == null) {
			layMeusCartoes.setVisibility(View.GONE);
		}
		
		cliente = ClienteSetupObj.carregar(this);
		// The setup is loaded again before the scheduling and driver-selection flags are read;
		// each failing flag hides its row.
		if(!cliente.isPermitidoAgendarCorrida()) {
			layConfAgendamento.setVisibility(View.GONE);
		}
		
		if(!cliente.getPermiteSelecaoTaxista()) {
			layFavorito.setVisibility(View.GONE);
		}
		
		
    }
        

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Same tracked back handling as the card screen: the first key-down is consumed, and
        // back() runs on the matching uncanceled key-up.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            ret = true;
        }else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            back();   
        }
        
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Instead of finishing, this starts MainPassageiroActivity with CLEAR_TOP and a fade-out, so
     * back from settings lands on the main screen.
     */
    private void back() {
    	Intent it = new Intent(this, MainPassageiroActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        overridePendingTransition( R.anim.anim_no_slide, R.anim.anim_fade_out );
	}

    
}
