package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;

import java.util.HashMap;

/**
 * Filter flags are keyed by each filter's string identifier and stored as
 * "FiltrosSolicitacaoSetupObj_" plus that identifier.
 */
public class FiltrosSolicitacaoSetupObj {
	private static FiltrosSolicitacaoSetupObj instance;
	private HashMap<String, Boolean> filtrosAtivos; 
	private FiltrosSolicitacaoSetupObj(){};
	
	public void salvar(Context ctx){
		SharedPreferences sp  = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit(); 
    	// Writes only the keys loaded into the map; stored keys for filters no longer listed stay
    	// in the file.
    	for (String key : filtrosAtivos.keySet()){
    		editor.putBoolean("FiltrosSolicitacaoSetupObj_"+key, filtrosAtivos.get(key));
    	}
    	editor.commit();
	}
	
	/**
	 * The filter list is read on the first call after the start or a logout; later calls ignore the
	 * filtros argument and return the cached map.
	 */
	public static FiltrosSolicitacaoSetupObj carregar(Context ctx, LoginObj.FiltroSolicitacao[] filtros) {
		String key;
		boolean value;
		if(instance==null){
			instance = new FiltrosSolicitacaoSetupObj();
			instance.filtrosAtivos = new HashMap<String, Boolean>();
			SharedPreferences sp  = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			for (int i=0; i< filtros.length; i++){
				key = filtros[i].getStringIdentifier();
				// A filter never saved defaults to inactive.
				value = sp.getBoolean("FiltrosSolicitacaoSetupObj_"+key, false);
				instance.filtrosAtivos.put(key, value);
			}
	   	}
		return instance;		
	}

	/** Forgets the cached filters, so the next client's list is read again. */
	public static void esquecer() {
		instance = null;
	}

	public HashMap<String, Boolean> getFiltrosAtivos() {
		return filtrosAtivos;
	}

	public boolean getValue(String key) {
		// A key not present in the map (a filter added after the first load) reads as inactive.
		return (filtrosAtivos==null?false:Boolean.TRUE.equals(filtrosAtivos.get(key)));
	}
	
	public void setValue(String key, boolean value) {
		filtrosAtivos.put(key,value);
	}
}
