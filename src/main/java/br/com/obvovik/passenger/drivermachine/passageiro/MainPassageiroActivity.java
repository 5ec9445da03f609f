/*
 * Runs the passenger's main map screen. It shows nearby taxis around the camera target, finds the
 * passenger's position and address, and mirrors the state of the current ride request. onResume
 * reloads the stored setup objects, then either fetches the active ride from the server through
 * contextualizacaoInicial or goes straight to contextualizarAmbiente, which maps the stored status
 * to the header, main button, balloon adapter and detail polling. Push updates arrive in
 * notificationCallback and go to tratarNotificacao, which sets currentStatus, clears the map with
 * limparMapa and redraws for that status. Map work is posted to the inherited handler so steps run
 * in order, and shared fields such as gpsUsuario, objEnderecoOrigem, localRequisitado and
 * firstRefreshLocationDone link refreshLocalizacao, the location alert and the button handlers.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.util.mapa.MapWrapperLayout;
import br.com.util.mapa.NoButtonBalloon;
import br.com.util.mapa.PassageiroBalloon;
import br.com.util.mapa.TaxiEmAndamentoBalloon;
import br.com.obvovik.passenger.drivermachine.LoginActivity;
import br.com.obvovik.passenger.drivermachine.MapControllerActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.gps.GPSDataObj;
import br.com.obvovik.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.obvovik.passenger.drivermachine.obj.GCM.MessageController;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.obvovik.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.json.RegistrarEventoCorridaPassageiroObj;
import br.com.obvovik.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.obvovik.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.FotoClienteBufferObj;
import br.com.obvovik.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.obvovik.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.obvovik.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.obvovik.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.obvovik.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.obvovik.passenger.drivermachine.servico.RegistrarEventoCorridaPassageiroService;
import br.com.obvovik.passenger.drivermachine.servico.TaxiProximoService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.obvovik.passenger.drivermachine.servico.rota.DesenharRota;
import br.com.obvovik.passenger.drivermachine.util.BandeiraUtil;
import br.com.obvovik.passenger.drivermachine.util.CheckApp;
import br.com.obvovik.passenger.drivermachine.util.EnderecoUtil;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.obvovik.passenger.drivermachine.util.ManagerUtil;
import br.com.obvovik.passenger.drivermachine.util.RefreshClientUtil;
import br.com.obvovik.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver {

	/**
	 * Milliseconds to wait before the "location unavailable" dialog runs. It is scheduled from
	 * refreshLocalizacao, from the dialog's own fallback path and after the location settings
	 * request is cancelled.
	 */
	private static final int TEMPO_ESPERA_GPS = 5000;
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	private static final int GA_DISPATCH_PERIOD = 30;
	private static final boolean GA_IS_DRY_RUN = false;
    private static final int GA_LOG_VERBOSITY = 1;
	/**
	 * Static, so it outlives a recreated activity. It holds request IDs already handled as newly
	 * inactive, so north orientation and the automatic relocate-button press after a ride ends
	 * happen once per request.
	 */
	private static HashSet<String> setIdSolicitacaoInativa = new HashSet<String>();
	/**
	 * Request IDs whose driver-cancellation warning has already been shown, so the message appears
	 * only once per request even though contextualizarAmbiente runs on every resume and
	 * notification.
	 */
	private static HashSet<String> setIdSolicitacaoCancelada = new HashSet<String>();
	/**
	 * Set in onPause and cleared in onResume. While true, refreshLocalizacao only hides the
	 * spinner and skips camera moves and geocoding, and the contextualization watchdog does not
	 * retry.
	 */
	private boolean isPaused = false;
	/**
	 * True when the passenger explicitly asked to be relocated (the relocate button or a location
	 * settings result). It makes GPS win over a typed address and forces a new lookup. It is
	 * cleared once a position is applied or a dialog option is chosen.
	 */
	private boolean localRequisitado = true;
	/**
	 * True on first creation and when the activity is restarted with EXTRA_INTENT true. It selects
	 * the 1300 ms start delay and is handed to contextualizarAmbiente as inicializando, then
	 * cleared after the first successful contextualization.
	 */
	private boolean criandoActivity = true;
    /**
     * Nearby-taxi polling from refreshLocalizacao happens only while this is true. Each taxi
     * callback recomputes it as "no active request and client logged in", and a marker-building
     * failure sets it false.
     */
    private boolean continueVerificandoTaxiEmVolta = true;
    /**
     * Forces the next chamarServicoPosicionamentoTaxi call past its 10-second throttle. Only the
     * camera debounce runnable sets it, so moving the map always refreshes the taxis.
     */
    private boolean atualizaTaxisRedor = false;
    private boolean carregandoEndereco = false;
    /**
     * Vehicle-type flags read in onResume. They pick the moto, executive-car or default taxi pin
     * images for the nearby-taxi markers.
     */
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private boolean firstTimeBeforeRelocationInBackground = true;
	/**
	 * The last position for which an address lookup was started. New fixes are compared against it
	 * to avoid geocoding the same point twice. Replacing it with an empty object forces the next
	 * fix to count as new.
	 */
	private GPSDataObj ultimoGPS = new GPSDataObj();
	/**
	 * The shared origin address singleton from EnderecoObj.getInstanceOrigem(), re-read on every
	 * onResume. Geocoding callbacks write into it, and other screens fill it when the passenger
	 * types or pins an address.
	 */
	private EnderecoObj objEnderecoOrigem;
	private ClienteSetupObj clienteObj;
	/**
	 * The stored ride request, loaded in onResume. Almost every method reads its status chain
	 * directly, so they assume onResume has already run.
	 */
	private SolicitacaoSetupObj solObj;
	private ConfiguracaoObj configObj;
	private TaxiProximoObj taxiProximoObj;
	private TaxiProximoService taxiProximoService;
	private CancelarCorridaPassageiroService cancelarService;
	private MotivoCancelamentoClienteService motivoCancelamentoService;
	private MotivoCancelamentoObj.MotivoCancelamentoJson[] listaMotivos;
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivoEscolhido;
	private RegistrarEventoCorridaPassageiroService registrarEvento;
	private DetalhesTaxistaService detalhesTaxistaService;
	protected DetalhesTaxistaObj.DetalhesTaxistaJson detalhesTaxistaJson;
	private DetalhesCorridaClienteObj.Taxista currentTaxista;
	private GPSDataObj gpsUsuario;
	private MapWrapperLayout mapWrapperLayout;
	private NoButtonBalloon noButtonBalloon = new NoButtonBalloon(this, null, mapWrapperLayout);
	/**
	 * Only ACEITO, EM_ANDAMENTO, AGUARDANDO_ACEITE or null, as set in tratarNotificacao.
	 * limparMapa uses it to decide which markers and the route line to remove.
	 */
	private StatusSolicitacaoEnum currentStatus;
	/**
	 * The number of taxis last drawn as awaiting acceptance. mostrarTaxistasChamados re-fits the
	 * camera only when the count changes.
	 */
	private int qtdTaxisChamados;
	private String enderecoUsuario;
	private ArrayList<Integer> todosIds;
	private HashMap<Integer,MarkerOptions> todosTaxistasMarkerOptions;
	private HashMap<Integer,Marker> todosTaxistasMarker;
	/**
	 * Markers for taxis called but not yet accepted, keyed 0..n-1 in the order
	 * mostrarTaxistasChamados adds them.
	 */
	private HashMap<Integer,Marker> aguardandoAceiteMarkers;
	private Marker passageiroMarker;
	private MarkerOptions passageiroMarkerOption;
	private Marker taxiConfirmadoMarker;
	private MarkerOptions taxiConfirmadoMarkerOption;
	private Marker enderecoMarker;
	private MarkerOptions enderecoMarkerOption;
	private TextView txtRegistro;
	private ImageButton btnLocal;
	private Polyline polyline;

	/**
	 * Runs one second after the camera settles. It sets atualizaTaxisRedor so the query skips the
	 * throttle, and it queries at the camera target rather than at the passenger's position.
	 */
	private Runnable carregarTaxisAoRedorRunnable = new Runnable(){
		public void run(){
			atualizaTaxisRedor = true;
			chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude, getGoogleMapController().getCameraPosition().target.longitude);
		}
	};

	/**
	 * Wraps the no-argument query, which does nothing until gpsUsuario is known. Any pending copy
	 * is removed from the handler whenever a query is actually sent.
	 */
	private Runnable chamarServicoPosicionamentoTaxiRunnable = new Runnable() {
		public void run() {
			chamarServicoPosicionamentoTaxi();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Before anything else, the state list is loaded for address handling, and the login flag
		// is read. An intent carrying CHAMAR_LOGIN triggers a silent re-login with the stored
		// credentials.
		super.onCreate(savedInstanceState);
		EnderecoUtil.setListaUFs(this);
		criandoActivity = true;
		boolean chamarLogin = this.getIntent().getBooleanExtra(MessageController.CHAMAR_LOGIN, false);
		if(chamarLogin){
			this.doLogin();
		}
		// Se o array de bandeiras estiver vindo nulo ou contendo indevidamente 0 bandeiras,
		// uma nova carga das bandeiras será feita em background
		if (BandeiraUtil.getStringArrayBandeiras() == null || BandeiraUtil.getStringArrayBandeiras().length == 0) {
			RefreshClientUtil.refreshClientData(this, null);
		}
	}

	@Override
	protected void setContentView() {
		// Inflates the map layout, keeps the GPS spinner view used by mostrarLocalizando, and
		// builds the nearby-taxi service that chamarServicoPosicionamentoTaxi sends through.
		setContentView(R.layout.mainmap);
		imgGps = (ImageView) findViewById(R.id.imgLocalizandoGps);
		inicializarServicoPosicaoTaxi();
	}

	@Override
	protected void inicializarMapa() {
		super.inicializarMapa();
		// Debounce: each camera change cancels the pending taxi query and schedules it again 1000
		// ms later. A continuous pan therefore sends one request, from where the camera finally
		// stops.
		getGoogleMapController().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {
				handler.removeCallbacks(carregarTaxisAoRedorRunnable);
				handler.postDelayed(carregarTaxisAoRedorRunnable, 1000);
			}
		});
	}

	/**
	 * Re-authenticates in the background, without a progress dialog, using the stored email,
	 * password, server registration ID and app version. On success the client setup is refreshed
	 * from the login response. A null response or a failed login forces logout and opens
	 * LoginActivity.
	 */
	private void doLogin(){
		final ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);
		LoginPassageiroService serviceLogin = new LoginPassageiroService(MainPassageiroActivity.this, new ICallback2() {
			@Override
			public void callback(String msgErro, Serializable resposta, boolean falhaConexao) {
				// The result is handled through the handler so the setup update and any activity
				// start run on the handler's thread, in order with other UI work.
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean erro = true;
						if (resposta != null) {
							LoginObj obj = (LoginObj) resposta;
							if (obj.isSuccess()) {
								erro = false;
								cliObj.carregarFromLoginObj(MainPassageiroActivity.this, obj, cliObj.getEmail(), cliObj.getSenha());
							}
						}
						
						if (erro) {
						    ClienteSetupObj.forcarLogout(MainPassageiroActivity.this);
							startActivity(new Intent(MainPassageiroActivity.this, LoginActivity.class));
						}
					}
				});
			}
		});
		ConfiguracaoObj confObj = ConfiguracaoObj.carregar(this);
		LoginObj obj = new LoginObj();
		obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
		obj.setLogin(cliObj.getEmail());
		obj.setSenha(cliObj.getSenha());
		obj.setVersao(ManagerUtil.getAppVersion(this));
		serviceLogin.setShowProgress(false);
		serviceLogin.enviar(obj);
	}
	
    private void inicializarServicoPosicaoTaxi() {
		// The callback first decides whether to keep polling and only then draws. Markers are
		// rebuilt from the response only while there is no active request and the client is logged
		// in. carregandoEndereco is reset whatever the outcome.
		taxiProximoService = new TaxiProximoService(this, new ICallback() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
                try {
                	continueVerificandoTaxiEmVolta = !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this) && clienteObj.getLogado();
                } catch (Exception e) {
                	continueVerificandoTaxiEmVolta = true;
                }
				if (continueVerificandoTaxiEmVolta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (resposta != null) {
								TaxiProximoObj.TaxisProximosJson taxis[] = ((TaxiProximoObj) resposta).getResponse();
								if(taxis!=null){
						            try {
							            // One pair of pins is chosen per response: moto, executive
							            // car or default taxi. Each taxi then gets the occupied
							            // pin when status_taxi equals OCUPADO and the free pin
							            // otherwise.
							            BitmapDescriptor pinocupado = null;
							            BitmapDescriptor pinlivre = null;
							            if (isMotoTaxi) {
								            pinocupado = BitmapDescriptorFactory.fromResource(R.drawable.pinmoto_ocupado);
								            pinlivre = BitmapDescriptorFactory.fromResource(R.drawable.pinmoto_livre);
							            } else if(isTaxiExec) {
								            pinocupado = BitmapDescriptorFactory.fromResource(R.drawable.pincarro_ocupado);
								            pinlivre = BitmapDescriptorFactory.fromResource(R.drawable.pincarro_livre);
							            } else {
								            pinocupado = BitmapDescriptorFactory.fromResource(R.drawable.pinocupado);
								            pinlivre = BitmapDescriptorFactory.fromResource(R.drawable.pinlivre);
							            }

							            // Only the taxis of this response are drawn.
							            todosIds.clear();
							            todosTaxistasMarkerOptions.clear();
							            for(TaxiProximoObj.TaxisProximosJson taxi:taxis){
							            	// GPSDataObj takes longitude first, then latitude.
							            	GPSDataObj gps = new GPSDataObj(taxi.getLng(),taxi.getLat());
						                    MarkerOptions markerOption;
							            	if(StatusTaxiEnum.OCUPADO.getData().equals(taxi.getStatus_taxi())){
							                     markerOption = new MarkerOptions().position(gps.getLatLng()).icon(pinocupado);
							                 }else{
							                     markerOption = new MarkerOptions().position(gps.getLatLng()).icon(pinlivre);
							                 }
							            	if(!todosIds.contains(Integer.valueOf(taxi.getId()))){
							            		todosIds.add(Integer.valueOf(taxi.getId()));
							            	}
							            	todosTaxistasMarkerOptions.put(Integer.valueOf(taxi.getId()), markerOption);
							            }
							            // Passing true also reopens the passenger's info window
							            // after the redraw.
							            redesenhaMarkers(true);
							        } catch (Exception e1) {
							        	// Any failure while building markers turns polling off.
							        	// refreshLocalizacao then stops asking for nearby taxis
							        	// until a later callback recomputes the flag.
							        	continueVerificandoTaxiEmVolta = false;
							        }
								}
							}
						}
					});
				}
			    carregandoEndereco = false;
			}
		});
    }

    private void chamarServicoPosicionamentoTaxi(){
    	// Queries only once the passenger position is known, but it uses the camera target, not
    	// gpsUsuario, as the centre.
    	if (gpsUsuario != null) {
    		this.chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude, getGoogleMapController().getCameraPosition().target.longitude);
    	}
    }

	/**
	 * Time of the last nearby-taxi request sent, in milliseconds, used for the 10-second throttle
	 * below.
	 */
	private long lastCallPosicionamentoTaxi = 0;
	
    private void chamarServicoPosicionamentoTaxi(Double latitude, Double longitude){
		// At most one request every 10 000 ms unless the camera debounce forced it. Example: a
		// call 4 s after the last send is dropped; the same call made from
		// carregarTaxisAoRedorRunnable goes through and resets the timer.
		if (System.currentTimeMillis() - lastCallPosicionamentoTaxi > 10 * 1000 || atualizaTaxisRedor) {
			atualizaTaxisRedor = false;
			lastCallPosicionamentoTaxi = System.currentTimeMillis();
			handler.removeCallbacks(chamarServicoPosicionamentoTaxiRunnable);
			taxiProximoObj = new TaxiProximoObj();
			// The request is identified by the device ID and carries the given coordinates.
			taxiProximoObj.setUser_id(ManagerUtil.getDeviceId(this));
			taxiProximoObj.setLatitude(latitude);
			taxiProximoObj.setLongitude(longitude);
			taxiProximoService.enviar(taxiProximoObj);
		}
    }

    @Override
	public void refreshLocalizacao(boolean newLocation){
    	Util.log("REFRESHLOCALIZACAO --- " + newLocation);
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			mostrarLocalizando(false);
			try {
				// Runs only on the first pass after a relocation request. For an accepted ride
				// with no ride registration yet, the camera fits the cached route points.
				if (localRequisitado) {
    				localRequisitado = false;
					if (StatusSolicitacaoEnum.ACEITO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
    					if (solObj.getRegistroCorrida() == null || Util.ehVazio(solObj.getRegistroCorrida().getRegistro())) {
	    					if (pontosRota != null) {
	    						zoomSpan(0, pontosRota, true);
	    					}
    					}
					}
				}
				// While EM_ANDAMENTO the tracked point is the taxi's position. In every other
				// active status it is the request's pickup address.
				gpsUsuario = new GPSDataObj();
				if (!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
					gpsUsuario.setLatitude(solObj.getEndereco().getLat());
					gpsUsuario.setLongitude(solObj.getEndereco().getLng());
				} else  {
					gpsUsuario.setLatitude(solObj.getLat_taxi());
					gpsUsuario.setLongitude(solObj.getLng_taxi());
				}
			} catch (Exception e) {
				// If any part of the stored request is missing, the whole refresh is abandoned.
				return;
			}
		} else {
			// App in background: the first call only clears the flag. Later calls switch the
			// retriever to its background interval and arm north orientation for the return, and
			// only keep the fix without drawing.
			if (!CheckApp.isRunning()) {
		    	if (!firstTimeBeforeRelocationInBackground) {
					locRet.setBackgroundInterval();
					this.orientarNorte = true;
		    	} else {
		    		firstTimeBeforeRelocationInBackground = false;
		    	}
				if(locRet.checkGeoLocalization()){
					gpsUsuario = locRet.getGPSData();
				}
				return;
			}
	    	// Back in the foreground, the flag is re-armed so the next background period again
	    	// skips its first call.
	    	firstTimeBeforeRelocationInBackground = true;
			locRet.setOnlineInterval();
			if (localRequisitado) {
		    	Util.log("LOCAL REQUISITADO --- ");
				this.orientarNorte = true;
				locRet.setOnlineInterval();
			}
			// A typed, non-GPS origin address wins over GPS unless the passenger explicitly asked
			// to be relocated.
			if(!Util.ehVazio(objEnderecoOrigem.getEndereco()) && !objEnderecoOrigem.isFromGPS() && !localRequisitado){
				gpsUsuario = new GPSDataObj();
				gpsUsuario.setLatitude(objEnderecoOrigem.getLat());
				gpsUsuario.setLongitude(objEnderecoOrigem.getLng());
				mostrarLocalizando(false);
			}else{
				// The && binds tighter than ||, so the alert is scheduled either when no address
				// is known and the screen is not paused, or on any explicit relocation request. A
				// successful position cancels it at the delayed block below.
				if (Util.ehVazio(objEnderecoOrigem.getEndereco()) && !isPaused || localRequisitado) {
					handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
				}

				// First load with no fix, no address and no new searched address: keep the
				// spinner, arm north orientation and wait for the next update.
				if (!locRet.checkGeoLocalization() && Util.ehVazio(objEnderecoOrigem.getEndereco())//carga pela primeira vez
						&& !objEnderecoOrigem.isNovo()/*volta da pesquisa com novo endereco autoposicionar*/) {
			    	orientarNorte = true;
					mostrarLocalizando(true);
					return;
				}
				if(locRet.checkGeoLocalization()){
					gpsUsuario = locRet.getGPSData();
				}
			}

		}
		// Nearby-taxi polling only while idle. The callee still applies the 10-second throttle.
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) && continueVerificandoTaxiEmVolta) {
			this.chamarServicoPosicionamentoTaxi();
	    }
		if (isPaused) {
			mostrarLocalizando(false);
		} else {
			EnderecoUtil.setListaUFs(this);
			// The camera recentres only on the very first refresh, or for a GPS-based origin when
			// a new fix arrived or relocation was requested and no request is active.
			if (gpsUsuario != null && (!firstRefreshLocationDone || (objEnderecoOrigem.isFromGPS() && (newLocation || localRequisitado) && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)))) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						GoogleMap mapa = getGoogleMapController();
						try {
							// Before the first refresh the current zoom is kept; afterwards the
							// camera zooms to 16. If reading the zoom fails, 16 is used.
							float zoom = firstRefreshLocationDone ? 16 : mapWrapperLayout.getMap().getCameraPosition().zoom;
							mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsUsuario.getLatLng(), zoom));
						} catch (Exception e) {
							mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsUsuario.getLatLng(), 16));
						}
					}
				});
			}
			if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
				// The stored address is still valid and nothing new was asked for, so the marker
				// is redrawn with it and no geocoding happens.
				if(!Util.ehVazio(objEnderecoOrigem.getEndereco()) && !localRequisitado && !newLocation && !objEnderecoOrigem.isNovo()){
					mostrarPassageiroMarker();
					return;
				}else{
					if (gpsUsuario != null && ultimoGPS != null) {
						// Distance between the new fix and the last looked-up position, with
						// arguments given as both longitudes, then both latitudes. Example: a 45 m
						// move gives 45 > 30, so a "please wait" placeholder marker and the
						// spinner appear; a 20 m move skips this unless relocation was requested.
						Double dist = Util.calcularDistanciaMetrosByLongLat(gpsUsuario.getLongitude(), ultimoGPS.getLongitude(), gpsUsuario.getLatitude(), ultimoGPS.getLatitude());
						if(dist.intValue() > 30 || localRequisitado){
							mostrarLocalizando(true);
							enderecoUsuario = getString(R.string.mensagemAguarde);
							passageiroMarkerOption = new MarkerOptions().position(gpsUsuario.getLatLng()).anchor(0.5f, 0.5f).title(getResources().getString(R.string.localizacaoAtual))
									.snippet(enderecoUsuario).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpontodeedicao));
							if(passageiroMarker != null){
								passageiroMarker.showInfoWindow();
							}
							// For routine movement that was neither forced nor a new searched
							// address, only the placeholder is redrawn and geocoding is skipped.
							if (!(newLocation || objEnderecoOrigem.isNovo())) {
								redesenhaMarkers();
								return;
							}
						}
					}
				}
			}

			// Marked before the delayed block, so later calls no longer take the first-refresh
			// camera path at the check above.
			firstRefreshLocationDone = true;
			handler.postDelayed(new Runnable() {
				public void run() {
					// After 100 ms, geocoding goes ahead when the fix is valid and differs from
					// ultimoGPS, or whenever newLocation forces it. Otherwise the marker's info
					// window is reopened and the map oriented north.
					if ((!Util.invalidPosition(gpsUsuario.getLongitude(), gpsUsuario.getLatitude()) && (ultimoGPS == null || !ultimoGPS.getLatLng().equals(gpsUsuario.getLatLng())))
							|| newLocation) {
						ultimoGPS.setLatitude(gpsUsuario.getLatitude());
						ultimoGPS.setLongitude(gpsUsuario.getLongitude());
						enderecoUsuario = "";
						// The stored address is kept if it was typed, or if it already matches
						// this exact fix, and no relocation was requested. Otherwise the fix is
						// reverse-geocoded.
						if (!Util.ehVazio(objEnderecoOrigem.getEndereco()) && (!objEnderecoOrigem.isFromGPS() || objEnderecoOrigem.getLatLng().equals(gpsUsuario.getLatLng())) && !localRequisitado) {
							mostrarPassageiroMarker();
						} else {
							boolean nativeGeocode = false;
							try {
								// The native geocoder is used only while a request status is being
								// tracked.
								if (currentStatus != null) {
									nativeGeocode = true;
								}
								locRet.getEndereco(MainPassageiroActivity.this, gpsUsuario.getLatitude(), gpsUsuario.getLongitude(), nativeGeocode, new ICallbackAddress() {
									@Override
									public void callback(final EnderecoObj objEndr) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												// The origin takes the geocoded data but keeps the
												// exact fix coordinates and is marked as GPS-based,
												// so a later fix or relocation is allowed to replace
												// it.
												objEnderecoOrigem.copyDataFrom(objEndr);
												objEnderecoOrigem.setLat(gpsUsuario.getLatitude());
												objEnderecoOrigem.setLng(gpsUsuario.getLongitude());
												objEnderecoOrigem.setFromGPS(true);
												mostrarPassageiroMarker();
											}
										});
									}
								});
							} catch (Exception e) {
								// If starting the lookup fails, the marker is still drawn, with
								// the "address unavailable" text.
								enderecoUsuario = getString(R.string.enderecoindisponivel);
								mostrarPassageiroMarker();
							}
						}
						// A position was applied: the relocation request is consumed, the pending
						// alert is cancelled, and an open alert dialog is closed and nulled so it
						// can be shown again later.
						localRequisitado = false;
						handler.removeCallbacks(alertaLocalizacaoNaoDisponivel);
						
						if (alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing()) {
							firstRefreshLocationDone = true;
							alertaLocalizacaoDialog.dismiss();
							alertaLocalizacaoDialog = null;
						}
					} else {
						if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
							if (passageiroMarker != null) {
								passageiroMarker.showInfoWindow();
							}
							orientarNorte(mapWrapperLayout.getMap().getCameraPosition().target);
						}
						// The north orientation request is consumed on this path too, even when a
						// request is active and no rotation happened.
						orientarNorte = false;
					}
				}
			}, 100);
		}
	}

	/**
	 * Builds the passenger marker from the origin's best display address, with the nickname as an
	 * extra first line when one exists. It needs gpsUsuario to be non-null.
	 */
	private void mostrarPassageiroMarker(){
		mostrarLocalizando(false);
		try {
			enderecoUsuario = objEnderecoOrigem.recuperarMelhorEnderecoParaVisualizar();
			if(!Util.ehVazio(objEnderecoOrigem.getApelido())){
				enderecoUsuario = objEnderecoOrigem.getApelido() + "\n" + enderecoUsuario;
			}
		} catch (Exception e) {
			enderecoUsuario = getString(R.string.enderecoindisponivel);
		}
		passageiroMarkerOption = new MarkerOptions().position(gpsUsuario.getLatLng()).title(getResources().getString(R.string.localizacaoAtual))
				.snippet(enderecoUsuario).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpontodeedicao));
		redesenhaMarkers();
		// The redraw itself is posted via limparMapa, so showing the info window is posted after
		// it and finds the marker already created.
		handler.post(new Runnable() {
			public void run() {
				if(passageiroMarker != null && !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)){
					passageiroMarker.showInfoWindow();
				}
			}
		});
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
			orientarNorte(gpsUsuario.getLatLng());
		}
		// The orientation request is one-shot and is cleared even when an active request skipped
		// the rotation.
		orientarNorte = false;
	}

	/**
	 * One-shot flag: while true, the next orientarNorte(target) call resets bearing and tilt to
	 * zero and clears it.
	 */
	private boolean orientarNorte = true;
	/**
	 * The dialog currently open, if any. It is nulled when a position arrives so the alert can
	 * open again.
	 */
	Dialog alertaLocalizacaoDialog = null;
	/**
	 * Does nothing if a usable position is already known and no relocation is pending, or if the
	 * dialog is already open. Otherwise it builds option labels and matching actions in two
	 * parallel lists, so a chosen index runs the action added at the same position.
	 */
	private Runnable alertaLocalizacaoNaoDisponivel = new Runnable() {
		@Override
		public void run() {
			if ((gpsUsuario != null
					&& !Util.invalidPosition(objEnderecoOrigem.getLng(), objEnderecoOrigem.getLat())
					&& firstRefreshLocationDone
					&& !localRequisitado)
				|| (alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing())) {
				return;
			}
			final ArrayList<String> options = new ArrayList<String>();
			final ArrayList<Runnable> runnables = new ArrayList<>();
			{
				// With fewer than 3 active providers, index 0 opens the location settings dialog
				// with request code 1000. The label reads "enable GPS" below 2 providers and
				// "enable GPS by network" at exactly 2.
				int providersAtivos = LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).getActiveProviders();
				if (providersAtivos < 3) {
					Runnable ativarGps = new Runnable() {
						public void run() {
							LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).showDialog(MainPassageiroActivity.this, 1000);
						}
					};
					runnables.add(ativarGps);
					if (providersAtivos < 2) {
						options.add(getString(R.string.habilitarGps));
					} else if (providersAtivos == 2) {
						options.add(getString(R.string.habilitarGpsPorRede));
					}
				}
			}
			// Typing an address is always offered. It marks the first refresh as done so returning
			// from the search screen does not re-centre on GPS.
			options.add(getString(R.string.digitarEndereco));
			Runnable digitarEnderecoOption = new Runnable() {
				public void run() {
					localRequisitado = false;
					firstRefreshLocationDone = true;
					Intent it = new Intent(MainPassageiroActivity.this, BuscarEnderecoActivity.class);
					it.putExtra(Intent.EXTRA_INTENT, objEnderecoOrigem);
					startActivity(it);
				}
			};
			runnables.add(digitarEnderecoOption);
			// Manual repositioning is offered only when the origin already has valid coordinates.
			// It opens the positioning screen for result code 1.
			if (!Util.invalidPosition(objEnderecoOrigem.getLng(), objEnderecoOrigem.getLat())) {
				options.add(getString(R.string.posicionarEndereco));
				Runnable reposicionamentoOption = new Runnable() {
					public void run() {
						localRequisitado = false;
						Intent it = new Intent(MainPassageiroActivity.this, LocalizacaoAtualActivity.class);
						EnderecoObj.getInstanceSearch().setIsEnderecoOrigem(objEnderecoOrigem.isEnderecoOrigem());
						startActivityForResult(it, 1);
					}
				};
				runnables.add(reposicionamentoOption);
			}
			ICallback locCallback = new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					// The answer is an index into runnables. Any other value reschedules the alert
					// after TEMPO_ESPERA_GPS while no address is known or relocation is still
					// pending.
					final int choice = (Integer) resposta;
					if (choice >= 0 && choice < runnables.size()) {
						runnables.get(choice).run();
					} else if (Util.ehVazio(objEnderecoOrigem.getEndereco())
							|| localRequisitado) {
						handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
					}
				}
			};
			alertaLocalizacaoDialog = Util.showMultipleOptionsDialogWithMessage(MainPassageiroActivity.this, getString(R.string.escolhaumaopcao), getString(R.string.mensagemDemoraGPS), options.toArray(), locCallback);
		}
	};

	private long lastRelocationCall = 0;
	
	/**
	 * Keeps the current zoom and resets bearing and tilt only when the flag is armed, then
	 * consumes the flag.
	 */
	private void orientarNorte(LatLng target) {
		if (this.orientarNorte) {
			Util.log("BEARING = " + mapWrapperLayout.getMap().getCameraPosition().bearing);
			CameraPosition cp = new CameraPosition(target, mapWrapperLayout.getMap().getCameraPosition().zoom, 0f, 0f);
			getGoogleMapController().moveCamera(CameraUpdateFactory.newCameraPosition(cp));
			orientarNorte = false;
		}
	}
	
	public synchronized void redesenhaMarkers() {
		// Redraws without reopening the passenger's info window.
		redesenhaMarkers(false);		
	}

	public synchronized void redesenhaMarkers(final boolean taxisEmVolta) {
		final GoogleMap mapa = getGoogleMapController();
		this.limparMapa(true, new Runnable() {
			@Override
			public void run() {
				if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
					try {
						if(todosTaxistasMarkerOptions!=null){
			                for(int i=0;i<todosIds.size();i++){
			                    MarkerOptions options = todosTaxistasMarkerOptions.get(todosIds.get(i));
				                if(!todosTaxistasMarker.containsKey(i)){
				                	Marker m = mapa.addMarker(options);
				                	todosTaxistasMarker.put(i, m);
				                }else{
				                	Marker m = todosTaxistasMarker.get(i);
				                	m.setPosition(options.getPosition());
				                }
							}
						}
			        } catch (Exception e) {
			        	// A failure while re-adding taxi markers aborts the rest of the redraw,
			        	// including the passenger marker.
			        	return;
			        }
				}
				// The passenger marker is shown when there is no active request or the request is
				// still pending, under either pending code.
				if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this) ||
					StatusSolicitacaoEnum.PENDENTE_OLD.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) ||
					StatusSolicitacaoEnum.PENDENTE.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
					try {
						// posicao do passageiro
						if(passageiroMarkerOption!=null){
							// An existing passenger marker is moved and retitled rather than added
							// again, so its info window can be reopened in place.
							if(passageiroMarker!=null){
								passageiroMarker.setPosition(passageiroMarkerOption.getPosition());
								passageiroMarker.setTitle(passageiroMarkerOption.getTitle());
								passageiroMarker.setSnippet(passageiroMarkerOption.getSnippet());				                	
							}else{
								passageiroMarker = mapa.addMarker(passageiroMarkerOption);
							}
		                    if (taxisEmVolta) {
								passageiroMarker.showInfoWindow();
		                    }
						}
					} catch (Exception e) {
					}	
				}
			}
		});
	}

	private void limparMapa(boolean limparTaxistas, Runnable doAfter) {
		// All removals happen in one posted block and doAfter runs at its end, so any redraw
		// passed in sees the cleared state. What survives depends on currentStatus.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Nearby taxis go when asked, or whenever any request status is tracked.
				if (limparTaxistas || currentStatus != null) {
					removerTaxistasDoMapa();
				}
				// The route line survives only while ACEITO with no ride registration.
				if (currentStatus != StatusSolicitacaoEnum.ACEITO || registroEnum != null) {
					if (polyline != null) {
						polyline.remove();
						polyline = null;
					}
				}
				if (currentStatus != StatusSolicitacaoEnum.AGUARDANDO_ACEITE) {
					if (aguardandoAceiteMarkers != null && aguardandoAceiteMarkers.size() > 0) {
						removerTaxistasAguardandoAceite();
					}
				}
				// The pickup-address marker is removed only when no status is tracked, and the
				// passenger marker whenever one is, so the two never show at the same time.
				if (currentStatus == null) { // removendo enderecoMarker
					if (enderecoMarker != null) {
						enderecoMarker.remove();
						enderecoMarker = null;
					}
				}
				if (currentStatus != null) { // removendo passageiroMarker
					if (passageiroMarker != null) {
						passageiroMarker.remove();
						passageiroMarker = null;
					}
				}
				// The confirmed-taxi marker survives only while accepted or in progress.
				if (currentStatus != StatusSolicitacaoEnum.ACEITO && currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
					if (taxiConfirmadoMarker != null) {
						taxiConfirmadoMarker.remove();
						taxiConfirmadoMarker = null;
					}
				}
				if (doAfter != null) {
					doAfter.run();
				}
			}
		});
	}

	private void removerTaxistasDoMapa() {
		// The keys are copied first so entries can be removed from the map while looping.
		ArrayList<Integer> keys = new ArrayList<Integer>(todosTaxistasMarker.keySet());
		for (Integer i : keys) {
			Marker m = todosTaxistasMarker.remove(i);
			m.remove();
		}
	}

	private void removerTaxistasAguardandoAceite() {
		ArrayList<Integer> keys = new ArrayList<Integer>(aguardandoAceiteMarkers.keySet());
		for (Integer i : keys) {
			Marker m = aguardandoAceiteMarkers.remove(i);
			m.remove();
		}
	}

	/**
	 * Showing the registration header pads the map by the header's height, and hiding it resets
	 * the padding to zero. The slide-in animation runs only on a real change from hidden to
	 * visible.
	 */
	private void setVisible(boolean visible, TextView view) {
		if (visible) {
			if (txtRegistro != null && txtRegistro.equals(view)) {
				updateMapPadding(txtRegistro.getHeight());
			}
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
				view.startAnimation(AnimationUtils.makeInAnimation(this, true));
			}
		} else {
			if (txtRegistro != null && txtRegistro.equals(view)) {
				updateMapPadding(0);
			}
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void inicializarView(){
		super.inicializarView();
		// The registration header starts hidden, and the relocate button is always visible on this
		// screen.
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
		txtRegistro = (TextView) findViewById(R.id.txtRegistroCorridaHeader);
		txtRegistro.setVisibility(View.GONE);
		btnLocal = (ImageButton) findViewById(R.id.imgBtnLocal);
		btnLocal.setVisibility(View.VISIBLE);
		btnLocal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Presses within 2000 ms of the last one are ignored. When idle, the spinner
				// shows. With an active request, the first-refresh flag is reset so the camera
				// recentres on the request position.
				if (System.currentTimeMillis() - lastRelocationCall >= 2000) {
					lastRelocationCall = System.currentTimeMillis();
					if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(v.getContext())) {
						mostrarLocalizando(true);
					} else {
						firstRefreshLocationDone = false;
					}
					localRequisitado = true;
					// Whether a GPS fix exists is passed as newLocation.
					refreshLocalizacao(locRet.checkGeoLocalization());
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts carrying EXTRA_INTENT true, as entrarNoTaxi does on a status mismatch, re-arm
		// the creation path.
		if (getIntent().getBooleanExtra(Intent.EXTRA_INTENT, false)) // Voltar para MainPassageiroActivity
			criandoActivity = true;
	}

	@Override
	public void onPause() {
		// Progress dialogs are hidden, the pending alert is cancelled and push updates for this
		// screen stop. Detail polling stops only when there is no status or the status is
		// finished, not attended or cancelled, so an active ride keeps polling in the background.
		super.onPause();
		isPaused = true;
		if (cancelarService != null) {
			cancelarService.hideProgress();
		}
		if (motivoCancelamentoService != null) {
			motivoCancelamentoService.hideProgress();
		}
		if (registrarEvento != null) {
			registrarEvento.hideProgress();
		}
		handler.removeCallbacks(alertaLocalizacaoNaoDisponivel);
		if (mc != null) {
			mc.removeClientReceiver(this);
			SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
			boolean parar = false;
			if (status == null || Util.ehVazio(status.getStatus())) {
				parar = true;
			} else if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) ||
			           StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status.getStatus()) ||
			           StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {
				parar = true;
			}
			if (parar) {
				mc.stopDetalhePolling(this);
			}
		}
	}

	@Override
	public void onResume() {
		boolean semSolicitacao;
		CheckApp.setRunning(true);
		limparMapa(true, null);
		refreshPontosRota = true;
		isPaused = false;
		// informacoes
		if(todosIds == null){
			todosIds = new ArrayList<Integer>();
		}
		if(todosTaxistasMarkerOptions == null){
			todosTaxistasMarkerOptions = new HashMap<Integer,MarkerOptions>();
		}
		if(todosTaxistasMarker == null){
			todosTaxistasMarker = new HashMap<Integer,Marker>();
		}
		if(aguardandoAceiteMarkers == null){
			aguardandoAceiteMarkers = new HashMap<Integer, Marker>();
		}
		configObj = ConfiguracaoObj.carregar(this);
		clienteObj = ClienteSetupObj.carregar(this);
		solObj = SolicitacaoSetupObj.carregar(this);
		objEnderecoOrigem = EnderecoObj.getInstanceOrigem();
		isMotoTaxi = Util.isMotoTaxi(this);
		isTaxiExec = Util.isTaxiExecutivo(this);

		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			FotoClienteBufferObj.getInstance().apagar();
			currentStatus = null;
			registroEnum = null;
		} else {
			// An active request forces the next in-progress update to place the taxi marker and
			// recentre.
			primeiraVezEmAndamento = true;
		}
		// Messages of a finished or cancelled request are cleared so the header does not show them
		// again.
		if (StatusSolicitacaoEnum.CANCELADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) ||
			StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
			// gerenciando mensagens
			solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
			solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
			solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
		}
		getGoogleMapController().setInfoWindowAdapter(new NoButtonBalloon(this, null, mapWrapperLayout));
		// Idle with no address: ultimoGPS is reset so the first fix counts as new, and the spinner
		// is shown.
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) && Util.ehVazio(objEnderecoOrigem.getEndereco())) {
			ultimoGPS = new GPSDataObj();
			mostrarLocalizando(true);
		}
		super.onResume();
		if(Util.ehVazio(clienteObj.getClienteID())){
			Intent it = new Intent(MainPassageiroActivity.this, DadosPessoaisActivity.class);
			it.putExtra(Intent.EXTRA_INTENT, "#");
			startActivity(it);
			overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_no_slide);
		}else{
			mc.addClientReceiver(this);
        	//config inicial do mapa
        	mapWrapperLayout.init(getGoogleMapController(), MapWrapperLayout.getPixelsFromDp(this, 10));

        	semSolicitacao = solObj.getSolicitacao() == null || solObj.getSolicitacao().getStatusSolicitacao() == null || Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus());
        	// A fresh creation or a missing stored request waits 1300 ms, or 400 ms when not
        	// creating, then asks the server. Otherwise the stored state is applied at once.
        	if (criandoActivity || semSolicitacao) {
            	handler.postDelayed(new Runnable() {
    	    		@Override
    	    		public void run() {
    	    			contextualizacaoInicial();
    	    		}
    			}, criandoActivity ? 1300 : 400); // Delay off tela principal
        	} else {
            	contextualizarAmbiente();
        	}
        }
	}

	private void contextualizacaoInicial(){
		// Resets the screen to its idle call state and asks the server for the active ride. A
		// successful answer is merged into solObj unless it is an old inactive request, and then
		// contextualizarAmbiente runs. An error retries after 10 s, and a 15 s watchdog retries if
		// the header still reads "updating".
		ObterCorridaAtivaClienteService servicoCorridaAtiva = new ObterCorridaAtivaClienteService(this, new ICallback() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean erro = true;
						if (resposta != null) {
							DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj) resposta;
							if (obj.isSuccess()) {
								Util.log("CONTEXTUALIZACAO RECEBIDA COM SUCESSO");
								erro = false;
								if(obj.getResponse()!=null){
									boolean solicitacaoInativaAntiga = true;
									try {
										if (obj.getResponse().getEventoSolicitacaos().length > 0) {
											String dh = obj.getResponse().getEventoSolicitacaos()[0].getData_hora();
											// Old means the first event's time gives an interval
											// above 3600 and the status is inactive. Example:
											// interval 4000 with CANCELADO is ignored, leaving the
											// cleared solObj so the screen stays idle; interval
											// 4000 with ACEITO is kept.
											solicitacaoInativaAntiga = Util.calcularIntervaloTempo(dh) > 3600 && this.isSolicitacaoInativa(obj.getResponse().getStatusSolicitacao().getStatus());
										} else {
											solicitacaoInativaAntiga = false;
										}
									} catch (Exception e) {
									}
									if (!solicitacaoInativaAntiga) {
										solObj.updateFromDetalhesCorrida(MainPassageiroActivity.this, resposta);
										// The stored payment type is aligned with the one on the
										// recovered request.
										FormaPagamentoSetupObj formaPagamento = FormaPagamentoSetupObj.carregar(MainPassageiroActivity.this);//verificar se o pagamento ainda esta correto
										if(!Util.ehVazio(solObj.getTipo_pagamento())){
											formaPagamento.getTipoPagamento().setTipo(solObj.getTipo_pagamento());
										}
									}
									Util.log("CONTEXTUALIZACAO PROCESSADA");
								}
							} else {
								Util.log("CONTEXTUALIZACAO RECEBIDA COM ERRO");
							}
						}
						if (erro) {
							// The header shows the retry message with a fixed 10 s, matching the
							// retry delay below.
							txtRegistro.setText(getResources().getString(R.string.novaTentativa) + " " + String.valueOf(10) + "s");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									contextualizacaoInicial();
								}
							}, 10000);
						} else {
							// criandoActivity is consumed here and passed as inicializando, so
							// only the first contextualization after creation hides the header.
							boolean inicializando = criandoActivity;
							criandoActivity = false;
							contextualizarAmbiente(inicializando);
						}
					}

					// Treats empty, cancelled, finished and not-attended statuses as inactive. A
					// failure while checking also counts as inactive.
					private boolean isSolicitacaoInativa(String status) {
						try {
							if (!Util.ehVazio(status) && !StatusSolicitacaoEnum.CANCELADO.getData().equals(status) && !StatusSolicitacaoEnum.FINALIZADO.getData().equals(status) && !StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status)) {
								return false;
							}
						} catch (Exception e) {
						}
						return true;
					}
				});
			}
		});
		// Until the server answers, the main button shows CHAMAR but cannot be clicked.
		// contextualizarAmbiente makes it clickable again.
		imgMainButton.setClickable(false);
		setMainButton(StatusMainButtonEnum.CHAMAR);
		setVisible(true, txtRegistro);
		try {
			// The stored address and request are wiped before the query, so a failed query leaves
			// no stale state behind.
			solObj.getEndereco().apagar(this);
		} catch (Exception e) {
		}
		solObj.apagar(this);
		DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
		obj.setCliente_id(clienteObj.getClienteID());
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		// enviar reports whether the request went out. If it did not, the retry is scheduled right
		// away.
		if(servicoCorridaAtiva.enviar(obj)){
			txtRegistro.setText(getResources().getString(R.string.atualizando));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String s = getResources().getString(R.string.atualizando);
					// The watchdog retries only when the header still reads exactly "updating",
					// meaning no callback has replaced it, and the screen is not paused.
					if (!isPaused && !Util.ehVazio(txtRegistro.getText().toString()) && s.equals(txtRegistro.getText().toString())) {
						Util.log("ATUALIZANDO NOVAMENTE---------");
						txtRegistro.setText(getResources().getString(R.string.novaTentativa) + " " + String.valueOf(10) + "s");
						contextualizacaoInicial();
					}
				}
			}, 15000);
		}else{
			txtRegistro.setText(getResources().getString(R.string.novaTentativa) + " "+ String.valueOf(10) + "s");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					contextualizacaoInicial();
				}
			}, 10000);
		}
	}

	private void contextualizarAmbiente(){
		contextualizarAmbiente(false);
	}
	
	private void contextualizarAmbiente(final boolean inicializando){
		// Maps the stored status to the UI. Empty or terminal statuses reset to idle: the request
		// is cleared, detail polling stops, taxi polling resumes and a one-time relocation
		// happens. FINALIZADO also opens the rating screen after 1 s. Active statuses set the main
		// button and start detail polling.
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
		imgMainButton.setClickable(true);
    	boolean mostrarAvaliacao = false;
    	boolean needRefresh = false;
    	boolean statusVazio = status == null || Util.ehVazio(status.getStatus());
    	String textoHeader = "";
		if(statusVazio){
			setVisible(false, txtRegistro);
		} else {
			textoHeader = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
			setVisible(true, txtRegistro);
		}
		if (inicializando) {
			setVisible(false, txtRegistro);
		}
		String solicitacaoID = "";
    	String taxistaID = "";
		// The request and driver IDs are read here, before solObj.apagar runs below, so the rating
		// screen gets them.
		if(StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())) { // Destino deve ser limpo caso o status seja Finalizado
    		currentStatus = null;
    		solicitacaoID = solObj.getSolicitacaoID();
    		taxistaID = solObj.getTaxistaID();
    		mostrarAvaliacao = true;
    		EnderecoObj.getInstanceDestino().apagar();
    	}
		if(statusVazio || StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) || StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status.getStatus()) || StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())){
			getGoogleMapController().setInfoWindowAdapter(new PassageiroBalloon(this, callbackReposicionamento, mapWrapperLayout));
			needRefresh = true;
			detalhesTaxistaJson = null;
			if (Util.ehVazio(textoHeader)) {
				setVisible(false, txtRegistro);
			}
			if(taxiConfirmadoMarker!=null){
				taxiConfirmadoMarker.hideInfoWindow();
			}
			
			// A driver's cancellation reason is shown once per request, only when the request was
			// not cancelled by the passenger and a reason exists.
			if(StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()) && !Util.ehVazio(solObj.getMotivoCancelamento().getMotivo()) && !solObj.getCanceladaPeloCliente()) {
				if (setIdSolicitacaoCancelada == null) {
					setIdSolicitacaoCancelada = new HashSet<String>();
				}
				if (!setIdSolicitacaoCancelada.contains(solObj.getSolicitacaoID())) {
					setIdSolicitacaoCancelada.add(solObj.getSolicitacaoID());
					Util.showMessageAviso(this, String.format(getResources().getString(R.string.msgCancelamentoTaxista), solObj.getMotivoCancelamento().getMotivo()));
				}
			}

			if (setIdSolicitacaoInativa == null) {
				setIdSolicitacaoInativa = new HashSet<String>();
			}
			// True only the first time a given request ID is seen finished, not attended or
			// cancelled. That first time the map is oriented north and a relocation is triggered.
			boolean solicitacaoNovaInativa = StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) || StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status.getStatus()) || StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus());
			solicitacaoNovaInativa = solicitacaoNovaInativa && !setIdSolicitacaoInativa.contains(solObj.getSolicitacaoID());
	    	if (solicitacaoNovaInativa) { // Tratamento para orientar para o Norte
	    		setIdSolicitacaoInativa.add(solObj.getSolicitacaoID());
				this.orientarNorte = true;
				orientarNorte(mapWrapperLayout.getMap().getCameraPosition().target);
	    	}
			setMainButton(StatusMainButtonEnum.CHAMAR);
			mc.stopDetalhePolling(this);
			solObj.setEntradaPeloPassageiro(false);
			solObj.apagar(this);
			solObj.getEndereco().apagar(this);
			// ultimoGPS is reset so the relocation below geocodes again instead of treating the
			// position as unchanged.
			ultimoGPS = new GPSDataObj();
			this.chamarServicoPosicionamentoTaxi();
			if (solicitacaoNovaInativa) { // Automatiza posicionar quando o status se torna inativo
				// Zeroing the timestamp lets the simulated press pass the button's 2000 ms
				// debounce.
				lastRelocationCall = 0;
				btnLocal.performClick();
			}
    	} else {
    		if (enderecoMarker != null) {
				enderecoMarker.hideInfoWindow();
    		}
    		if(passageiroMarker != null){
    			passageiroMarker.hideInfoWindow();
    		}
        	// Accepted: the button shows INFO and the header uses the ride registration name when
        	// there is one. It switches to ENTRAR once the driver has registered arrival.
        	if (StatusSolicitacaoEnum.ACEITO.getData().equals(status.getStatus())) {
        		setMainButton(StatusMainButtonEnum.INFO);
        		if(solObj.getRegistroCorrida()!=null && !Util.ehVazio(solObj.getRegistroCorrida().getNomeCorreto())){
        			textoHeader = solObj.getRegistroCorrida().getNomeCorreto();
    		        if(RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())){
    		        	setMainButton(StatusMainButtonEnum.ENTRAR);
    		        }
        		}
			} else if(StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status.getStatus())) {
		    	// In progress: ENTRAR lets the passenger confirm boarding, and once that
		    	// confirmation is stored the button shows INFO.
		    	if (solObj.getEntradaPeloPassageiro()) {
		        	setMainButton(StatusMainButtonEnum.INFO);
				} else {
		        	setMainButton(StatusMainButtonEnum.ENTRAR);
				}
			} else {
    			// Any other active status (pending, awaiting release or acceptance) uses the plain
    			// balloon and a CANCELAR button.
    			getGoogleMapController().setInfoWindowAdapter(noButtonBalloon);
    			setMainButton(StatusMainButtonEnum.CANCELAR);
    		}
        	mc.startDetalhePolling(this);
        	imgMainButton.setClickable(true);
    	}
    	txtRegistro.setText(textoHeader);
    	// A newly searched origin resets ultimoGPS and forces a refresh with newLocation true. The
    	// flag is cleared after the refresh has read it.
    	if (objEnderecoOrigem.isNovo()) {
    		ultimoGPS = new GPSDataObj();
    		needRefresh = true;
    	}
    	if (needRefresh) {
    		refreshLocalizacao(true);
    		objEnderecoOrigem.setNovo(false);
    	}
    	if(mostrarAvaliacao){
    		final String sID = solicitacaoID;
    		final String tID = taxistaID;
    		// The rating screen gets the request ID in EXTRA_INITIAL_INTENTS and the driver ID in
    		// EXTRA_INTENT.
    		handler.postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			Intent it = new Intent(MainPassageiroActivity.this, AvaliarTaxistaActivity.class);
	    			it.putExtra(Intent.EXTRA_INITIAL_INTENTS, sID);
	    			it.putExtra(Intent.EXTRA_INTENT, tID);
	    			startActivity(it);
	    		}
			}, 1000);
    	}
	}
	
	/**
	 * Called from the passenger balloon. The response is a Boolean: true relocates by GPS, false
	 * opens the address search. It is ignored while a request is active, awaiting acceptance or
	 * pending.
	 */
	private ICallback callbackReposicionamento = new ICallback() {
		@Override
		public void callback(String msgErro, Serializable resposta) {
			SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
			if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)
					&& !StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(status.getStatus()) // Nao permite reposicionar caso a solicitacao esteja aguardando aceite
					&& !StatusSolicitacaoEnum.PENDENTE_OLD.getData().equals(status.getStatus())
					&& !StatusSolicitacaoEnum.PENDENTE.getData().equals(status.getStatus())) {
				Boolean isLocalizacao = (Boolean) resposta;
				if (isLocalizacao) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							mostrarLocalizando(true);
							refreshLocalizacao(true);
						}
					});
				} else {
					Intent it = new Intent(MainPassageiroActivity.this, BuscarEnderecoActivity.class);
					it.putExtra(Intent.EXTRA_INTENT, objEnderecoOrigem);
					startActivity(it);
				}
			}
		}
	};
	 
	@Override
	protected void doMainButtonPressed() {
		doMainButtonPressed(false);
	}
	
	/**
	 * Dispatches by stored status. Pending, awaiting release and awaiting acceptance start
	 * cancellation. Accepted or in progress confirms boarding when the button shows ENTRAR,
	 * otherwise opens driver details. With no request and a known origin, it opens the call-taxi
	 * screen. info true, from an info-window click, always opens details.
	 */
	protected void doMainButtonPressed(boolean info) {
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
		if (StatusSolicitacaoEnum.PENDENTE.getData().equals(status.getStatus()) ||
			StatusSolicitacaoEnum.PENDENTE_OLD.getData().equals(status.getStatus()) ||
			StatusSolicitacaoEnum.AGUARDANDO_LIBERACAO.getData().equals(status.getStatus()) ||
		    StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(status.getStatus())) {
        	iniciarCancelamento();
        } else if (StatusSolicitacaoEnum.ACEITO.getData().equals(status.getStatus()) ||
        		   StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status.getStatus())) {
        	if (statusMainButton == StatusMainButtonEnum.ENTRAR && !info) {
	        	entrarNoTaxi();
        	} else {
			    Intent it = new Intent(this, DetalhesTaxistaActivity.class);
			    startActivity(it);
			    overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_no_slide);
        	}
        } else if ((status == null || Util.ehVazio(status.getStatus())) && !Util.ehVazio(objEnderecoOrigem.getEndereco())) {
			Intent it = new Intent(this, ChamarTaxiActivity.class);
	        startActivity(it);
		    overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_no_slide);
        }
    }

    /**
     * The isShown checks keep the rotation animation from restarting on repeated show calls.
     */
    private void mostrarLocalizando(boolean mostrar){
        if(mostrar && !imgGps.isShown()){
        	imgGps.setVisibility(View.VISIBLE);
	 		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_rot_clock);
	 		imgGps.startAnimation(animation);
        }
        if((!mostrar)&imgGps.isShown()){
        	imgGps.clearAnimation();
        	imgGps.setVisibility(View.GONE);
        }
    }

    private void entrarNoTaxi(){
    	// Registers the passenger-boarded event. On success the flag is stored and the screen
    	// recontextualized, so the button becomes INFO. If the post does not complete, the server
    	// status is checked: a different status restarts this activity on top of a cleared stack,
    	// otherwise the event is sent again.
    	registrarEvento = new RegistrarEventoCorridaPassageiroService(this, new ICallbackIncompletePost() {

			@Override
			public void onIncompletePost(Throwable error) {
				ObterCorridaAtivaClienteService.checkStatusRegistroCorrida(MainPassageiroActivity.this, new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						try {
							if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
								Intent it = new Intent(MainPassageiroActivity.this, MainPassageiroActivity.class);
								it.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
						        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    		startActivity(it);
					    		finish();
							} else {
								entrarNoTaxi();
							}
						} catch (Exception ex) {}
					}
				});
			}

			@Override
			public void callback(String msgErro, Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean erro = true;
						if (resposta != null) {
							RegistrarEventoCorridaPassageiroObj obj = (RegistrarEventoCorridaPassageiroObj) resposta;
							if (obj.isSuccess()) {
							    solObj.setEntradaPeloPassageiro(true);
							    solObj.salvar(MainPassageiroActivity.this);
								erro = false;
								contextualizarAmbiente();
							}
						}
						// A failure shows a warning only when the service supplied an error
						// message.
						if (erro && !Util.ehVazio(msgErro)) {
							Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
						}
					}
				});
			}
		});
    	RegistrarEventoCorridaPassageiroObj obj = new RegistrarEventoCorridaPassageiroObj();
    	obj.setCliente_id(clienteObj.getClienteID());
    	obj.setId(solObj.getSolicitacaoID());
    	obj.setRegistro(RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData());
    	obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
    	registrarEvento.enviar(obj);
    }
    
    private void iniciarCancelamento() {
		// Both services are built once and reused. Their callbacks deliver results through the
		// handler.
		if (cancelarService == null) {
			cancelarService = new CancelarCorridaPassageiroService(MainPassageiroActivity.this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(msgErro!=null) {
				  	    		Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
				  	    	} else if(resposta!=null) {
				        		DefaultObj obj = (DefaultObj) resposta;
				        		if (obj.isSuccess()) {
				        			// On success the request is marked CANCELADO locally with its
				        			// messages cleared and saved, so contextualizarAmbiente
				        			// returns to idle without waiting for a push.
				        			solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
				        			solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
				        			solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
				        			solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
									solObj.salvar(MainPassageiroActivity.this);
									contextualizarAmbiente();
				        		}
				        	}
						}
					});						
				}
			});
		}
		if (motivoCancelamentoService == null) {
			motivoCancelamentoService = new MotivoCancelamentoClienteService(MainPassageiroActivity.this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
				  	handler.post(new Runnable() {
						@Override
						public void run() {
						  	if(msgErro!=null) {
				  	    		Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
				  	    	} else if(resposta!=null) {
				        		MotivoCancelamentoObj obj = (MotivoCancelamentoObj) resposta;
				        		if (obj.isSuccess()) {
				        			listaMotivos = obj.getResponse();
				        			mostrarDialogoCancelamento();
				        		}
				        	}	    	  				
						}
				  	 });
				}
			});
		}
		// Reasons are fetched only the first time; later cancellations reuse the cached list.
		if (listaMotivos == null) {
			MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
			motivoCancelamentoService.enviar(obj);
		} else {
			mostrarDialogoCancelamento();
		}
    }
    
    private void mostrarDialogoCancelamento() {
    	// Builds a single-choice list of reasons. OK sends the cancellation only after a reason is
    	// picked, and the selection is reset each time the dialog opens.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cancelamento_dialog, null);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		// popula a lista
		ListAdapter listAdapter = new ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson>(this, android.R.layout.simple_list_item_single_choice, listaMotivos);
		ListView listView = (ListView)layout.findViewById(R.id.list);
	    listView.setAdapter(listAdapter);
	    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    motivoEscolhido = null;
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    		// For an ArrayAdapter the row ID equals the position, so it indexes listaMotivos
	    		// directly.
	    		motivoEscolhido = listaMotivos[(int) arg3];	    		
	    	}
	    });
	    Button btnOk = (Button)layout.findViewById(R.id.btnOK);
    	Button btnCancelar = (Button)layout.findViewById(R.id.btnCancelar);
	    btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (motivoEscolhido != null) {
					CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();
					obj.setId(solObj.getSolicitacaoID());
					obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
					obj.setCliente_id(clienteObj.getClienteID());
					obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
					cancelarService.enviar(obj);
					alertDialog.dismiss();
				}				
			}
		});
	    btnCancelar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();				
			}
		});
	    alertDialog.show();  		
    }

	@Override
	protected void doConfigPressed() {
	    Intent it = new Intent(this, ConfiguracaoActivity.class);
	    startActivity(it);
    	overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	@Override
	protected void doHistoricoPressed() {
		Intent it = new Intent(this, MinhasCorridasActivity.class);
    	startActivity(it);
    	overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}
	
	@Override
	protected void doFavoritosPressed() {
		Intent it = new Intent(this, MeusTaxistasFavoritosActivity.class);
    	startActivity(it);
    	overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}

	@Override
	protected void doCalculadoraPressed() {
		Intent it = new Intent(this, CalculadoraActivity.class);
    	startActivity(it);
    	overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}

	@Override
	protected void doAutorizacao() {
		Intent it = new Intent(this, AutorizacaoActivity.class);
    	startActivity(it);
    	overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}

	@Override
	public void notificationCallback(final Object payload) {
		//carregar
		if(payload instanceof DetalhesCorridaClienteObj){
			handler.post(new Runnable() {
				@Override
				public void run() {
					DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj) payload;
					if(obj.isSuccess()){
						tratarNotificacao(obj.getResponse());
					}else{
						solObj.getEndereco().apagar(MainPassageiroActivity.this);
						solObj.apagar(MainPassageiroActivity.this);
						contextualizacaoInicial();
					}
				}
			});
		}else{
			solObj.getEndereco().apagar(MainPassageiroActivity.this);
			solObj.apagar(MainPassageiroActivity.this);
			contextualizacaoInicial();
		}
    }

	/**
	 * True until the first in-progress address lookup returns. It makes corridaEmAndamento place
	 * the taxi marker and centre the camera once. Accepted, awaiting and idle updates set it
	 * again.
	 */
	private boolean primeiraVezEmAndamento = true;
	/**
	 * Prevents a second route request while one is already in flight.
	 */
	private boolean calculandoRota = false;
	/**
	 * The last route returned by DesenharRota, also used by refreshLocalizacao to fit the camera
	 * on relocation.
	 */
	private LatLng[] pontosRota = null;
	/**
	 * registroEnum is rebuilt from each update's ride registration. The update is applied only if
	 * it matches the stored request ID and has a status; otherwise the active ride is refetched.
	 * limparMapa(false) still removes nearby taxis whenever a status is tracked.
	 */
	protected void tratarNotificacao(final DetalhesCorridaClienteObj.DetalhesCorridaJson obj){
		registroEnum = null;
		if(obj.getRegistroCorrida()!=null){
	        if(RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(obj.getRegistroCorrida().getRegistro())){
	        	registroEnum = RegistroCorridaEnum.CHEGADA_AO_LOCAL;
	        } else if(RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(obj.getRegistroCorrida().getRegistro())){
	        	registroEnum = RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU;
	        } else if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistroCorrida().getRegistro())){
	        	registroEnum = RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU;
	        }
		}
		if(obj.getId().equals(solObj.getSolicitacaoID()) && obj.getStatusSolicitacao()!=null && !Util.ehVazio(obj.getStatusSolicitacao().getStatus())){
	        if(StatusSolicitacaoEnum.ACEITO.getData().equals(obj.getStatusSolicitacao().getStatus())){
	        	currentStatus =  StatusSolicitacaoEnum.ACEITO;
	        } else if(StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(obj.getStatusSolicitacao().getStatus())){
	        	currentStatus =  StatusSolicitacaoEnum.EM_ANDAMENTO;
	        } else if(StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(obj.getStatusSolicitacao().getStatus())){
	        	currentStatus =  StatusSolicitacaoEnum.AGUARDANDO_ACEITE;
	        } else {
	        	// Any other status becomes null, which makes limparMapa remove every ride-specific
	        	// marker.
	        	currentStatus = null;
	        }
	        this.limparMapa(false, new Runnable() {
				@Override
				public void run() {
					if(StatusSolicitacaoEnum.ACEITO == currentStatus){
						getGoogleMapController().setInfoWindowAdapter(taxiEmAndamentoBalloon);
						getGoogleMapController().setOnInfoWindowClickListener(infoClickListener);
						taxiAcaminho(obj);
						primeiraVezEmAndamento = true;
					}else if(StatusSolicitacaoEnum.EM_ANDAMENTO == currentStatus){
						getGoogleMapController().setInfoWindowAdapter(taxiEmAndamentoBalloon);
						getGoogleMapController().setOnInfoWindowClickListener(infoClickListener);
						corridaEmAndamento(obj);
					}else if(StatusSolicitacaoEnum.AGUARDANDO_ACEITE == currentStatus){
						getGoogleMapController().setInfoWindowAdapter(noButtonBalloon);
						mostrarTaxistasChamados(obj);
						primeiraVezEmAndamento = true;
					} else {
						if(taxiConfirmadoMarker!=null){
							taxiConfirmadoMarker.hideInfoWindow();
						}
						qtdTaxisChamados = 0;
						primeiraVezEmAndamento = true;
					}
					// The UI is always recontextualized after the status-specific drawing.
					contextualizarAmbiente();
				}
			});
        }else{
        	handler.post(new Runnable() {
    			@Override
    			public void run() {
    				contextualizacaoInicial();
    			}
    		});
        }
	}

	 /**
	  * Uses the first event as the most recent one. One pin is drawn per called taxi, then the
	  * pickup address marker. points holds the taxis plus the pickup, for example 3 taxis and an
	  * address give 4 points. Without pickup coordinates the last slot repeats the last taxi.
	  */
	 private void mostrarTaxistasChamados(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
		
		 DetalhesCorridaClienteObj.EventoSolicitacao eventoMaisRecente = obj.getEventoSolicitacaos()[0];
		 LatLng points[] = new LatLng[eventoMaisRecente.getTaxistaEventoSolicitacaos().length+1];
		 int contador = 0;
		 
		 GoogleMap mapa = getGoogleMapController();
		 Marker taxistaMarker;
		 BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pinconfirmar);
		 int i=0;
		 removerTaxistasAguardandoAceite();
		 for (DetalhesCorridaClienteObj.EventoSolicitacao.TaxistaEventoSolicitacao taxi : eventoMaisRecente.getTaxistaEventoSolicitacaos()) {
             GPSDataObj gps = new GPSDataObj(taxi.getLng(),taxi.getLat());             
             MarkerOptions m = new MarkerOptions().position(gps.getLatLng()).icon(bitmap);                  
	         taxistaMarker = mapa.addMarker(m);
	         aguardandoAceiteMarkers.put(i++, taxistaMarker);
			 points[contador++] = new LatLng(taxi.getLat(), taxi.getLng());
		 }
		 enderecoMarkerOption = null;
         if (solObj.getEndereco().getLat() != null) {
	         GPSDataObj endrGps = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
	         String title = getResources().getString(R.string.endereco);
	         String snippet = solObj.getEndereco().getEndereco();
	         if (enderecoMarker != null) {
	             enderecoMarker.setPosition(endrGps.getLatLng());
	             enderecoMarker.setTitle(title);
	             enderecoMarker.setSnippet(snippet);                   
	         } else {
	             enderecoMarkerOption = new MarkerOptions().position(endrGps.getLatLng()).title(title).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpontodeedicao));
	             enderecoMarker = mapa.addMarker(enderecoMarkerOption);
	         }
	         // endereco para o usuario
	         enderecoMarker.showInfoWindow();
	         points[contador] = endrGps.getLatLng();
		 } else if (contador > 0) {
			 points[contador] = points[contador-1];
		 }
		 // The camera is re-fitted only when the number of called taxis changes, for example from
		 // 2 to 3, not on every poll.
		 if(qtdTaxisChamados != eventoMaisRecente.getTaxistaEventoSolicitacaos().length) {
			 qtdTaxisChamados = eventoMaisRecente.getTaxistaEventoSolicitacaos().length;
			 zoomSpan(0, points);
		 }
	 }
	
	private void zoomSpan(int delay, LatLng[] points) {
		zoomSpan(delay, points, false);
	}
		 
	/**
	 * Retries a failed fit with a growing delay. Starting at 0, retries come at 300, 330, 363 and
	 * 399 ms. The next would be 438, which is above the 400 limit, so no more attempts are made.
	 */
	private synchronized void zoomSpan(final int delay, final LatLng[] points, final boolean adjustFirstPoint) {
		if (delay <= 400) {
			handler.postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				public void run() {
					try {
						GPSDataObj.zoomSpan(points, getGoogleMapController(), 70, 200, true, adjustFirstPoint);
					} catch (Exception e) {
						int proximoDelay = delay == 0 ? 300 : (int) (delay * 1.1);
						zoomSpan(proximoDelay, points, adjustFirstPoint);
					}
				}
			}, delay);
		}
	}
	
	/**
	 * For an accepted ride, sets up the taxi marker options with title and snippet from the stored
	 * "title#snippet" text, or "loading" when none is stored. Driver details are fetched only when
	 * none are cached or the driver changed; the arrival drawing follows either at once or from
	 * the details callback.
	 */
	private void taxiAcaminho(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
	    if(enderecoMarker!=null){
	    	enderecoMarker.hideInfoWindow();
	    }
		Double lat_taxi = obj.getLat_taxi();
		Double lng_taxi = obj.getLng_taxi();
		if(lat_taxi!=null && lng_taxi!=null){
			GPSDataObj gps = new GPSDataObj(lng_taxi,lat_taxi);
			String title, snippet;
		    if (Util.ehVazio(solObj.getDadosTaxi())) {
				title = getResources().getString(R.string.loading);
				snippet = "";
			} else {
				String[] partesDadosTaxi = solObj.getDadosTaxi().split("#");
				title = partesDadosTaxi[0];
				snippet = partesDadosTaxi[1];				
			}
			if(taxiConfirmadoMarker!=null){
			    // The taxi's info window shows only before any ride registration, such as arrival,
			    // exists.
			    if (Util.ehVazio(solObj.getRegistroCorrida().getRegistro())) {
			        taxiConfirmadoMarker.showInfoWindow();
			    } else {
				    taxiConfirmadoMarker.hideInfoWindow();
			    }
			}
			if (taxiConfirmadoMarkerOption == null) {
				taxiConfirmadoMarkerOption = new MarkerOptions();
			}
			taxiConfirmadoMarkerOption.position(gps.getLatLng()).title(title).snippet(snippet);
			if (Util.isMotoTaxi(this)) {
				taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinmoto_confirmado));					
			} else if (Util.isTaxiExecutivo(this)) {
				taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pincarro_confirmado));					
			} else {
				taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinconfirmado));
			}

			if(detalhesTaxistaService==null){
				detalhesTaxistaService=new DetalhesTaxistaService(this,new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
					 	if (resposta != null) {
					 		DetalhesTaxistaObj taxistaObj = (DetalhesTaxistaObj) resposta;
					 		if (taxistaObj.isSuccess()) {
					 			detalhesTaxistaJson = taxistaObj.getResponse();
					 			desenharTaxiChegando(obj);
					 		}
					 	}
					}
				});
			}
			// Cached details are reused only while the update's driver equals the one they were
			// fetched for.
			if(detalhesTaxistaJson!=null && obj.getTaxista().equals(currentTaxista)){
				desenharTaxiChegando(obj);
			}else{
				currentTaxista = obj.getTaxista();
				DetalhesTaxistaObj detalhe = new DetalhesTaxistaObj();
				detalhe.setCliente_id(clienteObj.getClienteID());
				detalhe.setId(solObj.getSolicitacaoID());
				detalhe.setUser_id(configObj.getRegistroServidor().getRegistrationID());
				detalhesTaxistaService.enviar(detalhe);
			}
		}
	}

	/**
	 * A visible existing taxi marker is moved and retitled; otherwise a new one is added. The same
	 * update-or-add rule applies to the pickup address marker.
	 */
	private void desenharMarcadoresTaxiChegando() {
        if(taxiConfirmadoMarkerOption!=null){
			if(taxiConfirmadoMarker!=null && taxiConfirmadoMarker.isVisible()){
				taxiConfirmadoMarker.setPosition(taxiConfirmadoMarkerOption.getPosition());
				taxiConfirmadoMarker.setTitle(taxiConfirmadoMarkerOption.getTitle());
				taxiConfirmadoMarker.setSnippet(taxiConfirmadoMarkerOption.getSnippet());
			}else{
				taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
			}
			taxiConfirmadoMarker.showInfoWindow();
		}
		// Desenhando endereco destino
        if(enderecoMarkerOption!=null){
			if(enderecoMarker!=null){
				enderecoMarker.setPosition(enderecoMarkerOption.getPosition());
				enderecoMarker.setTitle(enderecoMarkerOption.getTitle());
				enderecoMarker.setSnippet(enderecoMarkerOption.getSnippet());
			}else{
				enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
			}
		}
	}
	
	/**
	 * Draws the accepted taxi and the pickup, then requests a road route between the two. The
	 * route is requested only while no ride registration exists and no other route request is in
	 * flight.
	 */
	private void desenharTaxiChegando(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
	    LatLng points[] = new LatLng[2];
	    // Builds and stores the "title#snippet" text first, because it is split right below.
	    prepararDadosBalaoEstimativaChegada(obj);
	    
		GPSDataObj gps;
		String title, snippet;
		if(taxiConfirmadoMarkerOption!=null){
		    try {
		        String[] partesDadosTaxi = solObj.getDadosTaxi().split("#");
		        title = partesDadosTaxi[0];
		        snippet = partesDadosTaxi[1];
                taxiConfirmadoMarkerOption.title(title);
                taxiConfirmadoMarkerOption.snippet(snippet);
		    } catch (Exception e) {
                // If the stored text does not split into two parts, drawing stops here.
                return;
            }
		}
        points[0] = new LatLng(obj.getLat_taxi(), obj.getLng_taxi());
		enderecoMarkerOption = null;
        if (solObj.getEndereco().getLat() != null) {
	        gps = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
	        points[1] = new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());
	        title = getResources().getString(R.string.endereco);
	        snippet = solObj.getEndereco().getEndereco();
	        enderecoMarkerOption = new MarkerOptions().position(gps.getLatLng()).title(title).snippet(snippet)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpontodeedicao));
	    }
	    
	    desenharMarcadoresTaxiChegando();
	    prepararDadosBalaoEstimativaChegada(obj);
	    
        // desenhar rota menor caminho
        if((solObj.getRegistroCorrida()==null || Util.ehVazio(solObj.getRegistroCorrida().getRegistro())) && !calculandoRota) {
            calculandoRota = true;
    		DesenharRota.getInstance().rotearPassageiroTaxista(points, getGoogleMapController(), this, new ICallback() {
    	        @Override
    	        public void callback(String msgErro, Serializable resposta) {
    	        	calculandoRota = false;
    	        	pontosRota = null;
        	        try {
			        	if (resposta != null) {
	        	        	desenharMarcadoresTaxiChegando();
				    		Serializable[] array = (Serializable[]) resposta;
	        	        	// array[0] holds the route points. The interior points are pushed onto
	        	        	// the front of the list, dropping both endpoints, and an existing line
	        	        	// is updated in place.
	        	        	pontosRota = (LatLng[])array[0]; // Salva o conjunto de pontos gerados pelo Google Maps
	        	        	LinkedList<LatLng> pontosPolyline = new LinkedList<LatLng>();
	        	        	for (int i = 1; i < pontosRota.length - 1; i++) {
	        	        		pontosPolyline.push(pontosRota[i]);
	        	        	}
		    				if (polyline != null) {
		    					polyline.setPoints(pontosPolyline);
		    				} else {
			    	    	    PolylineOptions poly = new PolylineOptions();
			    	    	    poly.width(5);
			    	    	    poly.color(Color.BLUE);
			    	    	    poly.geodesic(true);
			    	    	    poly.addAll(pontosPolyline);
		    					polyline = getGoogleMapController().addPolyline(poly);
		    				}
	        	        	// The camera fits the route once per onResume, which sets
	        	        	// refreshPontosRota again.
	        	        	if (refreshPontosRota) {
		    					zoomSpan(0, pontosRota, true);
		    					refreshPontosRota = false;
	        	        	}
			            }
        	        } catch (Exception e) {
		            }
    	        }
    		});	    
		}	    
	}

	/**
	 * Builds the taxi balloon text as "model#plate" lines, with the optional plate prefix and flag
	 * name. Until arrival is registered it also adds a distance and arrival time line: the km
	 * estimate is multiplied by 1000, so "2.5" becomes 2500 m for formatting. It needs
	 * detalhesTaxistaJson to be set.
	 */
	private void prepararDadosBalaoEstimativaChegada(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
	    DetalhesTaxistaObj.Veiculo v = detalhesTaxistaJson.getTaxista().getVeiculo();
        String dadosTaxi;
        if (Util.isMotoTaxi(this)) {
        	dadosTaxi = getResources().getString(R.string.moto_seucarro) + " " + v.getModelo() + "#";
        } else if (Util.isTaxiExecutivo(this)) {
        	dadosTaxi = getResources().getString(R.string.carro_seucarro) + " " + v.getModelo() + "#";
        } else {
        	dadosTaxi = getResources().getString(R.string.seucarro) + " " + v.getModelo() + "#";
        }
        if (v.getVtr_bandeira() != null) {
            dadosTaxi += getResources().getString(R.string.vtr) + " " + v.getVtr_bandeira() + " ";
        }
        dadosTaxi += getResources().getString(R.string.placa) + " " + v.getPlaca();
        if (!Util.ehVazio(detalhesTaxistaJson.getNome_bandeira())) {
        	dadosTaxi += " (" + detalhesTaxistaJson.getNome_bandeira() + ")";
        }
        if(!RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())){
        	dadosTaxi += "\n";
        	dadosTaxi += Util.getDistanciaFormatada(Double.parseDouble(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro()) * 1000);
    	    dadosTaxi += " - " + getResources().getString(R.string.previsao) + " " + Util.formataTempo(this, String.valueOf(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()));
        }
        solObj.setDadosTaxi(dadosTaxi);
        solObj.salvar(this);
    }

	/**
	 * For a ride in progress, the first update places the taxi marker with an "updating" snippet
	 * and centres on it. Each update then reverse-geocodes the taxi's position and shows that
	 * address as the snippet, following the taxi at the current zoom.
	 */
	private void corridaEmAndamento(final DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
	    Double lat_taxi = obj.getLat_taxi();
		Double lng_taxi = obj.getLng_taxi();
		if(lat_taxi!=null && lng_taxi!=null){
			final GPSDataObj gps = new GPSDataObj(lng_taxi,lat_taxi);
			if (primeiraVezEmAndamento) {
				String title = getResources().getString(R.string.localizacaoAtual);
				String snippet = getResources().getString(R.string.atualizando);
				if(taxiConfirmadoMarkerOption==null){
					taxiConfirmadoMarkerOption = new MarkerOptions();
				}
				taxiConfirmadoMarkerOption.position(gps.getLatLng()).title(title).snippet(snippet);
				if (Util.isMotoTaxi(this)) {
					taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinmoto_confirmado));					
				} else if (Util.isTaxiExecutivo(this)) {
					taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pincarro_confirmado));					
				} else {
					taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinconfirmado));
				}
				if(taxiConfirmadoMarker!=null){
	                taxiConfirmadoMarker.setPosition(gps.getLatLng());
	                taxiConfirmadoMarker.setTitle(title);
	                taxiConfirmadoMarker.setSnippet(snippet);
	            }else{
	                taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
	            }
				taxiConfirmadoMarker.showInfoWindow();
				getGoogleMapController().moveCamera(CameraUpdateFactory.newLatLngZoom(gps.getLatLng(), mapWrapperLayout.getMap().getCameraPosition().zoom));
			}
			buscarEndereco(gps, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String title = getResources().getString(R.string.localizacaoAtual);
							String snippet = (String) resposta;
							if(taxiConfirmadoMarkerOption==null){
								taxiConfirmadoMarkerOption = new MarkerOptions();
							}
							taxiConfirmadoMarkerOption.position(gps.getLatLng()).title(title).snippet(snippet);
							if (Util.isMotoTaxi(MainPassageiroActivity.this)) {
								taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinmoto_confirmado));					
							} else if (Util.isTaxiExecutivo(MainPassageiroActivity.this)) {
								taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pincarro_confirmado));					
							} else {
								taxiConfirmadoMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinconfirmado));
							}
							if(taxiConfirmadoMarker!=null){
					            taxiConfirmadoMarker.setPosition(gps.getLatLng());
					            taxiConfirmadoMarker.setTitle(title);
					            taxiConfirmadoMarker.setSnippet(snippet);
					        }else{
					            taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
					        }
					        taxiConfirmadoMarker.showInfoWindow();
					        primeiraVezEmAndamento = false;
				    	    getGoogleMapController().moveCamera(CameraUpdateFactory.newLatLngZoom(gps.getLatLng(), mapWrapperLayout.getMap().getCameraPosition().zoom));
						}
					});
				}
			});
		}
	}

	/**
	 * Tapping a taxi balloon acts like the main button with info true, so it always opens driver
	 * details.
	 */
	private GoogleMap.OnInfoWindowClickListener infoClickListener = new GoogleMap.OnInfoWindowClickListener() {        
	    @Override
	    public void onInfoWindowClick(Marker arg0) {
	    	doMainButtonPressed(true);
	    }
	};

	/**
	 * Set true in onResume and cleared after the route first fits the camera.
	 */
	private boolean refreshPontosRota = true;
	/**
	 * Geocodes only when the taxi moved away from ultimoGPS or on the first in-progress update.
	 * Otherwise the callback never fires and the marker keeps its snippet. The geocoded result
	 * also overwrites the shared origin address.
	 */
	private void buscarEndereco(final GPSDataObj gps, final ICallback callback) {
		handler.post(new Runnable() {
			public void run() {
				if (!ultimoGPS.getLatLng().equals(gps.getLatLng()) || primeiraVezEmAndamento) {
					ultimoGPS.setLatitude(gps.getLatitude());
					ultimoGPS.setLongitude(gps.getLongitude());
					final ICallbackAddress callbackAddress = new ICallbackAddress() {
						@Override
						public void callback(EnderecoObj objEndereco) {
							objEnderecoOrigem.copyDataFrom(objEndereco);

							String endereco;
							try {
								endereco = objEndereco.recuperarMelhorEnderecoParaVisualizar();
							} catch (Exception e) {
								endereco = getString(R.string.enderecoindisponivel);
							}
							callback.callback(null, endereco);
						}
					};
				    try {
				        // The native geocoder is used only while the ride is in progress.
				        locRet.getEndereco(MainPassageiroActivity.this, gps.getLatitude(), gps.getLongitude(), StatusSolicitacaoEnum.EM_ANDAMENTO == currentStatus, callbackAddress);
				    } catch (Exception e) {
					    callback.callback(null, getString(R.string.enderecoindisponivel));
    				}
				}
			}
		});
	}

	private RegistroCorridaEnum registroEnum = null;
	private TaxiEmAndamentoBalloon taxiEmAndamentoBalloon = new TaxiEmAndamentoBalloon(this, null, mapWrapperLayout);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is tracked on key down and handled on key up, so only a full, uncancelled press
		// acts. It sends the user to the home screen instead of finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			this.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void goBack() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1000 comes from the location settings dialog opened by the alert: OK forces a fresh
		// relocation, and cancel schedules the alert again. Code 1001 relocates the same way, and
		// on cancel reopens the alert at once when the origin is GPS-based or missing. Code 1
		// copies the manually positioned address into the origin, marked as not new.
		switch (requestCode) {
			case 1000:
				switch (resultCode) {
					case Activity.RESULT_OK:
						firstRefreshLocationDone = false;
						localRequisitado = true;
						refreshLocalizacao(false);
						break;
				
					case Activity.RESULT_CANCELED:
						handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
						break;
				
					default:
						break;
				}
				break;
			
			case 1001:
				switch (resultCode) {
					case Activity.RESULT_OK:
						firstRefreshLocationDone = false;
						localRequisitado = true;
						refreshLocalizacao(false);
						break;
				
					case Activity.RESULT_CANCELED:
						if (objEnderecoOrigem == null || objEnderecoOrigem.isFromGPS()) {
							alertaLocalizacaoNaoDisponivel.run();							
						}
						break;
				
					default:
						break;
				}
		        super.onActivityResult(requestCode, resultCode, data);
				break;

			case 1: // Voltando da tela de posicionamento manual
				EnderecoObj objEnderecoAux = EnderecoObj.getInstanceSearch();
				objEnderecoAux.setNovo(false);
				EnderecoObj.getInstanceOrigem().copyDataFrom(objEnderecoAux);
				break;

			default:
				break;
		}
	}
}
