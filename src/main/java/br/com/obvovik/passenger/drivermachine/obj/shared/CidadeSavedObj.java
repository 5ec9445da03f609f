/*
 * Caches one state's city reply as a JSON string in the app's private preferences. carregar builds
 * a fresh object keyed by the UF id, setCidadeJson replaces the text, salvar writes it and apagar
 * removes it; a missing entry loads as an empty string.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last successful city reply of one UF, stored as JSON under "CidadeSavedObj_" plus the UF id.
 */
public class CidadeSavedObj {
    private String ufId;
    private String cidadeJson;

    private CidadeSavedObj() {}

    public static CidadeSavedObj carregar(Context ctx, String ufId) {
        CidadeSavedObj obj = new CidadeSavedObj();
        obj.ufId = ufId;
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // A null ufId still forms a key, "CidadeSavedObj_null", through string concatenation.
        obj.cidadeJson = sp.getString("CidadeSavedObj_" + ufId, "");
        return obj;
    }

    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // commit writes synchronously before returning, and its success flag is ignored here.
        sp.edit().putString("CidadeSavedObj_" + ufId, cidadeJson).commit();
    }

    public void apagar(Context ctx) {
        cidadeJson = "";
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        sp.edit().remove("CidadeSavedObj_" + ufId).commit();
    }

    public String getCidadeJson() {return cidadeJson;}
    public void setCidadeJson(String cidadeJson) {this.cidadeJson = cidadeJson;}
}
