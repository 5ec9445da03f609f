/*
 * Keeps the ride's pickup address as one shared instance, loaded from the app's private
 * preferences on the first carregar and written back field by field with salvar. Coordinates
 * travel as strings, an empty string standing for null, and lerDouble turns them back into Double
 * on load. apagar resets every field and saves at once, so the stored copy is cleared too.
 * SolicitacaoSetupObj holds this same instance and saves it along with its own fields.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pickup address of the active ride, persisted under "EnderecoSolicitacaoSetupObj_" keys. Coordinates
 * are null when unknown.
 */
public class EnderecoSolicitacaoSetupObj {
    /**
     * Loaded once per process; later carregar calls return it without reading the preferences
     * again.
     */
    private static EnderecoSolicitacaoSetupObj instance;
    private String endereco;
    private String complemento;
    private String bairro;
    private String cep;
    private String cidade;
    /**
     * 0 stands for no city id, the same value the load uses as its default.
     */
    private int cidadeID;
    private String apelido;
    private Double lat;
    private Double lng;

    private EnderecoSolicitacaoSetupObj() {}

    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("EnderecoSolicitacaoSetupObj_endereco", endereco);
        editor.putString("EnderecoSolicitacaoSetupObj_complemento", complemento);
        editor.putString("EnderecoSolicitacaoSetupObj_bairro", bairro);
        editor.putString("EnderecoSolicitacaoSetupObj_cep", cep);
        editor.putString("EnderecoSolicitacaoSetupObj_cidade", cidade);
        editor.putInt("EnderecoSolicitacaoSetupObj_cidadeID", cidadeID);
        editor.putString("EnderecoSolicitacaoSetupObj_apelido", apelido);
        // putString cannot hold a Double, so the number is stored as its text: 12.5 is written
        // "12.5" and null is written "".
        editor.putString("EnderecoSolicitacaoSetupObj_lat", lat == null ? "" : lat.toString());
        editor.putString("EnderecoSolicitacaoSetupObj_lng", lng == null ? "" : lng.toString());
        editor.commit();
    }

    public static EnderecoSolicitacaoSetupObj carregar(Context ctx) {
        // The Context is read only on this first call, so later calls ignore it and also show
        // edits that were never saved.
        if (instance == null) {
            instance = new EnderecoSolicitacaoSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.endereco = sp.getString("EnderecoSolicitacaoSetupObj_endereco", "");
            instance.complemento = sp.getString("EnderecoSolicitacaoSetupObj_complemento", "");
            instance.bairro = sp.getString("EnderecoSolicitacaoSetupObj_bairro", "");
            instance.cep = sp.getString("EnderecoSolicitacaoSetupObj_cep", "");
            instance.cidade = sp.getString("EnderecoSolicitacaoSetupObj_cidade", "");
            // Strings default to "", so after a load they are non-null; only the coordinates may
            // be null.
            instance.cidadeID = sp.getInt("EnderecoSolicitacaoSetupObj_cidadeID", 0);
            instance.apelido = sp.getString("EnderecoSolicitacaoSetupObj_apelido", "");
            instance.lat = lerDouble(sp.getString("EnderecoSolicitacaoSetupObj_lat", ""));
            instance.lng = lerDouble(sp.getString("EnderecoSolicitacaoSetupObj_lng", ""));
        }
        return instance;
    }

    public void apagar(Context ctx) {
        endereco = "";
        complemento = "";
        bairro = "";
        cep = "";
        cidade = "";
        cidadeID = 0;
        apelido = "";
        lat = null;
        lng = null;
        // Saved at once, so a later carregar in a new process also finds the address empty.
        salvar(ctx);
    }

    static Double lerDouble(String s) {
        // "" or null gives null and "-23.5" gives -23.5; text that Double.valueOf rejects throws
        // NumberFormatException. SolicitacaoSetupObj reuses this to read the taxi position.
        return s == null || s.length() == 0 ? null : Double.valueOf(s);
    }

    public String getEndereco() {return endereco;}
    public void setEndereco(String endereco) {this.endereco = endereco;}
    public void setComplemento(String complemento) {this.complemento = complemento;}
    public void setBairro(String bairro) {this.bairro = bairro;}
    public void setCep(String cep) {this.cep = cep;}
    public void setCidade(String cidade) {this.cidade = cidade;}
    public void setCidadeID(int cidadeID) {this.cidadeID = cidadeID;}
    public void setApelido(String apelido) {this.apelido = apelido;}
    public Double getLat() {return lat;}
    public void setLat(Double lat) {this.lat = lat;}
    public Double getLng() {return lng;}
    public void setLng(Double lng) {this.lng = lng;}
}
