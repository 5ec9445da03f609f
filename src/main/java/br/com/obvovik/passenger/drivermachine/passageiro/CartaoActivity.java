/*
 * Collects a payment card's holder name, number, expiry and CVV, reformatting the number, expiry
 * and CVV fields as the user types, and registers the card with the server. On save, four checks
 * run in order and stop at the first failure, which shows a warning whose callback refocuses that
 * field. When all pass, a worker thread builds an encrypted card hash, and the shared handler then
 * moves to the main thread to send it through CadastrarCartaoService. A successful reply is added
 * to the ClienteCartoesObj singleton, and the screen closes once the user dismisses the
 * confirmation. When opened with EXTRA_CARREGAR_CARTAO, onResume looks up the card by
 * EXTRA_CARTAO_INDEX and closes the screen if it cannot be found.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.cartao.CardHashMaker;
import br.com.obvovik.passenger.drivermachine.obj.json.CadastroCartaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.servico.CadastrarCartaoService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;
import br.com.obvovik.passenger.drivermachine.util.CheckApp;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class CartaoActivity extends BaseFragmentActivity {
	private TextView txtHeader;
	private Button btnAdicionarCartao;
	public static String EXTRA_CARTAO_INDEX = "cartao_index_extra";
	public static String EXTRA_CARREGAR_CARTAO = "carregar_cartao_extra";
	private LayoutInflater mInflater;
	private ClienteCartoesObj.CartaoObj cartao;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the hashing thread
	 * run on the UI thread, where the views and the service are used.
	 */
	private Handler handler;
	
	EditText edtNumeroCartao;
	EditText edtValidade;
	EditText edtCVV;
	EditText edtNomeCartao;
	
	Button salvarCartao;
	
    ClienteSetupObj cliente;
    ConfiguracaoObj configObj;
    
    /**
     * Non-cancelable spinner shown while the card is hashed and sent; it is built once in onCreate
     * and reused on every save.
     */
    ProgressDialog pd;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.meus_cartoes_detalhes);
		handler = new Handler();		
		cliente = ClienteSetupObj.carregar(this);		
		configObj = ConfiguracaoObj.carregar(this);
		pd = new ProgressDialog(this);
		pd.setTitle(getResources().getString(R.string.tituloEnviando));
		pd.setMessage(getResources().getString(R.string.encriptandoCartao));
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		inicializarView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		CheckApp.setRunning(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		CheckApp.setRunning(true);
		// Stays true unless edit mode finds a card, so a missing index (default -1) or an
		// out-of-range index finishes the activity; without the edit extra nothing is loaded.
		boolean erro = true;
		boolean editCartao = getIntent().getBooleanExtra(EXTRA_CARREGAR_CARTAO, false);
		if(editCartao) {
			int idx = getIntent().getIntExtra(EXTRA_CARTAO_INDEX, -1);
			if(idx >= 0) {
				ClienteCartoesObj cartoesObj = ClienteCartoesObj.getInstance();
				ClienteCartoesObj.CartaoObj []cartoes = cartoesObj.getCartoes();
				// The index must fall inside the singleton's current array; for example, index 2
				// needs at least three cards.
				if(cartoes != null && cartoes.length > idx) {
					cartao = cartoes[idx]; 
					
					erro = false;
				}
			}
			if(erro) {
				finish();
			}
		}
	}
	
	public void inicializarView() {
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.adicionarCartao);
		
		Button btnBackHeader = (Button)findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		
		btnBackHeader.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		edtNumeroCartao = (EditText)findViewById(R.id.edtNumeroCartao);
		edtValidade = (EditText)findViewById(R.id.edtValidadeCartao);
		edtCVV = (EditText)findViewById(R.id.edtCvvCartao);
		edtNomeCartao = (EditText)findViewById(R.id.edtNomeCartao);
		
		salvarCartao = (Button)findViewById(R.id.btnSalvarCartao);
		
		 edtNumeroCartao.addTextChangedListener(new TextWatcher() {
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		    
		    public void afterTextChanged(Editable s){
		        // Strips everything but digits, then rebuilds up to four space-separated blocks of
		        // four; digits past the sixteenth are dropped, e.g. 1234567890 becomes 1234 5678
		        // 90.
		        String text = s.toString().replaceAll("[^0-9]","");
		        
		        int totalSize = 4; // 4 blocos de 4 digitos
		        String afterText = "";
		        for (int i = 0; i < totalSize; i++) {
		            if (text.length() > i * 4) {
		                String bloco = text.substring(i * 4, Math.min((i + 1) * 4, text.length()));
		                
		                if(!Util.ehVazio(afterText)) {
		                	afterText += " ";
		                }		                
		                afterText += bloco;
		            }
		        }
		        // Replacing the text fires this watcher again; the equality check ends that second
		        // pass, because already-formatted text formats to itself.
		        if (!afterText.equals(s.toString())) {
		        	s.replace(0, s.length(), afterText);
		        }
		    }
		    
		    
		  });
		 
		 edtValidade.addTextChangedListener(new TextWatcher() {
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				    	beforeText = s.toString();
			    }
			    
			    // Text as it was before the current edit, captured in beforeTextChanged so
			    // afterTextChanged can tell a deletion from an insertion.
			    String beforeText;
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    }
			    
			    public void afterTextChanged(Editable s){
			        String text = s.toString();		        
			        // Handles a backspace that removed one of the three separator spaces. Without
			        // this, the remaining digits would be reformatted straight back to month plus
			        // spaces, and the user could never delete past them. Tracing 12 followed by
			        // three spaces: a backspace leaves 12 and two spaces, the last-space positions
			        // 4 and 3 pass the test, and cutting the character before index 2 leaves 1.
			        if(beforeText != null && ((beforeText.length() > s.length()) && beforeText.indexOf(' ') == 2 && ((beforeText.lastIndexOf(' ') - 1) == text.lastIndexOf(' ')))) {
			        	int idx = beforeText.indexOf(' ');
			        	if(idx > 1)
			        		text = text.substring(0, idx - 1) + text.substring(idx, text.length());
			        }
			        
			        text = text.replaceAll("[^0-9]","");
			        
			        String afterText = "";
			        // Once two digits exist, the month is followed by three spaces and the year
			        // digits, e.g. 1225 shows as 12, three spaces, 25 and 122025 as 12, three
			        // spaces, 2025; a single digit is shown as is.
			        if (text.length() >= 2) {
			            String mes = text.substring(0, 2);
			              
		                afterText += mes;
		                
		                afterText += "   ";
		                if(text.length() == 6) {
		                	afterText += text.substring(2,6);
	                	} else {
			            	afterText += text.substring(2, text.length());
	                	}
			        }else{
		                afterText += text.substring(0, text.length());
		            }
			        if (!afterText.equals(s.toString())) {
			        	s.replace(0, s.length(), afterText);
			        }
			    }		    
			  });
		 
		 edtCVV.addTextChangedListener(new TextWatcher() {
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				    	
			    }
			    
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    }
			    
			    public void afterTextChanged(Editable s){
			        // The CVV field keeps digits only; its length is checked later in verificaCVV.
			        String text = s.toString().replaceAll("[^0-9]","");
			        
			        if (!text.equals(s.toString())) {
			        	s.replace(0, s.length(), text);
			        }
			    }				    
			  });
		 
		 salvarCartao.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					salvarCartao();
				}
			});
	}
	
	public void salvarCartao() {
		// The && chain short-circuits, so the checks run in the order name, number, expiry, CVV,
		// and only the first failing one shows its warning.
		if(verificaNome() == TipoErroInput.OK &&
				verificaNumero() == TipoErroInput.OK &&
				verificaValidade() == TipoErroInput.OK &&
				verificaCVV() == TipoErroInput.OK){
			final String nome = edtNomeCartao.getText().toString();
			// The spaces added by the watchers are removed so the hash receives bare digits, and
			// the expiry becomes MMYY or MMYYYY.
			final String numero = edtNumeroCartao.getText().toString().replaceAll("[^0-9]","");
			final String validade = edtValidade.getText().toString().replaceAll("[^0-9]","");
			final String cvv = edtCVV.getText().toString();	
	
			if(pd != null)
				pd.show();
			// Hashing runs off the main thread; the key is copied from resources into the static
			// CardHashMaker.ENC_KEY before each hash is made.
			Thread t = new Thread(new Runnable() {
				public void run() {
					CardHashMaker.ENC_KEY = CartaoActivity.this.getString(R.string.pagarme_encription_key);
					final String card_hash = CardHashMaker.makeCardHash(numero, nome, validade, cvv);
						
					// Returns to the UI thread through the handler, because the service, dialogs
					// and views below are used there.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							CadastrarCartaoService service = new CadastrarCartaoService(CartaoActivity.this, new ICallback2() {
								
								@Override
								public void callback(String msgErro, Serializable resposta, boolean connectionError) {
									CadastroCartaoObj obj = null;
									boolean ok = false;
									// A null reply, or one whose success flag is false, counts as
									// a failure; a connection error gets the generic internet
									// message, otherwise the server's message is shown only when
									// it is non-empty.
									if(resposta != null) {
										obj = (CadastroCartaoObj)resposta;
										ok = obj.isSuccess();
									}
										
									if(!ok) {
										if(connectionError) {
											Util.showMessageAviso(CartaoActivity.this, getResources().getString(R.string.internetNOK));
										} else {
											if(!Util.ehVazio(msgErro))
												Util.showMessageAviso(CartaoActivity.this, msgErro);
										}											
									} else {
										// On success the returned card is appended to the same
										// singleton list that onResume reads, and the activity
										// closes after the confirmation is dismissed.
										ClienteCartoesObj.CartaoObj cartaoNovo = obj.getResponse();
										ClienteCartoesObj cartoesObj = ClienteCartoesObj.getInstance();
										cartoesObj.addCartao(cartaoNovo);
										Util.showMessage(CartaoActivity.this, R.string.cartaoCriadoTitlulo, 0, R.string.cartaoCriadoOk, new ICallback() {
											
											@Override
											public void callback(String msgErro, Serializable resposta) {
												back();
											}
										});
									}
								}
							});
							
							// The request carries only the hash plus the client id and the server
							// registration id loaded in onCreate, not the raw card fields.
							CadastroCartaoObj obj = new CadastroCartaoObj();
							obj.setApiCartaoHash(card_hash);						
							obj.setCliente_id(cliente.getClienteID());
							obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
							service.enviar(obj);
							if(pd != null)
								pd.dismiss();
						}
					});
				}
			});
			t.start();	
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The first back key-down is tracked and consumed, while repeats and other keys go to the
        // superclass; onKeyUp then runs back() only for a tracked, uncanceled press.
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
	 * Closes this screen with a fade-out in place of the default transition.
	 */
	private void back() {
    	finish();
        overridePendingTransition( R.anim.anim_no_slide, R.anim.anim_fade_out );
	} 
	
	 public TipoErroInput verificaNome() {
		 final ICallback callbackNome = new ICallback() {
				@Override
				public void callback(String msgErro,
						Serializable resposta) {
					edtNomeCartao.requestFocus();
				}			
			};
		 
		 TipoErroInput input = TipoErroInput.OK;		 
		 String nome = edtNomeCartao.getText().toString();
        if(nome == null || nome.length() == 0) {
            // The warning's callback moves focus back to the name field; only emptiness is
            // checked, and the message is a literal text rather than a string resource.
            Util.showMessageAviso(this, "Por favor, preencha o nome", callbackNome);
            input = TipoErroInput.VAZIO;        } 
        
        return input;
		 
	 }
	 
	 public TipoErroInput verificaNumero() {
		 final ICallback callbackNumero = new ICallback() {
				@Override
				public void callback(String msgErro,
						Serializable resposta) {
					edtNumeroCartao.requestFocus();
				}			
			};
		 
		 TipoErroInput input = TipoErroInput.OK;		 
		 String numero = edtNumeroCartao.getText().toString().replaceAll("[^0-9]","");
        if(numero == null || numero.length() == 0) {
            Util.showMessageAviso(this, R.string.numeroCartaoVazio, callbackNumero);
            input = TipoErroInput.VAZIO;
        } else if (numero.length() < 13) {
        	Util.showMessageAviso(this, R.string.numeroCartaoInvalido, callbackNumero);
        	input = TipoErroInput.INVALIDO;
        }
        
        return input;
		 
	 }
	 
	 public TipoErroInput verificaValidade() {
		 String validade = edtValidade.getText().toString().replaceAll("[^0-9]","");
		 ICallback callback = new ICallback() {
				@Override
				public void callback(String msgErro,
						Serializable resposta) {
					edtValidade.requestFocus();
					return;
				}
			};
			
		TipoErroInput input = null;
		
			// Fewer than four digits, including a partly filled field, is reported as VAZIO with
			// the invalid-expiry message.
			if(validade.length() < 4) {
			Util.showMessageAviso(this, R.string.validadeCartaoInvalida, callback);
				input = TipoErroInput.VAZIO; 
			} else {
			// Only the month is range checked; the year is never compared, so expired dates pass.
			String mes = validade.substring(0, 2);
			
			// parseInt always gets two digit characters here, because the text is digits only and
			// at least four long; e.g. 13 followed by 25 gives m = 13 and INVALIDO.
			int m = Integer.parseInt(mes);
			if(m < 1 || m > 12) {
					Util.showMessageAviso(this, R.string.validadeCartaoMesInvalido, callback);
				input = TipoErroInput.INVALIDO;
			} else {
					input = TipoErroInput.OK;
				}
			}
		
		return input;
	 }
	 
	 public TipoErroInput verificaCVV() {
		 ICallback callbackCVV = new ICallback() {
				@Override
				public void callback(String msgErro,
						Serializable resposta) {
					edtCVV.requestFocus();
				}			
			};
	      TipoErroInput input = TipoErroInput.OK;
	      String cvv = edtCVV.getText().toString();
	      if(cvv == null || cvv.length() == 0) {
	          Util.showMessageAviso(this, R.string.cvvCartaoVazio, callbackCVV);
	          input = TipoErroInput.VAZIO;
	      } else if (cvv.length() < 3) {
	      	Util.showMessageAviso(this, R.string.cvvCartaoInvalido, callbackCVV);
	      	input = TipoErroInput.INVALIDO;
	      }
	      
	      return input;
	 }
	 
	 /**
	  * Result of each verifica check: salvarCartao compares only against OK, and getData exposes
	  * the numeric codes 1 to 3.
	  */
	 public enum TipoErroInput{
			OK(1), VAZIO(2), INVALIDO(3);	
			private int tipo;
			TipoErroInput(int tipo) {
				this.tipo = tipo;
			}
			
			public int getData() {
				return this.tipo;				
			}
		}
}
