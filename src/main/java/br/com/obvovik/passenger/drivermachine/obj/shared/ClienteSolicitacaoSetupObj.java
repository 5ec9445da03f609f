/*
 * Holds one shared copy of a client's request details, such as name, contact, email and address,
 * in the same "SHARED_PREFS" file under keys prefixed "ClienteSolicitacaoSetupObj_". carregar
 * builds the copy from preferences once, using an empty string for each missing key, and every
 * later call returns the same object. Setters change only memory until salvar writes all nine
 * fields, and apagar blanks every field and saves.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class ClienteSolicitacaoSetupObj {
    /**
     * Set on the first carregar call and never reassigned afterwards, so every caller shares the
     * same field values.
     */
    private static ClienteSolicitacaoSetupObj instance;
    private String id;
    private String tipo_cliente;
    private String nome_razao;
    private String sobrenome;
    private String telefone;
    private String nome_contato;
    private String email;
    private String endereco;
    private String bairro;

    private ClienteSolicitacaoSetupObj(){

    }


    /**
     * Writes all nine fields in one editor with a synchronous commit. Each key must match the key
     * read in carregar.
     */
    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ClienteSolicitacaoSetupObj_id", id);
        editor.putString("ClienteSolicitacaoSetupObj_tipo_cliente", tipo_cliente);
        editor.putString("ClienteSolicitacaoSetupObj_nome_razao", nome_razao);
        editor.putString("ClienteSolicitacaoSetupObj_sobrenome", sobrenome);
        editor.putString("ClienteSolicitacaoSetupObj_telefone", telefone);
        editor.putString("ClienteSolicitacaoSetupObj_nome_contato", nome_contato);
        editor.putString("ClienteSolicitacaoSetupObj_email", email);
        editor.putString("ClienteSolicitacaoSetupObj_endereco", endereco);
        editor.putString("ClienteSolicitacaoSetupObj_bairro", bairro);
        editor.commit();
    }

    /**
     * Overwrites every field with an empty string and saves, so the keys remain in preferences
     * with empty values and the shared instance stays in use.
     */
    public void apagar(Context ctx) {
        id = "";
        tipo_cliente = "";
        nome_razao = "";
        sobrenome = "";
        telefone = "";
        nome_contato = "";
        email = "";
        endereco = "";
        bairro = "";
        salvar(ctx);
    }

    /**
     * Reads preferences only when no instance exists yet. Later calls ignore ctx and return the
     * cached object, including any unsaved setter changes.
     */
    public static ClienteSolicitacaoSetupObj carregar(Context ctx){
        if(instance == null){
            instance = new ClienteSolicitacaoSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.id = sp.getString("ClienteSolicitacaoSetupObj_id", "");
            instance.tipo_cliente = sp.getString("ClienteSolicitacaoSetupObj_tipo_cliente", "");
            instance.nome_razao = sp.getString("ClienteSolicitacaoSetupObj_nome_razao", "");
            instance.sobrenome = sp.getString("ClienteSolicitacaoSetupObj_sobrenome", "");
            instance.telefone = sp.getString("ClienteSolicitacaoSetupObj_telefone","");
            instance.nome_contato = sp.getString("ClienteSolicitacaoSetupObj_nome_contato","");
            instance.email = sp.getString("ClienteSolicitacaoSetupObj_email", "");
            instance.endereco = sp.getString("ClienteSolicitacaoSetupObj_endereco", "");
            instance.bairro = sp.getString("ClienteSolicitacaoSetupObj_bairro", "");
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTipo_cliente() {
        return tipo_cliente;
    }

    public void setTipo_cliente(String tipo_cliente) {
        this.tipo_cliente = tipo_cliente;
    }

    public String getNome_razao() {
        return nome_razao;
    }

    public void setNome_razao(String nome_razao) {
        this.nome_razao = nome_razao;
    }

    public String getSobrenome() {
        return sobrenome;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getNome_contato() {
        return nome_contato;
    }

    public void setNome_contato(String nome_contato) {
        this.nome_contato = nome_contato;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }
}
