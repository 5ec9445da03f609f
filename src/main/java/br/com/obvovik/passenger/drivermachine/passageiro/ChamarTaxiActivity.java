/*
 * Runs the passenger's ride-request form. It fills the form from shared origin and destination
 * address objects and from the persisted client, payment, filter and request setups, and lets the
 * user change the passenger count, language, filters, payment and a scheduled time. The main
 * button calls validar, which checks the addresses and asks for confirmation when the origin is 2
 * km or more from the device location. After validar passes, a request with no destination street
 * goes straight to chamarTaxi; otherwise ConfirmarCorridaActivity opens, and chamarTaxi runs when
 * that screen returns RESULT_OK with its estimates. chamarTaxi builds one SolicitacaoObj and sends
 * it through the scheduling service when the schedule checkbox is on, or through the
 * immediate-request service otherwise. Service replies post back to the handler before touching
 * views, and on success the persisted request state is cleared or saved and the main passenger
 * screen is brought to the top.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.FooterControllerActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.obvovik.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.obvovik.passenger.drivermachine.obj.json.IdiomaObj;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.obvovik.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.obvovik.passenger.drivermachine.servico.CidadeService;
import br.com.obvovik.passenger.drivermachine.servico.IdiomaService;
import br.com.obvovik.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.obvovik.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.obvovik.passenger.drivermachine.util.DateTimePicker.DateTimePickerFragment;
import br.com.obvovik.passenger.drivermachine.util.EnderecoUtil;
import br.com.obvovik.passenger.drivermachine.util.IdiomaUtil;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.obvovik.passenger.drivermachine.util.ManagerUtil;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ChamarTaxiActivity extends FooterControllerActivity {
	/**
	 * Created in onCreate, so it is bound to the thread that runs the activity's lifecycle; lookup
	 * and service callbacks post Runnables to it so their view and address updates run on that
	 * thread.
	 */
	private Handler handler;

	/**
	 * Shared instances from EnderecoObj.getInstanceOrigem and getInstanceDestino, assigned in
	 * inicializarView and handed to the address search screen as an extra; onResume redraws the
	 * labels from their current contents each time this screen comes back to the foreground.
	 */
	private EnderecoObj enderecoOrigem;
	private EnderecoObj enderecoDestino;
	private TextView txtBairroCidadeOrigem, txtBairroCidadeDestino, txtIdioma, txtNumPass;
	private TextView txtEnderecoOrigem, txtEnderecoDestino, txtCorridaAgendada, txtHeader, txtFormaPagamento;
	private View layOrigem, layDestino, layNumPass, layIdioma, layFormaPagamento, layAgendarCorrida, layCorridaAgendada;
	private EditText edtObs;
	private ImageView imgTransCadeirante, imgMinhaDisposicao, imgAgendarCorrida;
	private ClienteSetupObj clienteObj;
	private FormaPagamentoSetupObj pagamentoObj;
	private SolicitacaoSetupObj solObj;
	/**
	 * Driver id read from the launching Intent's EXTRA_INITIAL_INTENTS string extra, or null;
	 * chamarTaxi passes it unchanged as taxista_id.
	 */
	private String taxistaEspecificado;
	private View layFicarMinhaDisposicao, layTranspCadeirante;
	private ConfiguracaoObj configObj;
	private CidadeService cidadeService;

	private Button btnBackHeader;
	private TextView txtFiltroEscolhido;

	/**
	 * Extra keys used with ConfirmarCorridaActivity: the scheduling and payment-type keys go out
	 * with the Intent that opens it, and the estimate, tariff-category and discount keys are read
	 * back from its result in onActivityResult.
	 */
	public static String AGENDAMENTO_HORA = "HORA_AGENDAMENTO";
	public static String AGENDAMENTO_DATA = "DATA_AGENDAMENTO";
	public static String ESTIMATIVA_VALOR = "ESTIMATIVA_VALOR";
	public static String ESTIMATIVA_MINUTOS = "ESTIMATIVA_MINUTOS";
	public static String ESTIMATIVA_KM = "ESTIMATIVA_KM";
	public static String TARIFA_CATEGORIA_ID = "TARIFA_CATEGORIA_ID";
	public static String TIPO_PAGAMENTO = "TIPO_PAGAMENTO";
	public static String PERC_DESCONTO = "PERC_DESCONTO";

	/**
	 * Non-null only while the address-check dialog is up; validar refuses a new send while it is
	 * set, and onPause and timeoutRunnable set it back to null after dismissing it.
	 */
	private ProgressDialog pd = null;
	/**
	 * Created on the first send by criarServicoChamadaTaxi and criarServicoAgendamentoTaxi and
	 * reused for later sends, so each keeps the callback it was built with; onPause hides their
	 * progress.
	 */
	private SolicitarTaxiService service;
	private AgendarTaxiService serviceAgendamento;

	private FiltrosSolicitacaoSetupObj filtrosSetup;
	
	/**
	 * Filled from the confirmation screen's result and copied into the request by chamarTaxi. The
	 * two Integers stay null until a result carries those extras; while null, chamarTaxi skips the
	 * tariff category and falls back to the client discount for the payment type.
	 */
	private String estimativa_minutos;
	private String estimativa_valor;
	private String estimativa_km;
	private Integer tarifa_categoria_id;
	private Integer perc_desconto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		configObj = ConfiguracaoObj.carregar(this);
		
		// If a destination address is already loaded at this point, it is cleared so a new request
		// does not start with an old destination.
		if (enderecoDestino != null) {
			enderecoDestino.apagar();
		}
		
		// ADJUST_PAN keeps the layout size fixed and pans the window so the focused field, such as
		// the observation box, stays visible above the soft keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void setContentView() {
		// When the extra is absent the field is set back to null, so the request never carries a
		// driver from an earlier intent.
		if (getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null){
			taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
		}else{
			taxistaEspecificado = null;
		}

		setContentView(R.layout.chamartaxi);
	}

	@Override
	public void onPause() {
		super.onPause();

		// A dialog still showing is dismissed so it does not outlive the pause, and clearing pd
		// lets validar accept the next press.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}

		// Each service that has been created may still show its own progress indicator, so each
		// one is asked to hide it.
		if (cidadeService != null) {
			cidadeService.hideProgress();
		}
		if (service != null) {
			service.hideProgress();
		}
		if (serviceAgendamento != null) {
			serviceAgendamento.hideProgress();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the saved-address list first. If a request is already active, a warning is
		// shown and the screen closes once it is acknowledged, so a second request cannot start
		// from here.
		EnderecoUtil.setMeusEnderecos(this);
		if(StatusSolicitacaoEnum.isSolicitacaoAtiva(this)){
			Util.showMessageAviso(this, R.string.solicitacaoAtiva, new ICallback() {				
				@Override
				public void callback(String msgErro, Serializable resposta) {
					finish();
				}
			});
		}else{
			// Recomputed on every resume so the labels match pagamentoObj and filtrosSetup as they
			// stand after any screen opened from here.
			changeTxtPayment();
			changeTxtFiltro();

			// Both addresses are marked not new while shown here; a successful immediate request
			// in criarServicoChamadaTaxi marks the origin new again.
			enderecoOrigem.setNovo(false);
			enderecoDestino.setNovo(false);

			// Without origin address text the form cannot be sent, so the label is cleared and the
			// screen closes.
			if (Util.ehVazio(enderecoOrigem.getEndereco())) {
				txtEnderecoOrigem.setText("");
				finish();
			} else {
				// Empty destination: placeholder texts prompt the user to choose one, and the main
				// button keeps the state set before, CONFIRMAR on the first showing.
				if(Util.ehVazio(enderecoDestino.getEndereco())){
					txtEnderecoDestino.setText(getString(R.string.enderecoChegada));
					txtBairroCidadeDestino.setText(getString(R.string.aperteEscolherDestino));
				}else{
					// A saved nickname takes the main line with a short address under it;
					// otherwise street and number go above, and district and city below.
					if(Util.ehVazio(enderecoDestino.getApelido())){
						txtEnderecoDestino.setText(enderecoDestino.getEnderecoNumero());
						txtBairroCidadeDestino.setText(enderecoDestino.getBairroCidade());
					}else{
						txtEnderecoDestino.setText(enderecoDestino.getApelido());
						txtBairroCidadeDestino.setText(enderecoDestino.recuperarEnderecoPequenoParaVisualizar());
					}					
					// With a destination, the main button becomes CALCULAR when the client shows
					// ride estimates, and AVANCAR otherwise.
					if(clienteObj.getExibir_estimativa_corrida()){
						setMainButton(StatusMainButtonEnum.CALCULAR);
					}else{
						setMainButton(StatusMainButtonEnum.AVANCAR);
					}

					// A city id of 0 together with a state means the id is unknown. The state's
					// city list is loaded, then the id is looked up from the city and state names
					// on the handler thread. A lookup that fails or does not parse as an int is
					// ignored and leaves the id at 0.
					if (enderecoDestino.getCidadeID() == 0 && !Util.ehVazio(enderecoDestino.getUf())) {
						cidadeService = EnderecoUtil.setCidadesFromUF(this, enderecoDestino.getUf(), new ICallback() {
							@Override
							public void callback(String msgErro, Serializable resposta) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											int cidadeID = Integer.parseInt(EnderecoUtil.getCidadeIDFromTextos(ChamarTaxiActivity.this, enderecoDestino.getCidade(), enderecoDestino.getUf()));
											enderecoDestino.setCidadeID(cidadeID);
										} catch (Exception e) {
										}
									}
								});
							}
						});
					}				
				}

				// The origin follows the same nickname-first layout as the destination.
				if (Util.ehVazio(enderecoOrigem.getApelido())) {
					txtEnderecoOrigem.setText(enderecoOrigem.getEnderecoNumero());
					txtBairroCidadeOrigem.setText(enderecoOrigem.getBairroCidade());
				}else{
					txtEnderecoOrigem.setText(enderecoOrigem.getApelido());
					txtBairroCidadeOrigem.setText(enderecoOrigem.recuperarEnderecoPequenoParaVisualizar());
				}

				// Same city-id lookup for the origin; this assignment replaces any destination
				// lookup stored in cidadeService just above.
				if (enderecoOrigem.getCidadeID() == 0 && !Util.ehVazio(enderecoOrigem.getUf())) {
					cidadeService = EnderecoUtil.setCidadesFromUF(this, enderecoOrigem.getUf(), new ICallback() {
						@Override
						public void callback(String msgErro, Serializable resposta) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										int cidadeID = Integer.parseInt(EnderecoUtil.getCidadeIDFromTextos(ChamarTaxiActivity.this, enderecoOrigem.getCidade(), enderecoOrigem.getUf()));
										enderecoOrigem.setCidadeID(cidadeID);
									} catch (Exception e) {
									}
								}
							});
						}
					});
				}
			}
		}
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();

		// The same shared address objects that onResume reads and the search screen receives.
		enderecoOrigem = EnderecoObj.getInstanceOrigem();
		enderecoDestino = EnderecoObj.getInstanceDestino();
		clienteObj = ClienteSetupObj.carregar(this);

		// The payment setup is loaded and then cleared, so each visit starts from a cleared
		// payment choice rather than one left from an earlier request.
		pagamentoObj = FormaPagamentoSetupObj.carregar(this);
		pagamentoObj.apagar(this);
		// Filter state is built against the client's configured request filters; changeTxtFiltro
		// reads it for the label and chamarTaxi saves it and sends its active filters.
		filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(this, clienteObj.getFiltros_solicitacao());

		// Clients limited to e-tickets get the E_TICKET payment type forced here, and below the
		// payment row gets no click listener.
		if (clienteObj.getApenasEticket()) {
			pagamentoObj.setTipoPagamento(clienteObj.getTipoPagamento(TipoPagamentoObj.E_TICKET));
		}

		solObj = SolicitacaoSetupObj.carregar(this);

		// The header back button acts as cancel: it closes the screen without sending anything.
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.cancelar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_exit_left);
			}
		});

		txtHeader = (TextView) findViewById(R.id.txtHeader);
		// Header text depends on the service type, moto taxi and executive car each having their
		// own title.
		if (Util.isMotoTaxi(this)) {
			txtHeader.setText(R.string.moto_chamartaxi);
		} else if (Util.isTaxiExecutivo(this)) {
			txtHeader.setText(R.string.carro_chamartaxi);
		} else {
			txtHeader.setText(R.string.chamartaxi);
		}

		// CONFIRMAR is only the starting state; onResume changes it once a destination is present.
		setMainButton(StatusMainButtonEnum.CONFIRMAR);

		txtEnderecoOrigem = (TextView) findViewById(R.id.txtEnderecoOrigem);
		txtEnderecoDestino = (TextView) findViewById(R.id.txtEnderecoDestino);

		txtBairroCidadeOrigem = (TextView) findViewById(R.id.txtBairroCidadeOrigem);
		txtBairroCidadeDestino = (TextView) findViewById(R.id.txtBairroCidadeDestino);

		txtNumPass = (TextView) findViewById(R.id.txtNumPassageiros);
		// The passenger count starts at 1; mostrarNumPassageiros and chamarTaxi parse this text
		// with Integer.parseInt, so it must stay a plain integer.
		txtNumPass.setText("1");
		txtIdioma = (TextView) findViewById(R.id.txtIdiomaExtra);

		// A local reload of the client setup that hides the field; the checks in the rest of this
		// method read this local copy.
		ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);

		edtObs = (EditText) findViewById(R.id.edtObservacao);
		edtObs.setHint(clienteObj.getLegendaObservacao());

		layFormaPagamento = findViewById(R.id.layFormaPagamento);
		// With only e-tickets allowed no listener is set, so tapping the payment row does nothing.
		if (clienteObj.getApenasEticket() == false) {
			layFormaPagamento.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent pagamentoActivity = new Intent(ChamarTaxiActivity.this, FormaPagamentoActivity.class);
					startActivity(pagamentoActivity);
					overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
				}
			});
		}

		layOrigem = findViewById(R.id.layOrigem);
		layOrigem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search screen receives the shared origin object as its EXTRA_INTENT extra.
				Intent it = new Intent(ChamarTaxiActivity.this, BuscarEnderecoActivity.class);
				it.putExtra(Intent.EXTRA_INTENT, enderecoOrigem);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
			}
		});

		layDestino = findViewById(R.id.layDestino);
		// When destination entry is disabled, the row is hidden and no destination picker can be
		// opened from this screen.
		if (clienteObj.getExibir_endereco_desejado()) {
			layDestino.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(ChamarTaxiActivity.this, BuscarEnderecoActivity.class);
					it.putExtra(Intent.EXTRA_INTENT, enderecoDestino);
					startActivity(it);
					overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
				}
			});
		} else {
			layDestino.setVisibility(View.GONE);
		}

		layNumPass = findViewById(R.id.layNumPassageiros);
		layNumPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mostrarNumPassageiros();
			}
		});

		layIdioma = findViewById(R.id.layIdiomaExtra);
		layIdioma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The language list is cached in IdiomaUtil. On the first tap it is fetched with
				// IdiomaService, stored, and the picker opens on the handler thread; a reply that
				// is null or not an IdiomaObj opens nothing.
				if (IdiomaUtil.getInstance().getData() != null) {
					mostrarIdioma();
				} else {
					IdiomaService s = new IdiomaService(ChamarTaxiActivity.this, new ICallback() {
						@Override
						public void callback(String msgErro, Serializable resposta) {
							if (resposta != null && resposta instanceof IdiomaObj) {
								final IdiomaObj idioma = (IdiomaObj) resposta;
								IdiomaUtil.getInstance().setData(idioma);
								handler.post(new Runnable() {
									@Override
									public void run() {
										mostrarIdioma();
									}
								});
							}
						}
					});
					s.enviar(new IdiomaObj());
				}
			}
		});

		// These checkboxes keep their state in the view tag, read elsewhere with
		// Boolean.TRUE.equals(getTag()); Util.atualizarCheckbox is what changes it when a row is
		// tapped.
		imgTransCadeirante = (ImageView) findViewById(R.id.imgCheckedTranspCadeirante);
		imgMinhaDisposicao = (ImageView) findViewById(R.id.imgCheckedFicarMinhaDisposicao);
		imgAgendarCorrida = (ImageView) findViewById(R.id.imgCheckedAgendarCorrida);

		View layFiltros = findViewById(R.id.layFiltros);
		layFiltros.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent filtrosActivity = new Intent(ChamarTaxiActivity.this, FiltrosActivity.class);
				startActivity(filtrosActivity);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
			}
		});
		
		layCorridaAgendada = findViewById(R.id.layCorridaAgendada);
		layCorridaAgendada.setVisibility(View.GONE);
		
		txtCorridaAgendada = (TextView) findViewById(R.id.txtCorridaAgendada);
		txtCorridaAgendada.setText("");
		
		txtFiltroEscolhido = (TextView) findViewById(R.id.txtFiltroEscolhido);
		
		layAgendarCorrida = findViewById(R.id.layAgendamento);
		// Turning scheduling on opens the date-time picker. A cancelled picker returns null, which
		// toggles the checkbox back off and hides the summary. A chosen Date becomes
		// txtCorridaAgendada's tag, which doMainButtonPressed and chamarTaxi read.
		if(clienteObj.isPermitidoAgendarCorrida()){
			layAgendarCorrida.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Util.atualizarCheckbox(imgAgendarCorrida);
					if (Boolean.TRUE.equals(imgAgendarCorrida.getTag())){
						buscarDataHoraAgendamento(new ICallback() {
							@Override
							public void callback(String msgErro, Serializable resposta) {
								if (resposta == null){
									Util.atualizarCheckbox(imgAgendarCorrida);
									layCorridaAgendada.setVisibility(View.GONE);
									txtCorridaAgendada.setText("");
								}else{
									String dataHoraAgendada = Util.getStrDataHora((Date) resposta);
									txtCorridaAgendada.setTag(resposta);
									// Drops the last three characters of the text from
									// Util.getStrDataHora before it is shown; the full Date stays
									// in the tag.
									dataHoraAgendada = dataHoraAgendada.substring(0, dataHoraAgendada.length() - 3);
									txtCorridaAgendada.setText(dataHoraAgendada);
									layCorridaAgendada.setVisibility(View.VISIBLE);
								}
							}
						});
					} else {
						// Turning scheduling off hides the summary but leaves the previous Date in
						// the tag; only the checkbox decides whether that Date is used.
						layCorridaAgendada.setVisibility(View.GONE);
						txtCorridaAgendada.setText("");
					}					
				}
			});
		}else{
			// Clients not allowed to schedule never see the row, so the checkbox tag is never set
			// to TRUE by a tap and every request is immediate.
			layAgendarCorrida.setVisibility(View.GONE);
		}

		layFicarMinhaDisposicao = findViewById(R.id.layMinhaDisposicao);
		layFicarMinhaDisposicao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.atualizarCheckbox(imgMinhaDisposicao);
			}
		});

		layTranspCadeirante = findViewById(R.id.layTranspCadeirante);
		layTranspCadeirante.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.atualizarCheckbox(imgTransCadeirante);
			}
		});
		txtFormaPagamento = (TextView) findViewById(R.id.txtFormaPagamento);
		// Fills the payment and filter labels once the views exist; onResume refreshes them later.
		changeTxtPayment();
		changeTxtFiltro();
	}
	
	/**
	 * Wraps DateTimePickerFragment. A null picker result is passed on as null, and any other
	 * result is replaced by the fragment's Calendar converted to a Date. The fragment is dismissed
	 * after the caller's callback returns.
	 */
	private void buscarDataHoraAgendamento(final ICallback iCallback) {
		final DateTimePickerFragment dateTimeFragment = new DateTimePickerFragment();
		dateTimeFragment.setCallback(new ICallback() {			
			@Override
			public void callback(String msgErro, Serializable resposta) {
				if (resposta == null){
					iCallback.callback(null, null);
				}else{
					Calendar cDateTime = dateTimeFragment.getCalendar();
					iCallback.callback(null, cDateTime.getTime());
				}
				dateTimeFragment.dismiss();
			}
		});	
		
		dateTimeFragment.show(getSupportFragmentManager(), "dateTimePicker");
	}

	protected void mostrarIdioma() {
		// Opens with nothing preselected (-1); the chosen text is shown, and the language id for
		// that index goes into the tag, which chamarTaxi sends as idioma_id.
		final String[] idiomas = IdiomaUtil.getInstance().getTextoIdiomas();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.idiomaExtra).setCancelable(true).setSingleChoiceItems(idiomas, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				txtIdioma.setText(idiomas[which]);
				txtIdioma.setTag(IdiomaUtil.getInstance().getIdFromIndex(which));
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void mostrarNumPassageiros() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The preselected item is the current count minus 1, and a pick writes which + 1; for
		// example, text "3" preselects index 2, and picking index 0 writes "1". The
		// numero_passageiro array therefore lists counts in order starting at 1.
		builder.setTitle(R.string.numpassageiros).setCancelable(true)
		.setSingleChoiceItems(R.array.numero_passageiro, Integer.parseInt(txtNumPass.getText().toString()) - 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				txtNumPass.setText(String.valueOf(which + 1));
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void doMainButtonPressed() {
		// Any non-empty msgErro from validar, including the "erro" sent when the distance prompt
		// is declined, stops here. With no destination street the request is sent directly;
		// otherwise the confirmation screen opens with request code 1, the payment type and, when
		// scheduling is on, the date and time.
		validar(new ICallback() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
				if(Util.ehVazio(msgErro)){
					if(enderecoDestino == null || Util.ehVazio(enderecoDestino.getLogradouro())){
						chamarTaxi();
					}else{
						Intent it = new Intent(ChamarTaxiActivity.this, ConfirmarCorridaActivity.class);
						
						// Read before the checkbox test; when scheduling is off it may be null or
						// old, but then it is not put in the Intent.
						Date dataAgendamento = (Date) txtCorridaAgendada.getTag();
						if (Boolean.TRUE.equals(imgAgendarCorrida.getTag())) {
							it.putExtra(AGENDAMENTO_DATA, Util.getSQLDate(dataAgendamento));
							it.putExtra(AGENDAMENTO_HORA, Util.getStrTime(dataAgendamento));
						}
						it.putExtra(TIPO_PAGAMENTO, pagamentoObj.getTipoPagamento().getTipo());
						
						startActivityForResult(it, 1);
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to request code 1 sends the request. The three string estimates
		// are overwritten even when absent, becoming null, while the two integers change only when
		// their extras exist, so values from an earlier confirmation are kept otherwise.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK){
			if (data.getExtras() != null) {
				estimativa_valor = data.getExtras().getString(ESTIMATIVA_VALOR);
				estimativa_minutos = data.getExtras().getString(ESTIMATIVA_MINUTOS);
				estimativa_km = data.getExtras().getString(ESTIMATIVA_KM);
				if (data.hasExtra(TARIFA_CATEGORIA_ID))
					tarifa_categoria_id = data.getExtras().getInt(TARIFA_CATEGORIA_ID);
				if (data.hasExtra(PERC_DESCONTO))
					perc_desconto = data.getExtras().getInt(PERC_DESCONTO);
			}
			chamarTaxi();
		}
	}
	
	private void chamarTaxi() {
		// SolicitacaoObj is an inner class, so it is created through a new SolicitacaoBaseObj
		// instance.
		SolicitacaoBaseObj.SolicitacaoObj solicitacao = (new SolicitacaoBaseObj()).new SolicitacaoObj();

		// The filter state is saved before any of the early returns below, so it persists even
		// when nothing is sent.
		filtrosSetup.salvar(this);
		
		// The date and time come from the stored Date. A time at or before the current clock
		// aborts with a warning after these fields are set, so nothing is sent.
		if (Boolean.TRUE.equals(imgAgendarCorrida.getTag())) {
			Date dataAgendamento = (Date) txtCorridaAgendada.getTag();
			solicitacao.setData(Util.getSQLDate(dataAgendamento));
			solicitacao.setHora(Util.getStrTime(dataAgendamento));
			if (dataAgendamento.getTime() <= System.currentTimeMillis()) {
				Util.showMessageAviso(ChamarTaxiActivity.this, R.string.dataAgendamentoInvalida);
				return;
			}
		}else{
			solicitacao.setData(null);
			solicitacao.setHora(null);
		}
		solicitacao.setCliente_id(clienteObj.getClienteID());
		solicitacao.setNome_passageiro(clienteObj.getNome());
		solicitacao.setTelefone_passageiro(clienteObj.getTelefone());
		solicitacao.setPassageiros(Integer.parseInt(txtNumPass.getText().toString()));
		solicitacao.setObservacao(edtObs.getText().toString().trim());
		// From this screen, the female-driver, animals and parcels options always go as false.
		solicitacao.setMotorista_mulher(false);
		solicitacao.setAceita_animais(false);
		solicitacao.setAceita_encomendas(false);
		solicitacao.setFiltros_solicitacao(filtrosSetup.getFiltrosAtivos());
		// The checkbox tags become booleans here; a tag that is null or not Boolean.TRUE counts as
		// false.
		solicitacao.setVeiculo_a_disposicao(Boolean.TRUE.equals(imgMinhaDisposicao.getTag()));
		solicitacao.setAceita_cartao_credito(pagamentoObj.isCredito());
		solicitacao.setAceita_cartao_debito(pagamentoObj.isDebito());
		solicitacao.setAdaptado_cadeirante(Boolean.TRUE.equals(imgTransCadeirante.getTag()));
		// The language id is sent as a string, or null when no language was picked.
		solicitacao.setIdioma_id(txtIdioma.getTag() == null ? null : txtIdioma.getTag().toString());
		solicitacao.setEndereco_partida(enderecoOrigem.recuperarLogradouroComNumero());
		solicitacao.setComplemento_partida(enderecoOrigem.getComplemento());
		// An empty district falls back to the city name, so the pickup district field is filled
		// with something whenever the city is set.
		solicitacao.setBairro_partida(Util.ehVazio(enderecoOrigem.getBairro()) ? enderecoOrigem.getCidade() : enderecoOrigem.getBairro());
		solicitacao.setCidade_partida_id(enderecoOrigem.getCidadeID());
		solicitacao.setNome_cidade_partida(enderecoOrigem.getCidade());
		solicitacao.setNome_uf_partida(enderecoOrigem.getUf());
		solicitacao.setLat_partida(enderecoOrigem.getLat());
		solicitacao.setLng_partida(enderecoOrigem.getLng());
		solicitacao.setCep_partida(enderecoOrigem.getCep());
		solicitacao.setTaxista_id(taxistaEspecificado);
		// Destination fields are set only when a destination street exists; otherwise they stay
		// unset in the request.
		if(enderecoDestino != null && !Util.ehVazio(enderecoDestino.getLogradouro())){
			solicitacao.setLat_desejado(enderecoDestino.getLat());
			solicitacao.setLng_desejado(enderecoDestino.getLng());
			solicitacao.setEndereco_desejado(enderecoDestino.recuperaLogradouroNumero());
			solicitacao.setBairro_desejado(enderecoDestino.getBairro());
			solicitacao.setNome_cidade_desejado(enderecoDestino.getCidade());
			solicitacao.setNome_uf_desejado(enderecoDestino.getUf());
		}
		solicitacao.setTipo_pagamento(pagamentoObj.getTipoPagamento().getTipo());
		solicitacao.setPedido_via_ticket(pagamentoObj.isETicket());
		solicitacao.setPedido_via_voucher(pagamentoObj.isVoucher());
		solicitacao.setBandeira_voucher_pedido_id(pagamentoObj.getBandeira_voucher_id());
		solicitacao.setSerie_voucher_pedido(pagamentoObj.getSerie());
		solicitacao.setNumero_voucher_pedido(pagamentoObj.getNumero());

		// App-card payment requires a stored card; without one the user is warned and nothing is
		// sent.
		if(pagamentoObj.isCartaoApp()){
			ClienteCartoesObj.CartaoObj cartao = pagamentoObj.getCartao();
			if(cartao == null){
				Util.showMessageAviso(this, R.string.cartaoAppInvalido);
				return;
			}
			solicitacao.setCc_id(cartao.getId());
		}
		
		// Estimates are sent only when the client shows them and all three came back from the
		// confirmation screen.
		if(clienteObj.getExibir_estimativa_corrida() && estimativa_km != null && estimativa_minutos != null && estimativa_valor != null) {
			solicitacao.setEstimativa_valor(estimativa_valor);
			solicitacao.setEstimativa_minutos(estimativa_minutos);
			solicitacao.setEstimativa_km(estimativa_km);
		}
		// A tariff category is sent only when the confirmation screen returned one.
		if (tarifa_categoria_id != null)
			solicitacao.setTarifa_categoria_id(tarifa_categoria_id);
		
		// A discount returned by the confirmation screen takes precedence; otherwise the client
		// discount for the current payment type is used.
		solicitacao.setPerc_desconto(perc_desconto != null ? perc_desconto : clienteObj.getDesconto(pagamentoObj.getTipoPagamento().getTipo()));

		// Supplies the device registration id sent as user_id with either request type.
		ConfiguracaoObj conf = ConfiguracaoObj.carregar(ChamarTaxiActivity.this);

		// Records an analytics event when the pickup is still the GPS-derived origin.
		if (enderecoOrigem.isFromGPS()){
			Util.logGAEvent(mTracker, getString(R.string.ga_solicitacao), "Não alterou endereço de origem", null, null);
		}

		// The scheduling checkbox picks the service: AgendarTaxiService for scheduled rides,
		// SolicitarTaxiService otherwise. Both wrap the same SolicitacaoObj with the user id and
		// app version.
		if (Boolean.TRUE.equals(imgAgendarCorrida.getTag())){
			criarServicoAgendamentoTaxi();
			AgendarTaxiObj obj = new AgendarTaxiObj();
			obj.setUser_id(conf.getRegistroServidor().getRegistrationID());
			obj.setVersao(ManagerUtil.getAppVersion(ChamarTaxiActivity.this));
			obj.setSolicitacao(solicitacao);
			serviceAgendamento.enviar(obj);			
		}else {
			criarServicoChamadaTaxi();
			SolicitarTaxiObj obj = new SolicitarTaxiObj();
			obj.setUser_id(conf.getRegistroServidor().getRegistrationID());
			obj.setVersao(ManagerUtil.getAppVersion(ChamarTaxiActivity.this));
			obj.setSolicitacao(solicitacao);
			service.enviar(obj);			
		}
	}

	/**
	 * Shows the cancelable address-check dialog and sets pd, which makes validar refuse sends
	 * until pd is cleared.
	 */
	private void mostrarProgressDialog() {
		String titulo = getResources().getString(R.string.tituloEnviando);
		String mensagem = getResources().getString(R.string.verificandoEndereco);
		pd = new ProgressDialog(this);
		pd.setTitle(titulo);
		pd.setMessage(mensagem);
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
	}

	/**
	 * If the address-check dialog is still up when this runs, it is closed, pd is cleared so the
	 * user can try again, and an address-validation error is shown.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (pd != null) {
				pd.dismiss();
				pd = null;
				Util.showMessageAviso(ChamarTaxiActivity.this, R.string.erroValidacaoEndereco);
			}
		}
	};

	/**
	 * Returns false without calling the callback when a check fails at once. Otherwise the
	 * callback gets a null msgErro, either immediately or after the user confirms a distant
	 * origin, and "erro" if they decline. The origin needs a city and a non-empty label. When
	 * destination entry is shown, a required destination needs a city and a street, and any
	 * destination with a street must not equal the origin.
	 */
	private boolean validar(final ICallback callback) {
		boolean result = true;
		
		if (pd != null) {
			// Já está verificando o endereço, não deixa passar a requisição de enviar
			result = false;
		} else if (Util.ehVazio(enderecoOrigem.getCidade()) || Util.ehVazio(txtEnderecoOrigem.getText().toString())) {
			Util.showMessageAviso(ChamarTaxiActivity.this, R.string.enderecoInvalido);
			result = false;
		} else if (clienteObj.getExibir_endereco_desejado()) {
			if (clienteObj.getExigir_endereco_desejado() &&
					(enderecoDestino == null || Util.ehVazio(enderecoDestino.getCidade()) || Util.ehVazio(enderecoDestino.getLogradouro()))) {
				Util.showMessageAviso(ChamarTaxiActivity.this, R.string.enderecoDestinoInvalido);
				result = false;
			} else if (enderecoDestino != null && !Util.ehVazio(enderecoDestino.getLogradouro()) && enderecoDestino.equals(enderecoOrigem)) {
				Util.showMessageAviso(ChamarTaxiActivity.this, R.string.enderecosIguais);
				result = false;
			}
		}
		// Reached only when every synchronous check passed; without a valid device location no
		// distance prompt is shown.
		if (result){
			boolean currentLocationValida = false;
			Location currentLocation = LocationGooglePlayRetriever.getInstance(this).getCurrentLocation();
			float distanceFromCurrentLocation = 0;
			if (currentLocation != null && !Util.invalidPosition(currentLocation.getLongitude(), currentLocation.getLatitude())) {
				// Distância entre o endereço de origem e a localização atual; a partir de 2km pede confirmação
				distanceFromCurrentLocation = Util.calcularDistanciaMetrosByLongLat(enderecoOrigem.getLng(), currentLocation.getLongitude(), enderecoOrigem.getLat(),
						currentLocation.getLatitude()).floatValue();
				currentLocationValida = true;
			}
			// Compared in kilometres: 2600 m gives 2.6, which asks for confirmation with
			// Math.round(2.6) = 3 in the message, while 1900 m gives 1.9 and goes on without
			// asking.
			if (currentLocationValida && ((distanceFromCurrentLocation / 1000) >= 2)) {
				String msg = getResources().getString(R.string.novoEnderecoLonge);
				int dist = Math.round((distanceFromCurrentLocation / 1000));
				msg = String.format(msg, dist, enderecoOrigem.getEndereco());

				ICallback positiveCallback = new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						callback.callback(null, null);
					}
				};
				ICallback negativeCallback = new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						callback.callback("erro", null);
					}
				};

				// A yes/no dialog; the user's answer, not this method's return value, decides
				// whether the request continues.
				Util.showMessageAviso(ChamarTaxiActivity.this, msg, true, positiveCallback, negativeCallback);
			} else {
				callback.callback(null, null);
			}
		}
		return result;
	}

	/**
	 * Builds the payment label from pagamentoObj: credit card, debit card, app card, cash or the
	 * type's own name, or the ticket or voucher text. The "at my disposal" row is visible only for
	 * e-ticket or voucher payment.
	 */
	private void changeTxtPayment() {
		String payment = "";
		layFicarMinhaDisposicao.setVisibility(View.GONE);
		TipoPagamentoObj tipoPagamento = pagamentoObj.getTipoPagamento();
		if (!pagamentoObj.isETicket() && !pagamentoObj.isVoucher()) {
			// For other payment types the checkbox tag is set to true and then passed to
			// Util.atualizarCheckbox.
			imgMinhaDisposicao.setTag(true);
			Util.atualizarCheckbox(imgMinhaDisposicao);
			if (pagamentoObj.isCredito()) {
				payment = getResources().getString(R.string.aceitaCartaoCredito);
			}else if (pagamentoObj.isDebito()){
				payment = getResources().getString(R.string.aceitaCartaoDebito);
			}else if (pagamentoObj.isCartaoApp()){
				payment = getResources().getString(R.string.cartao_app);
			}else if (pagamentoObj.isDinheiro()){
				payment = getResources().getString(R.string.aceitaDinheiro);
			}else {
				payment = tipoPagamento.getNome();
			}
		} else {
			layFicarMinhaDisposicao.setVisibility(View.VISIBLE);
			if (pagamentoObj.isETicket()) {
				payment = getResources().getString(R.string.ticket);
			} else if (pagamentoObj.isVoucher()) {
				payment = getResources().getString(R.string.voucher);
			}
		}
		// A positive discount on the payment type adds a suffix; for example, a discount of 10
		// appends " (10% OFF)" to the label, and 0 adds nothing.
		Integer desconto = tipoPagamento.getDesconto();
		txtFormaPagamento.setText(new StringBuilder().append(payment.toString()).append(desconto > 0 ? " " + String.format("(%d%% OFF)", desconto) : "").toString());
	}

	/**
	 * Joins the labels of the client's filters that are on in filtrosSetup, in the client's order,
	 * separated by ", "; for example, two active filters A and B give "A, B". When no filter is
	 * active, the nenhumFiltro text is shown.
	 */
	private void changeTxtFiltro() {

		String ativos = "";

		for(int i=0;i<clienteObj.getFiltros_solicitacao().length;i++) {
			LoginObj.FiltroSolicitacao filtro = clienteObj.getFiltros_solicitacao()[i];
			String key = filtro.getStringIdentifier();
			boolean ativo = filtrosSetup.getValue(key);
			if(ativo) {
				if(!Util.ehVazio(ativos)) {
					ativos += ", ";
				}
				ativos += filtro.getLabel();
			}
		}

		if(!Util.ehVazio(ativos)){
			txtFiltroEscolhido.setText(ativos.trim());
		}else{
			txtFiltroEscolhido.setText(R.string.nenhumFiltro);
		}
	}

	/**
	 * Built once and reused. Any reply with a body clears the persisted request setup and its
	 * address. A successful reply shows a confirmation with the scheduled text and then brings the
	 * main passenger screen to the top with CLEAR_TOP; a failed or empty reply shows msgErro when
	 * there is one.
	 */
	private void criarServicoAgendamentoTaxi() {
		if (serviceAgendamento == null) {
			serviceAgendamento = new AgendarTaxiService(ChamarTaxiActivity.this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (resposta != null) {
								AgendarTaxiObj solTaxi = (AgendarTaxiObj) resposta;
								// The stored request and its address are cleared before success is
								// checked, so a failed reply that still has a body clears them
								// too.
								solObj.apagar(ChamarTaxiActivity.this);
								solObj.getEndereco().apagar(ChamarTaxiActivity.this);
								if (solTaxi.isSuccess()) {
									String mensagem = String.format(ChamarTaxiActivity.this.getResources().getString(R.string.agendamentoConfirmado),
											txtCorridaAgendada.getText().toString());
									Util.showMessage(ChamarTaxiActivity.this, ChamarTaxiActivity.this.getResources().getString(R.string.aviso), android.R.drawable.ic_dialog_info, mensagem, new ICallback() {
										@Override
										public void callback(String msgErro, Serializable resposta) {
											Intent it = new Intent(ChamarTaxiActivity.this, MainPassageiroActivity.class);
											it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(it);
										}
									});
								} else if (!Util.ehVazio(msgErro)) {
									Util.showMessageAviso(ChamarTaxiActivity.this, msgErro);
								}
							} else if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(ChamarTaxiActivity.this, msgErro);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * onIncompletePost handles a send whose outcome is unknown by checking the client's current
	 * ride status. DIFF_STATUS opens the main screen with a TRUE extra and closes this one; any
	 * other answer calls chamarTaxi again to resend. Exceptions raised in that handling are caught
	 * and dropped.
	 */
	private void criarServicoChamadaTaxi() {
		if (service == null) {
			service = new SolicitarTaxiService(ChamarTaxiActivity.this, new ICallbackIncompletePost() {
				@Override
				public void onIncompletePost(Throwable error) {
					ObterCorridaAtivaClienteService.checkStatusSolicitacao(ChamarTaxiActivity.this, new ICallback() {
						@Override
						public void callback(String msgErro, Serializable resposta) {
							try {
								// Compared by reference to the enum constant.
								if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
									Intent it = new Intent(ChamarTaxiActivity.this, MainPassageiroActivity.class);
									it.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);
									finish();
								} else {
									chamarTaxi();
								}
							} catch (Exception e) {}
						}
					});
				}

				@Override
				public void callback(String msgErro, Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A reply with a body clears the persisted request setup and its
							// address before checking success, as in the scheduling service.
							if (resposta != null) {
								SolicitarTaxiObj solTaxi = (SolicitarTaxiObj) resposta;

								solObj.apagar(ChamarTaxiActivity.this);
								solObj.getEndereco().apagar(ChamarTaxiActivity.this);

								// On success with scheduling on, only the confirmation is shown,
								// as in the scheduling service.
								if (solTaxi.isSuccess()) {

									if (Boolean.TRUE.equals(imgAgendarCorrida.getTag())){
										String mensagem = String.format(ChamarTaxiActivity.this.getResources().getString(R.string.agendamentoConfirmado),
												txtCorridaAgendada.getText().toString());
										Util.showMessage(ChamarTaxiActivity.this, ChamarTaxiActivity.this.getResources().getString(R.string.aviso), android.R.drawable.ic_dialog_info, mensagem, new ICallback() {
											@Override
											public void callback(String msgErro, Serializable resposta) {
												Intent it = new Intent(ChamarTaxiActivity.this, MainPassageiroActivity.class);
												it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(it);
											}
										});
									} else {
										// For an immediate ride, the returned request, client id,
										// send time and origin address are persisted together with
										// the payment choice, and the origin is marked new again.
										solObj.setSolicitacao(solTaxi.getResponse());
										Util.log("STATUS CORRIDA CHAMADA = "+solTaxi.getResponse().getStatusSolicitacao().getStatus());
										solObj.setClienteID(clienteObj.getClienteID());
										solObj.setTimestampSolicitacao(System.currentTimeMillis());
										solObj.setEndereco(preencherEndereco());
										solObj.salvar(ChamarTaxiActivity.this);
										pagamentoObj.salvar(ChamarTaxiActivity.this);
										enderecoOrigem.setNovo(true);
										// Cancels every notification this app still shows before
										// opening the main screen with CLEAR_TOP.
										NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										mNotificationManager.cancelAll();
										Intent it = new Intent(ChamarTaxiActivity.this, MainPassageiroActivity.class);
										it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(it);
									}
								} else if (!Util.ehVazio(msgErro)) {
									Util.showMessageAviso(ChamarTaxiActivity.this, msgErro);
								}
							} else if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(ChamarTaxiActivity.this, msgErro);
							}
						}

						// Copies the origin into the persisted request-address setup. The address
						// text comes from the on-screen origin label, so when a nickname was
						// shown, the nickname is what gets stored.
						private EnderecoSolicitacaoSetupObj preencherEndereco() {
							EnderecoSolicitacaoSetupObj endrObj = EnderecoSolicitacaoSetupObj.carregar(ChamarTaxiActivity.this);
							endrObj.setBairro(enderecoOrigem.getBairro());
							endrObj.setCep(enderecoOrigem.getCep());
							endrObj.setEndereco(txtEnderecoOrigem.getText().toString());
							endrObj.setComplemento(enderecoOrigem.getComplemento());
							endrObj.setCidade(enderecoOrigem.getCidade());
							endrObj.setCidadeID(enderecoOrigem.getCidadeID());
							endrObj.setLat(enderecoOrigem.getLat());
							endrObj.setLng(enderecoOrigem.getLng());
							endrObj.setApelido(enderecoOrigem.getApelido());
							return endrObj;
						}
					});
				}
			});
		}
	}

}
