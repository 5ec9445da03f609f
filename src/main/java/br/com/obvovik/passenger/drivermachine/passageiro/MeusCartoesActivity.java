/*
 * Shows the customer's saved payment cards as rows built from the shared ClienteCartoesObj
 * singleton, and lets the user either pick one or manage them. The launching intent's
 * EXTRA_SELECIONAR_CARTAO flag sets the mode. In selection mode, tapping a row stores that card in
 * FormaPagamentoSetupObj and finishes with RESULT_OK. In manage mode, tapping a row offers to set
 * it as the principal card, and a trash icon deactivates the card. Both manage actions show a
 * confirmation dialog and send a request through a service; on success they update the singleton
 * and rebuild every row with preencherCartoes. Each row's tag holds its index into lista, which
 * links a tapped view back to its card.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.FooterControllerActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.obvovik.passenger.drivermachine.obj.json.DefinirCartaoPrincipalObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DesativarCartaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.obvovik.passenger.drivermachine.servico.DefinirCartaoPrincipalService;
import br.com.obvovik.passenger.drivermachine.servico.DesativarCartaoService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;
import br.com.obvovik.passenger.drivermachine.util.CheckApp;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class MeusCartoesActivity extends FooterControllerActivity
{	
	public static String EXTRA_SELECIONAR_CARTAO = "meus_cartoes_selecionar";
	public static String EXTRA_GERENCIAR_CARTAO = "meus_cartoes_gerenciar";
	
	/**
	 * True in selection mode. It is read once in onCreate and then checked for every row when
	 * listeners and the trash icon are set up.
	 */
	boolean isSelecionar;
	private Handler handler;
	private LayoutInflater mInflater;
	private TextView txtHeader;
	/**
	 * Snapshot of the singleton's cards, taken on each rebuild. Row tags index into it, so it must
	 * always be refreshed together with the rows.
	 */
	private ClienteCartoesObj.CartaoObj[] lista;
	ConfiguracaoObj configObj;
	ClienteCartoesObj cartoesObj;
	private TextView txtMensagem;
	private Button btnAdicionarCartao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent it = getIntent();
        isSelecionar = it.getBooleanExtra(EXTRA_SELECIONAR_CARTAO, false);
    }
	
	@Override
	public void setContentView()
	{
		handler = new Handler();
		// preencherCartoes needs this inflater to build each row, so it must be created before any
		// rebuild.
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.meus_cartoes);
	}

	@Override
	protected void doMainButtonPressed()
	{
		final Intent it = new Intent(MeusCartoesActivity.this, MainPassageiroActivity.class);
		// CLEAR_TOP removes activities stacked above an existing MainPassageiroActivity instead of
		// piling a new copy on top.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}
	
	@Override
    public void onPause() {
		super.onPause();
		// Clears the app-wide running flag in CheckApp; onResume sets it back to true.
		CheckApp.setRunning(false);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
  	  	CheckApp.setRunning(true);
  	  	// Config and cards are reloaded on every resume, so a card added in CartaoActivity appears
  	  	// when the user comes back.
  	  	configObj = ConfiguracaoObj.carregar(MeusCartoesActivity.this);
	  	
	  	cartoesObj = ClienteCartoesObj.getInstance();
	  	preencherCartoes();
    }
    
    /**
     * Rebuilds the card rows from scratch. It relies on mInflater from setContentView() and
     * txtMensagem from inicializarView() already being set.
     */
    private void preencherCartoes()
    {
    	lista = cartoesObj.getCartoes();
		
		ViewGroup grupo = (ViewGroup) findViewById(R.id.layCartoes);
		// Clearing first keeps rows from doubling up, since this runs on every resume and after
		// each successful server change.
		grupo.removeAllViews();

		// A null or empty list shows the empty-state message and adds no rows.
		if(lista == null || lista.length < 1)
		{
			txtMensagem.setVisibility(View.VISIBLE);
		}
		else
        {
        	txtMensagem.setVisibility(View.GONE);
			int contador = 0;
			for (ClienteCartoesObj.CartaoObj c : lista)
			{
				View linha = mInflater.inflate(R.layout.meus_cartoes_row, grupo, false);
				// The tag is the row's position in lista. For example, the third card gets tag 2,
				// and its listeners later read lista[2].
				linha.setTag(contador++);
				
				if(isSelecionar)
				{
					linha.setOnClickListener(selecionarClickListener);
				}
				else
				{
					linha.setOnClickListener(principalClickListener);
				}
				
				linha = alimentarView(c,linha);
				
				grupo.addView(linha);
			}
        }
    }

	@Override
	public void inicializarView()
	{
		super.inicializarView();
		
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.meusCartoes);
		
		txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		
		Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				finish();
				overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
			}
		});
		
		// Opens CartaoActivity to add a card; the new card shows up through the reload in
		// onResume.
		btnAdicionarCartao = (Button) findViewById(R.id.btnAdicionarCartao);
		btnAdicionarCartao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent addCartao = new Intent(MeusCartoesActivity.this, CartaoActivity.class);
	    		startActivity(addCartao);
	    		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
			}
		});
		
		setMainButton(StatusMainButtonEnum.MAPA);
	}
	
	/**
	 * Fills one row with the card's brand, masked number and holder name. It shows the principal
	 * label only when the card is principal, and it wires up or hides the trash area depending on
	 * the mode.
	 */
	private View alimentarView(final ClienteCartoesObj.CartaoObj cartao, View linha)
	{
		TextView txtBandeiraCartao = (TextView) linha.findViewById(R.id.txtBandeiraCartao);
		TextView txtNumeroCartao = (TextView) linha.findViewById(R.id.txtNumeroCartao);
		TextView txtCartaoPrincipal = (TextView) linha.findViewById(R.id.txtCartaoPrincipal);
		TextView txtNomeCartao = (TextView) linha.findViewById(R.id.txtNomeCartao);
		
		RelativeLayout layLixeira = (RelativeLayout) linha.findViewById(R.id.layLixeiraCartao);
		
		
		if(isSelecionar)
		{
			// Cards cannot be removed while picking one, so the trash area is hidden.
			layLixeira.setVisibility(View.GONE);
		}
		else
		{			
			//changing colors at the moment of the tap
			layLixeira.setOnClickListener(removerClickListener);
			
			// Tints the icon grey while pressed. Returning false leaves the event unconsumed, so
			// removerClickListener still receives the click.
			layLixeira.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					ImageView imgLixeira = (ImageView) v.findViewById(R.id.imgLixeiraCartao);
					
			        switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			            imgLixeira.setColorFilter(Color.rgb(150, 150, 150));
			            break;
			        case MotionEvent.ACTION_UP:
			        case MotionEvent.ACTION_POINTER_DOWN:
			           imgLixeira.clearColorFilter();
			           break;
			        }
			        return false;
				}
			});
		}
		
		txtBandeiraCartao.setText(cartao.getOperadora());
		// Only the last digits are shown; for example, 4321 is displayed as "**** **** **** 4321".
		txtNumeroCartao.setText("**** **** **** " + cartao.getUltimos_digitos());
		txtNomeCartao.setText(cartao.getNome_portador());
		
		if(cartao.isPrincipal())
		{
			txtCartaoPrincipal.setVisibility(View.VISIBLE);
		}
		else
		{
			txtCartaoPrincipal.setVisibility(View.GONE);
		}
	    
		return linha;
	}
	
	

	/**
	 * Manage-mode row tap. Its dialog callback sends the tapped card's id and the device
	 * registration id to DefinirCartaoPrincipalService.
	 */
	private View.OnClickListener principalClickListener = new View.OnClickListener() {

		
		@Override
		public void onClick(
				View v)
		{
			final int idx = ((Integer)v.getTag()).intValue(); 
			Util.showMessageAviso(MeusCartoesActivity.this, getString(R.string.definirCartaoPrincipalMessage), true, new ICallback ()
			{
				@Override
				public void callback(String msgErro, Serializable resposta)
				{
					DefinirCartaoPrincipalService service = new DefinirCartaoPrincipalService(MeusCartoesActivity.this, new ICallback2() {
						
						@Override
						public void callback(String msgErro, Serializable resposta, boolean connError)
						{
							// Success requires a non-null response with its success flag set;
							// anything else goes to the error branch.
							boolean ok = false;
							DefinirCartaoPrincipalObj obj = null;
							if(resposta != null)
							{
								obj = (DefinirCartaoPrincipalObj) resposta;
								ok = obj.isSuccess();
							}
							
							if(!ok)
							{
								// A connection error shows the generic internet message. Otherwise
								// the server's message is shown only if it is non-empty, so a
								// failure with no message is silent.
								if(connError)
								{
									Util.showMessageAviso(MeusCartoesActivity.this, getResources().getString(R.string.internetNOK));
								}
								else if(!Util.ehVazio(msgErro))
								{
									Util.showMessageAviso(MeusCartoesActivity.this, msgErro);
								}
							}
							else
							{
								// The singleton is fetched again if the field is null, before the
								// returned card id is marked principal and the rows are redrawn.
								if(cartoesObj == null)
								{
									cartoesObj = ClienteCartoesObj.getInstance();
								}
								cartoesObj.setCartaoPrincipal(obj.getCartao_cliente_id());
								preencherCartoes();
							}
						}
					});
					
					// idx was captured from the row tag at tap time, so it indexes lista as it
					// stood when the rows were built.
					String cartao_id = lista[idx].getId();
					DefinirCartaoPrincipalObj dcpObj = new DefinirCartaoPrincipalObj();
					dcpObj.setCartao_cliente_id(cartao_id);
					dcpObj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
					service.enviar(dcpObj);
				}
			}, null);
		}
	};
	
	/**
	 * Selection-mode row tap. It stores the card on FormaPagamentoSetupObj and finishes with
	 * RESULT_OK but no data intent, so the caller must read the choice from that object.
	 */
	private View.OnClickListener selecionarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			int idx = ((Integer)v.getTag()).intValue();
			FormaPagamentoSetupObj pagamentoObj = FormaPagamentoSetupObj.carregar(MeusCartoesActivity.this);
			pagamentoObj.setCartaoObj(lista[idx]);
			setResult(RESULT_OK);
			finish();
		}
	};

	
	/**
	 * Trash tap in manage mode. Its dialog callback asks DesativarCartaoService to deactivate the
	 * card.
	 */
	View.OnClickListener removerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			ViewGroup parentLayout = (ViewGroup) view.getParent();
			// The index tag lives on the row, so this requires the trash layout to be a direct
			// child of the row view.
			final int idx = ((Integer)parentLayout.getTag()).intValue();
			
			Util.showMessageAviso(MeusCartoesActivity.this, getString(R.string.removerCartaoMessage), true, new ICallback ()
			{
				@Override
				public void callback(String msgErro, Serializable resposta)
				{
					DesativarCartaoService desativarService = new DesativarCartaoService(MeusCartoesActivity.this, new ICallback2() {
						
						@Override
						public void callback(String msgErro, Serializable resposta, boolean connError)
						{
							boolean ok = false;
							DesativarCartaoObj obj = null;
							
							if(resposta != null)
							{
								obj = (DesativarCartaoObj)resposta;
								
								ok = obj.isSuccess();
							}
							if(!ok)
							{
								if(connError)
								{
									Util.showMessageAviso(MeusCartoesActivity.this, getResources().getString(R.string.internetNOK));
								}
								else if(!Util.ehVazio(msgErro))
								{
									Util.showMessageAviso(MeusCartoesActivity.this, msgErro);
								}
							}
							else
							{							
								if(cartoesObj == null)
								{
									cartoesObj = ClienteCartoesObj.getInstance();
								}
								// Removes the card from the singleton using the id the server sent
								// back.
								cartoesObj.removeCartao(obj.getCartao_cliente_id());
								
								// When the response carries a card object, that card is marked
								// principal before the success message and the rebuild.
								if(obj.getResponse() != null)
								{
									cartoesObj.setCartaoPrincipal(obj.getResponse().getId());
								}
								
								Util.showMessage(MeusCartoesActivity.this, R.string.cartaoCriadoTitlulo, 0, R.string.removerCartaoOk);
								
								preencherCartoes();
							}
						}
					});
					
					String cartao_id = lista[idx].getId();
					DesativarCartaoObj desativarObj = new DesativarCartaoObj();
					desativarObj.setCartao_cliente_id(cartao_id);
					desativarObj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
					desativarService.enviar(desativarObj);
				}
			}, null);
			
			
		}
	};

	
	@SuppressWarnings("deprecation")
	@Override
	protected void doHistoricoPressed() {
		

	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		
		// Only the first, non-repeated back press is tracked and consumed here; the navigation
		// itself happens on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
		    // Tell the framework to start tracking this event.
		    event.startTracking();
		    ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
	    return ret;
	}
	
    @SuppressWarnings("deprecation")
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        // Calls back() only for a tracked back key release that was not canceled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())
		{
        	back();
		}
        
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Back goes to ConfiguracaoActivity with CLEAR_TOP rather than just finishing this screen.
     */
    private void back()
    {
    	Intent it = new Intent(MeusCartoesActivity.this, ConfiguracaoActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
    }
}
