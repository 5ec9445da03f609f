/*
 * Lists the customer's saved addresses fetched through ListarEnderecosService, and either opens
 * one for detail or returns it to the caller. The mode depends on whether the launching intent
 * carries a string EXTRA_INTENT. With it, a tap opens MeusEnderecosDetalhesActivity; without it,
 * the tapped address is returned with RESULT_OK and back returns RESULT_CANCELED. onCreate builds
 * the views and the Handler. onResume sends a fresh request each time, and the callback moves onto
 * the Handler before filling the ListView, or before closing the screen after a notice when the
 * list is empty. A one-time global layout pass sizes the content area to the screen.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.adapter.MeusEnderecosAdapter;
import br.com.obvovik.passenger.drivermachine.servico.ListarEnderecosService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class MeusEnderecosActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

	private ListarEnderecosService listaEnderecosService;
	private ListaEnderecosObj.EnderecoJson[] listaEnderecosJson;
	private ListView listaEnderecos;
	private Handler handler;
	private View imgNavBar;
	/**
	 * Guards onGlobalLayout so the resize is applied only on the first layout pass.
	 */
	private boolean hitted = false;
	private MeusEnderecosAdapter adapter;
	private RelativeLayout relativeLayout;
	protected boolean ehConfiguracao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meusenderecos);
		
		Intent it = getIntent();
		
		// Only the presence of the extra matters, not its value.
		ehConfiguracao = it.getStringExtra(Intent.EXTRA_INTENT) != null; 
		
		inicializarView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		if(listaEnderecosService != null)
		{
			// Hides the service's progress indicator so it does not outlive the paused screen.
			listaEnderecosService.hideProgress();
		}
	}

	private void inicializarView()
	{
		listaEnderecos = (ListView)findViewById(R.id.listaEnderecos);
		listaEnderecos.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Null items are ignored, so tapping them does nothing.
				if(parent.getItemAtPosition(position)!=null)
				{
				    ListaEnderecosObj.EnderecoJson enderecoEscolhido = (ListaEnderecosObj.EnderecoJson) parent.getItemAtPosition(position);
				    
				    if(ehConfiguracao)
				    {
					    
					    Intent it = new Intent(MeusEnderecosActivity.this, MeusEnderecosDetalhesActivity.class);
					    it.putExtra(Intent.EXTRA_INTENT, enderecoEscolhido);
						startActivity(it);
						overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
				    }
				    else
				    {
					    Intent returnIntent = new Intent();
					    // The chosen EnderecoJson goes back to the caller under EXTRA_INTENT.
					    returnIntent.putExtra(Intent.EXTRA_INTENT, enderecoEscolhido);
						setResult(RESULT_OK, returnIntent);
						finish();
						overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
				    }
				}
				
			}
		});		
		
		((TextView)findViewById(R.id.txtHeader)).setText(R.string.meusenderecos);
		
		Button btnBackHeader = ((Button)findViewById(R.id.btnBackHeader));
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{			    
		    	if(!ehConfiguracao)
		    	{
		    		Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED, returnIntent);
		    	}
		    	
		    	finish();
		    	overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
		    }
		});
		
		imgNavBar = findViewById(R.id.imgNavbar);
				
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
		
		relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		// The activity itself is the listener, so onGlobalLayout runs once layout has measured
		// imgNavBar and its height can be read.
		relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		// The handler is created on the main thread, so runnables posted from the service callback
		// run there as well.
		handler = new Handler();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The service is built once and reused; every resume sends a new request with it.
		if(listaEnderecosService == null)
		{
			listaEnderecosService = new ListarEnderecosService(MeusEnderecosActivity.this, new ICallback(){

				@Override
				public void callback(final String msgErro, final Serializable resposta)
				{
					// The result is posted to the handler so that list and dialog updates run on
					// the handler's thread.
					handler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							boolean erro = true;
							
							if(resposta != null)
							{
								ListaEnderecosObj obj = (ListaEnderecosObj)resposta;
								if(obj.isSuccess())
								{
									erro = false;
									listaEnderecosJson = obj.getResponse();
									mostrarLista();
								}
							}
							// An error is shown only when the response is missing or unsuccessful
							// and msgErro is non-empty.
							if(erro && !Util.ehVazio(msgErro))
							{
								Util.showMessageAviso(MeusEnderecosActivity.this, msgErro);
							}
						}
					});
				}
				
			});
		}
		
		ListaEnderecosObj obj = new ListaEnderecosObj();
		ConfiguracaoObj config = ConfiguracaoObj.carregar(this);
		ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);
		// The request carries the device registration id and the stored customer id.
		obj.setUser_id(config.getRegistroServidor().getRegistrationID());
		obj.setCliente_id(clienteObj.getClienteID());
		
		listaEnderecosService.enviar(obj);
	}
	
	private void mostrarLista()
	{
		// An empty list shows a notice whose callback closes the screen.
		if(listaEnderecosJson.length == 0)
		{
			Util.showMessageAviso(this, R.string.nenhumEnderecoCadastrado, new ICallback(){

				@Override
				public void callback(String msgErro, Serializable resposta)
				{
					finish(); //back
				}
				
			});
		}
		else if(listaEnderecosJson.length != 0)
		{
			// Each successful response builds a new adapter around the new array.
			adapter = new MeusEnderecosAdapter(this, listaEnderecosJson);
			listaEnderecos.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onGlobalLayout()
	{
		
		// setLayoutParams triggers another layout and another callback, so the flag keeps this
		// block to a single run while the listener stays registered.
		if(!hitted)
		{
			Display display = getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			int heightTabbar = imgNavBar.getHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
			// For example, a 1920 px display with a 150 px navbar gives a height of 1920 - 150 -
			// 10 = 1760 px.
			params.height = height - heightTabbar - 10;
			relativeLayout.setLayoutParams(params);
			hitted = true;
		}
	}
}
