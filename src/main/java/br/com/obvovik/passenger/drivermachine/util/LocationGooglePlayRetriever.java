/*
 * Keeps one shared Google Play services client that sends fused location fixes to a single
 * registered callback, and turns coordinates or text into addresses. The first getInstance call
 * with a context builds the client and a high-accuracy request. startRetrieval stores the callback
 * and connects; onConnected then reports the last known fix and subscribes to updates, which
 * onLocationChanged filters through the pause, skip and background-throttle flags. Each
 * getEndereco variant sets skipGeoLocation and starts EnderecoAsyncTask, which queries either the
 * platform Geocoder or the HTTP geocode JSON service up to three times and clears the flag when it
 * delivers its result. Other methods check provider state, list nearby places and ask the user to
 * change location settings.
 */
package br.com.obvovik.passenger.drivermachine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import br.com.util.google.CustomPlace;
import br.com.util.google.PlacesAround;
import br.com.util.google.PlacesDetails;
import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.CustomApplication;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.gps.GPSDataObj;
import br.com.obvovik.passenger.drivermachine.gps.ICallbackLocalization;
import br.com.obvovik.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LocationGooglePlayRetriever implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{

	/**
	 * Shared instance, created by the first getInstance call that passes a non-null context;
	 * contexts passed in later calls are ignored.
	 */
	private static LocationGooglePlayRetriever instance;

	/**
	 * Fastest rate, in milliseconds, at which the fused provider may deliver fixes, while the
	 * request's normal interval is UPDATE_INTERVAL.
	 */
	private long FASTEST_UPDATE_INTERVAL = 3 * 1000;
	private long UPDATE_INTERVAL = 5 * 1000;
	/**
	 * In background mode a fix is forwarded only when at least this many milliseconds have passed
	 * since the last forwarded one; the same span also ends skipGeoLocation early.
	 */
	private long SLOW_UPDATE_INTERVAL = 15 * 1000;

	/**
	 * Lower bound, in metres, for the search radius getGPSData passes to the history lookup.
	 */
	private float MIN_ACCURACY_DISTANCE = 100;
	
	// Bunch of location related apis
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	/**
	 * Last position sent to the callback; checkGeoLocalization validates this object rather than
	 * mCurrentLocation.
	 */
	private GPSDataObj gpsDataObj = null;

	private boolean pauseGeoLocation = false;
	/**
	 * Set while an address lookup runs so live fixes are not forwarded during it; onPostExecute
	 * clears it, as does onLocationChanged after SLOW_UPDATE_INTERVAL.
	 */
	private boolean skipGeoLocation = false;
	
	/**
	 * When true, onLocationChanged throttles forwarding to SLOW_UPDATE_INTERVAL.
	 */
	private boolean backgroundInterval = false;

	private Location mCurrentLocation;

	private ICallbackLocalization callback;
	
	/**
	 * Wall-clock time in ms of the last forwarded fix; starting at 0 lets the first background fix
	 * through.
	 */
	private long timeCounter = 0;
	
	/**
	 * Context from the first getInstance call, used later by getActiveProviders and
	 * buscarPontosInteresse.
	 */
	private Context context=null;

	private LocationGooglePlayRetriever(Context ictx) {
		
		context=ictx;
		
		this.buildGoogleApiClient();
        this.createLocationRequest();

	}
	
	
	/**
	 * With a null ctx no instance is created, so this returns null until some caller has passed a
	 * real context.
	 */
	public static LocationGooglePlayRetriever getInstance(Context ctx){
		
		if (ctx==null){
			return instance;			
		}
		
		if (instance==null){
			instance=new LocationGooglePlayRetriever(ctx);
		}
		
		return instance;
		
	}

	protected synchronized void buildGoogleApiClient()
	{
		// Registers this object as both connection and failure listener, so onConnected or
		// onConnectionFailed fire after connect(); the Places geo data API is added alongside
		// location services.
		mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).addApi(Places.GEO_DATA_API).build();
	}

	public boolean isPlacesAPIConnected(){
		// True only when the client is built and the Places API part is connected.
		return mGoogleApiClient != null && mGoogleApiClient.hasConnectedApi(Places.GEO_DATA_API);
	}
	
	private void createLocationRequest()
	{
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
	}

	private void createGpsDisabledAlert(Context contexto)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setMessage(R.string.gps_desligado).setTitle(R.string.aviso).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns true when either the GPS or the network provider is on; only when both are off does
	 * it return false and, if show is set, open a non-cancelable warning dialog on contexto.
	 */
	@SuppressWarnings("deprecation")
	public boolean checkGPSActive(boolean show, Context contexto){

		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		
		if( !lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			gps_enabled=false;			
			if (show){ 
				createGpsDisabledAlert(contexto);
			}
		}else{
			gps_enabled = true;
		}
		
		return gps_enabled;
		
	}
	

	public Location getCurrentLocation(){
		return mCurrentLocation;
	}
	
	
	/**
	 * Switches onLocationChanged to forwarding at most one fix per SLOW_UPDATE_INTERVAL;
	 * setOnlineInterval turns throttling off again.
	 */
	public void setBackgroundInterval(){
		backgroundInterval = true;
		Util.log("BACKGROUND MAP INTERVAL--------"); 
	}
	
	public void setOnlineInterval(){
		backgroundInterval = false;
		Util.log("ONLINE MAP INTERVAL--------"); 
	}
	
	public void pauseGeoLocation(){
		pauseGeoLocation = true;
	}
	
	public void resumeGeoLocation(){
		pauseGeoLocation = false;
	}

	/**
	 * Replaces the callback and connects asynchronously; results arrive in onConnected or
	 * onConnectionFailed. If already connected, onConnected is not repeated, so the new callback
	 * only receives later live fixes.
	 */
	public void startRetrieval(Context ctx, ICallbackLocalization icallback ){

			callback=icallback;

			if(!mGoogleApiClient.isConnected()){			
				mGoogleApiClient.connect();
			}
			
	}

	public void stopRetrieval(){

		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			// Updates are removed before disconnecting because the removal call needs a connected
			// client.
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}

	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult){

		// Requires startRetrieval to have set callback before any connection attempt.
		callback.measurementError(connectionResult);
				

	}
	
	@Override
	public void onConnected(Bundle arg0){
							
		Util.log("GEO LOCALIZAÇÃO CONECTADA");

		// May be null when no fix is cached; the first report then waits for onLocationChanged.
		// The false flag marks a cached fix, whereas live fixes are reported with true.
		mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient); 
		
		if (mCurrentLocation!=null){
			gpsDataObj = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
			callback.measurementTaken(gpsDataObj, false);
		}
				
		// Clears pause and background mode so every (re)connection starts forwarding at the normal
		// rate.
		resumeGeoLocation();
		setOnlineInterval();
		// Subscribes this listener; fixes then arrive in onLocationChanged.
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		// Stored even when not forwarded, so getCurrentLocation and getGPSData always see the
		// newest fix.
		mCurrentLocation = location;

		if (!pauseGeoLocation && !skipGeoLocation) {

			boolean callbackOk = true;
			
			// Example: last forward at 10000 ms, fix at 22000 gives 12000 < 15000 and is dropped;
			// a fix at 26000 gives 16000 and is forwarded.
			if (backgroundInterval) {
				if (  (System.currentTimeMillis() - timeCounter) >= SLOW_UPDATE_INTERVAL)		
					callbackOk = true;
				else 
					callbackOk = false;
			}
			
			if (callbackOk){
				gpsDataObj = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
				gpsDataObj.setAcuracia((int)location.getAccuracy());
				gpsDataObj.setQuando(new Date(location.getTime()));
				callback.measurementTaken(gpsDataObj, true);
				// Reset only when a fix is actually forwarded, so throttling measures from the
				// last delivery.
				timeCounter = System.currentTimeMillis();
			}
		}
		
		// Ends the skip once more than SLOW_UPDATE_INTERVAL has passed since the last forwarded
		// fix, even if the address task has not finished.
		if (skipGeoLocation && (System.currentTimeMillis()-timeCounter>SLOW_UPDATE_INTERVAL)){
			skipGeoLocation = false;
		}
			
	}
	
	@Override
    public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason.
		if (mGoogleApiClient!=null) mGoogleApiClient.connect();
    }

	public boolean checkGeoLocalization()
	{
		// True only when the client is connected, a fix exists, the last reported position passes
		// Util.invalidPosition, and the fused provider reports location as available.
		if (mGoogleApiClient.isConnected()) {
			if (mCurrentLocation != null) {
				if (!Util.invalidPosition(gpsDataObj)) {
					LocationAvailability la = LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient);
					if (la != null) {
						return LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient).isLocationAvailable();						
					} else return false;
				} else return false;
			} else return false;
		} else return false;
	}

	/**
	 * Snaps the current fix to the best history position within max(100, 2 × accuracy) metres:
	 * accuracy 30 gives 100 m, accuracy 80 gives 160 m. Returns the raw fix when history has no
	 * match, and null when there is no fix.
	 */
	public GPSDataObj getGPSData(){

		GPSDataObj gps; 
		
		if (mCurrentLocation!=null){
			gps = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
			ClienteHistoricoObj hist = ClienteHistoricoObj.getInstance();
			LatLongObj latlng = hist.getBestLimitedPositionFrom(new LatLongObj(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), Math.max(MIN_ACCURACY_DISTANCE, mCurrentLocation.getAccuracy()*2));
			if (latlng!=null){
				gps = new GPSDataObj(latlng.getLng(), latlng.getLat());
			}
		} else gps = null;
		
		return gps;

	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}
	
	/**
	 * Forward lookup through the platform Geocoder, a blocking call; returns the first match, or
	 * null when nothing matched or an I/O or argument error was caught.
	 */
	private static Address searchLocationGeocoder(String destination, int maxResult, Context context) {
		
		
		Geocoder geocoder;
		List<Address> addresses = null;
		String errorMessage = "";
		  
		geocoder = new Geocoder(context, Locale.getDefault());
		  
		try {
			addresses = geocoder.getFromLocationName(destination, maxResult);
		} catch (IOException ioException) {
			// Catch network or other I/O problems.
			errorMessage = "Serviço indisponível";
		} catch (IllegalArgumentException illegalArgumentException) {
			// Catch invalid latitude or longitude values.
			errorMessage = "Lat/Lng inválida";
		}
		  
		Address address=null;
		  
		// Handle case where no address was found.
		if (addresses == null || addresses.size() == 0) {
		
			if (errorMessage.isEmpty()) {
			}
			
		} else {
			address = addresses.get(0);
		
		}
		  
		return address;
		  
	}
	
	/**
	 * Reverse lookup through the platform Geocoder, with the same blocking behaviour and null
	 * results as the forward variant.
	 */
	private static Address searchLocationGeocoder(double latitude, double longitude, int maxResult, Context context) {
		
		
		Geocoder geocoder;
		List<Address> addresses = null;
		String errorMessage = "";
		  
		geocoder = new Geocoder(context, Locale.getDefault());
		  
		try {
			addresses = geocoder.getFromLocation(latitude, longitude, maxResult);

		} catch (IOException ioException) {
			// Catch network or other I/O problems.
			errorMessage = "Serviço indisponível";
		} catch (IllegalArgumentException illegalArgumentException) {
			// Catch invalid latitude or longitude values.
			errorMessage = "Lat/Lng inválida";
		}
		  
		Address address=null;
		  
		// Handle case where no address was found.
		if (addresses == null || addresses.size() == 0) {
		
			if (errorMessage.isEmpty()) {
			}
			
		} else {
			address = addresses.get(0);
		
		}
		  
		return address;
		  
	}

	/**
	 * Records an analytics event only when context is a BaseFragmentActivity, then performs a
	 * blocking HTTP reverse geocode; exceptions are passed up to the retry loop.
	 */
	private static JSONObject searchLocationJson(double latitude, double longitude, int maxResult, Context context) throws Exception {
		
		try {
			
			if (context!=null){
			
			if (BaseFragmentActivity.class.isAssignableFrom(context.getClass())){
				
				BaseFragmentActivity activity = (BaseFragmentActivity)context;
	
		    	// Get tracker.
	    		Tracker mTracker = ((CustomApplication) activity.getApplication()).getDefaultTracker();

	    		// Build and send an Event.
	    		Util.logGAEvent(mTracker,
	    				context.getString(R.string.ga_consumo_google),
	    				context.getString(R.string.ga_consumo_google_geocode),
	    				"Lat/Lng",
	    				null);
	    		
			}
			
			}
			
			// Locale.ENGLISH forces a dot as decimal separator and %f gives six decimals, e.g.
			// -23.5, -46.6 becomes "-23.500000,-46.600000".
			JSONObject jsonObj = ParserJson.getJSONfromURL(context.getString(R.string.url_google_maps) + "geocode/json?latlng=" +
					String.format(Locale.ENGLISH, "%1$f,%2$f&sensor=true&key=%3$s&language=",       
						latitude, 
						longitude,
						context.getString(R.string.map_key_gaudium_get))+Util.getBrasilLocale());
		
			return jsonObj;
	
		} catch(Exception ex) {
			throw ex;
		}
	}
	
	private static JSONObject searchLocationJson(String destination, int maxResult, Context context) throws Exception {
		
		try {
			
			if (context!=null){
			
				if (BaseFragmentActivity.class.isAssignableFrom(context.getClass())){
					
					BaseFragmentActivity activity = (BaseFragmentActivity)context;
		
			    	// Get tracker.
		    		Tracker mTracker = ((CustomApplication) activity.getApplication()).getDefaultTracker();
		
		    		// Build and send an Event.
		    		Util.logGAEvent(mTracker,
		    				context.getString(R.string.ga_consumo_google),
		    				context.getString(R.string.ga_consumo_google_geocode),
		    				"Endereço",
		    				null);
		    		
				}
			
			}
			
			// The address text goes in unencoded; ParserJson's URI construction percent-encodes
			// characters such as spaces.
			JSONObject jsonObj = ParserJson.getJSONfromURL(context.getString(R.string.url_google_maps) + "geocode/json?address="
				+ String.format(Locale.ENGLISH, "%1$s&sensor=true&key=%2$s&language=",
						destination,
						context.getString(R.string.map_key_gaudium_get))+Util.getBrasilLocale());
		
			return jsonObj;
	
		} catch(Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * The skip flag is set before the task starts so no live fix interrupts the lookup;
	 * onPostExecute clears it.
	 */
	public void getEndereco(Context context, double lat, double lng, boolean nativeGeocode, ICallbackAddress cb){
		
		if (cb!=null) {

			skipGeoLocation = true;
			
			GPSDataObj g = new GPSDataObj(lng, lat);
			EnderecoAsyncTask enderecoTask = new EnderecoAsyncTask();
			// Argument order is the task's contract: context, GPSDataObj or String, callback,
			// Boolean.
			enderecoTask.execute(context, g, cb, nativeGeocode);
		
		}
	}
	
	public void getEndereco(Context context, String endereco, boolean nativeGeocode, ICallbackAddress cb){
		
		if (cb!=null) {

			skipGeoLocation = true;
			
			EnderecoAsyncTask enderecoTask = new EnderecoAsyncTask();
			enderecoTask.execute(context, endereco, cb, nativeGeocode);
		
		}
	}
	
	/**
	 * Runs on a plain new thread, so callback is invoked off the main thread; on success it
	 * receives the shared search EnderecoObj filled from the place, otherwise null.
	 */
	public void getEnderecoByPlaceId(final Context ctx, final String placeId, final ICallbackAddress callback){
		
		if (callback!=null){

			Thread thread = new Thread(new Runnable(){				
				public void run(){
					
					PlacesDetails pd = PlacesDetails.getInstance(ctx);
					
					CustomPlace place = pd.getPlaceDetails(placeId);

					if (place!=null){
						EnderecoObj.getInstanceSearch().carregarFromPlace(place, true);			
					}

					callback.callback(place!=null? EnderecoObj.getInstanceSearch():null);
				}
				
			});

			thread.start();
				
		}
		
	}
	
	public void getEndereco(Context context, ICallbackAddress cb){
		
		if (cb!=null) {
			
			// With no fix the callback gets null at once and no task or skip flag is started.
			if (getGPSData()==null) cb.callback(null);
			else {
				
				skipGeoLocation = true;
				
				EnderecoAsyncTask enderecoTask = new EnderecoAsyncTask();
				enderecoTask.execute(context, getGPSData(), cb, false);
				
			}
			
		}
		
	}

	public static class ParserJson {

		/**
		 * Returns null on any failure, whether a malformed URL, a network error or a non-JSON
		 * body; the error is only logged.
		 */
		public static JSONObject getJSONfromURL(String urlAddress) {
	
			String result = "";
			JSONObject jObject = null;
	
			// http get
			try {
	
				URL url = new URL(urlAddress);
				// The multi-argument URI constructor quotes characters that are illegal in each
				// component, which the plain URL string may contain.
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				
				HttpGet httpGet = new HttpGet(uri);

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				
				jObject = new JSONObject(result);
	
			} catch (Exception e) {
				Util.log("JSONPARSER - Error in http connection " + e.toString());
			}
			return jObject;
		}
	}
	
	/**
	 * doInBackground runs the blocking lookups on a worker thread; onPostExecute then delivers the
	 * result on the main thread.
	 */
	private class EnderecoAsyncTask extends AsyncTask<Object, Void, EnderecoObj>{
		
	    private Context contexto;
	    private ICallbackAddress cb=null;
	    
		@Override
		protected EnderecoObj doInBackground(Object... arg0) {
			
			EnderecoObj endereco; 

			contexto = (Context) arg0[0];
			
			// The runtime type of the second argument selects reverse (GPSDataObj) or forward
			// (String) lookup.
			boolean ehLatlng=arg0[1] instanceof GPSDataObj;
			GPSDataObj gps=null;
			String searchdata=null;
			
			if (ehLatlng) gps=(GPSDataObj)arg0[1];
			else searchdata=(String)arg0[1];
			
			cb=(ICallbackAddress)arg0[2];
			
			boolean androidGeocode = false;
			if (arg0.length>=3){
				androidGeocode= (Boolean)arg0[3];
			}
			
			boolean retry=true;
			boolean apurou=false;
			// Up to three attempts; the sleep before the second and third attempts spaces them one
			// second apart.
			int tentativas=3;
			Address address=null;
			EnderecoObj endr=null;
				
			while (retry){
				
				try{
				
					if (tentativas<3){
						SystemClock.sleep(1000);
					}
					
					if (ehLatlng){
	
						if (androidGeocode){
							address=searchLocationGeocoder(gps.getLatitude(), gps.getLongitude(), 1, contexto);
							endr=translateAddress(address, true);
						}
						else {
							JSONObject json=searchLocationJson(gps.getLatitude(), gps.getLongitude(), 1, contexto);
							endr=translateJsonAddress(json, true);
						}
	
						// A reverse lookup counts as found only with both a non-empty city and a
						// street.
						if (!Util.ehVazio(endr.getCidade()) && !Util.ehVazio(endr.getEndereco())){
							apurou = true; 
						} else apurou = false;
						
					} else {
	
						if (androidGeocode){
							address=searchLocationGeocoder(searchdata, 1, contexto);
							endr=translateAddress(address, false);
						}
						else {
							JSONObject json=searchLocationJson(searchdata, 1, contexto);
							endr=translateJsonAddress(json, false);
						}
	
						// A forward lookup counts as found only when coordinates were resolved.
						if (endr.getLatLng()!=null){
							apurou = true;
						} else apurou = false;
						
					}
	
					if (apurou){
						retry=false;
					}
					
				} catch(Exception ex){
				} finally{
					
					// Decremented in finally so attempts that threw an exception also count toward
					// the limit of three.
					tentativas--;
					
					if (tentativas<=0){
						retry=false;
					}
					
				}
				
				 
			}

			// After three failed attempts the callback receives null rather than a partially
			// filled object.
			if (!apurou) endereco=null;
			else endereco=endr; 
			
			return endereco;
		}
		
		private EnderecoObj translateJsonAddress(JSONObject fromLocation, boolean deveLimparEnderecoObj){

			// Both translators fill the single shared search instance, the same object
			// getEnderecoByPlaceId fills, so concurrent lookups write into one object.
			EnderecoObj e=EnderecoObj.getInstanceSearch();
			
			return e.carregarJsonFromGeocode(fromLocation, deveLimparEnderecoObj);
			
		}
		
		private EnderecoObj translateAddress(Address fromLocation, boolean deveLimparEnderecoObj){

			EnderecoObj e=EnderecoObj.getInstanceSearch(); 

			return e.carregarFromGeocodeAddress(fromLocation, deveLimparEnderecoObj);
			
		}
		
		protected void onPostExecute(EnderecoObj result) {

			// Runs on the main thread; clearing the skip flag afterwards resumes fix forwarding.
			cb.callback(result);
			
			skipGeoLocation = false;
			
		}
		
	}
	
	/**
	 * Encodes providers as bits: GPS is 2 and network is 1, so both give 3, GPS only 2, network
	 * only 1, none 0.
	 */
	public int getActiveProviders(){
		
		int rede = 0, gps = 0;
		
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gps = 1;
		}
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			rede = 1;
		}
		
		return (gps*2) + rede;
	}
	
	/**
	 * Asks PlacesAround for places around the address, using 200 as the radius; with a null
	 * enderecoObj the coordinates passed are null.
	 */
	public void buscarPontosInteresse(final EnderecoObj enderecoObj, final ICallback callback){
		
		LatLng coordenadas = null;
		if (enderecoObj!=null) coordenadas = enderecoObj.getLatLng();
		PlacesAround pa = PlacesAround.getInstance(context);
		
		pa.getNearbyPlaces(coordenadas, 200, new ICallback() {

			public void callback(String msgErro, Serializable resposta) {
				
				final ArrayList<DadosEnderecoObj> listaEnderecos = new ArrayList<DadosEnderecoObj>();
				
				if (resposta!=null && resposta instanceof ArrayList){
					
					ArrayList<ListaEnderecosObj.EnderecoJson> likelyPlaces = (ArrayList<ListaEnderecosObj.EnderecoJson>) resposta;
					
					for (ListaEnderecosObj.EnderecoJson endereco:likelyPlaces){
						
						DadosEnderecoObj dadosEndr = new DadosEnderecoObj();
						
						// Each place becomes a two-line entry, its nickname first and its
						// normalized address second.
						endereco.normalizarEnderecoPlaces(endereco.getEndereco());
						dadosEndr.setPrimeiraLinha(endereco.getApelido());
						dadosEndr.setSegundaLinha(endereco.getEndereco());
						
						if (endereco.getCidade()!=null){
							// A city without a state borrows the state code from enderecoObj, when
							// enderecoObj has one.
							if (endereco.getCidade().getUf()==null){
								if (enderecoObj!=null && !Util.ehVazio(enderecoObj.getUf())){
									ListaEnderecosObj.UF uf = new ListaEnderecosObj.UF();
									uf.setSigla(enderecoObj.getUf());
									endereco.getCidade().setUf(uf);
								}
							}
							
						}
						
						dadosEndr.setEnderecoCompleto(endereco);
									
						listaEnderecos.add(dadosEndr);
						
					}
					
				}
				
				// Posts to the main looper so the caller's callback runs on the UI thread whatever
				// thread PlacesAround answered on; the error message is dropped and failures yield
				// an empty list.
				Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {

                        @Override
                        public void run() {
                        	callback.callback(null, listaEnderecos);                      
                        }
                });
				
			}
			
		});
		
	}
	
	/**
	 * Checks whether device settings satisfy mLocationRequest; only RESOLUTION_REQUIRED acts,
	 * opening the system dialog whose answer reaches the activity's onActivityResult with
	 * requestCode. ctx must be an Activity, and other statuses are ignored.
	 */
	public void showDialog(final Context ctx, final int requestCode){
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().setAlwaysShow(true).addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>(){

			@Override
			public void onResult(LocationSettingsResult result){
				
				final Status status = result.getStatus();
	            final LocationSettingsStates state = result.getLocationSettingsStates();
	            switch (status.getStatusCode()) {
	                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
	                	try {
	                        // Show the dialog by calling startResolutionForResult(), and check the result
	                        // in onActivityResult().
	                        status.startResolutionForResult((Activity)ctx, requestCode);
	                    } catch (IntentSender.SendIntentException e) {            
	                    }
	                    break;
	            }
				
			}
        });
	}
	
}
