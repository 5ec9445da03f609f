/*
 * Keeps one process-wide copy of the server registration state and an int version, loaded from the
 * private "SHARED_PREFS" preferences and written back under the same keys. The first carregar call
 * builds and fills the instance; later calls return it as it is, so preferences changed elsewhere
 * are not reread. Callers change values through getRegistroServidor() or setVersion and then call
 * salvar to store them.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.obvovik.passenger.drivermachine.obj.RegistroServidorObj;
import br.com.obvovik.passenger.drivermachine.util.Util;


public class ConfiguracaoObj {
	private static ConfiguracaoObj instance;
	private RegistroServidorObj registroServidorObj = new RegistroServidorObj();
	private int version;
	
	private ConfiguracaoObj(){}
	
	public void salvar(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit(); 
    	editor.putBoolean("Configuracao_GCMRegistroServidorOk", registroServidorObj.isGCMRegistroServidorOk());
    	editor.putBoolean("Configuracao_registroServidorOk", registroServidorObj.isRegistroServidorOk());
    	editor.putString("Configuracao_ultimaTentativa", Util.getStrData(registroServidorObj.getUltimaTentativa()));
    	editor.putString("Configuracao_registrationID", registroServidorObj.getRegistrationID());
    	editor.putInt("Configuracao_version", this.getVersion());
    	// commit writes synchronously and returns a success flag, which is ignored here.
    	editor.commit();
	}
	
	/**
	 * Each missing key falls back to a default: false for both flags, an empty string for the ID
	 * and date text, and 0 for version.
	 */
	public static ConfiguracaoObj carregar(Context ctx){
		if (instance==null){
			instance = new ConfiguracaoObj();
			SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			
			instance.registroServidorObj.setGCMRegistroServidorOk(sp.getBoolean("Configuracao_GCMRegistroServidorOk", false));
			instance.registroServidorObj.setRegistroServidorOk(sp.getBoolean("Configuracao_registroServidorOk", false));
			// The date is stored as text from Util.getStrData and parsed back here; a missing key
			// passes an empty string to the parser.
			instance.registroServidorObj.setUltimaTentativa(Util.getDateFromString(sp.getString("Configuracao_ultimaTentativa", "")));
			instance.registroServidorObj.setRegistrationID(sp.getString("Configuracao_registrationID", ""));

			instance.version = sp.getInt("Configuracao_version", 0);
    	}
		return instance;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	public RegistroServidorObj getRegistroServidor(){
		return (registroServidorObj);	
	}

}
