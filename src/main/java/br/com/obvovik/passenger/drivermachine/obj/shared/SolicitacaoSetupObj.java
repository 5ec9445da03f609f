/*
 * Keeps the active ride as one shared instance. carregar reads it once from the app's private
 * preferences, updateFromDetalhesCorrida copies a server reply into it, and setters change single
 * fields. salvar writes everything back, ending with the pickup address. Nested objects are stored
 * as Gson JSON, the taxi coordinates as text and the rest as plain values. completar runs after
 * the load, apagar, the reply update and setSolicitacao. The pickup address is the shared
 * EnderecoSolicitacaoSetupObj instance, so edits made through getEndereco reach both objects.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.obvovik.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.json.SolicitarTaxiObj;

import com.google.gson.Gson;

/**
 * The client's active ride, persisted under "SolicitacaoSetupObj_" keys (objects as Gson JSON). After
 * carregar or apagar the ride, its status, address, registration and cancellation reason are never
 * null; an empty status means there is no ride.
 */
public class SolicitacaoSetupObj {
    /**
     * Loaded once per process by carregar; every later call returns this same object.
     */
    private static SolicitacaoSetupObj instance;
    private SolicitarTaxiObj.SolicitacaoJson solicitacao;
    private EnderecoSolicitacaoSetupObj endereco;
    private DetalhesCorridaClienteObj.RegistroCorrida registroCorrida;
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
    private boolean canceladaPeloCliente;
    private boolean entradaPeloPassageiro;
    private String clienteID;
    /**
     * Changed only through setTimestampSolicitacao; a server reply leaves it as it is.
     */
    private long timestampSolicitacao;
    private String taxistaID;
    private Double lat_taxi;
    private Double lng_taxi;
    private String tipo_pagamento;
    private String dadosTaxi;

    private SolicitacaoSetupObj() {}

    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        // Each object is written as its Gson JSON, and after completar none of the three is null.
        editor.putString("SolicitacaoSetupObj_solicitacao_json", gson.toJson(solicitacao));
        editor.putString("SolicitacaoSetupObj_registroCorrida_json", gson.toJson(registroCorrida));
        editor.putString("SolicitacaoSetupObj_motivoCancelamento_json", gson.toJson(motivoCancelamento));
        editor.putBoolean("SolicitacaoSetupObj_canceladaPeloCliente", canceladaPeloCliente);
        editor.putBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", entradaPeloPassageiro);
        editor.putString("SolicitacaoSetupObj_clienteID", clienteID);
        editor.putLong("SolicitacaoSetupObj_timestamp", timestampSolicitacao);
        editor.putString("SolicitacaoSetupObj_taxistaID", taxistaID);
        // Coordinates go in as text, "" for null, the same form lerDouble reads back.
        editor.putString("SolicitacaoSetupObj_lat_taxi", lat_taxi == null ? "" : lat_taxi.toString());
        editor.putString("SolicitacaoSetupObj_lng_taxi", lng_taxi == null ? "" : lng_taxi.toString());
        editor.putString("SolicitacaoSetupObj_tipo_pagamento", tipo_pagamento);
        editor.putString("SolicitacaoSetupObj_dadosTaxi", dadosTaxi);
        editor.commit();
        // Needs endereco non-null, which carregar ensures; the address commits in its own edit,
        // after this one.
        endereco.salvar(ctx);
    }

    public static SolicitacaoSetupObj carregar(Context ctx) {
        if (instance == null) {
            instance = new SolicitacaoSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // On a first run the stored text is "", for which Gson returns null; completar below
            // replaces such nulls with empty objects.
            instance.solicitacao = gson.fromJson(sp.getString("SolicitacaoSetupObj_solicitacao_json", ""), SolicitarTaxiObj.SolicitacaoJson.class);
            instance.registroCorrida = gson.fromJson(sp.getString("SolicitacaoSetupObj_registroCorrida_json", ""), DetalhesCorridaClienteObj.RegistroCorrida.class);
            instance.motivoCancelamento = gson.fromJson(sp.getString("SolicitacaoSetupObj_motivoCancelamento_json", ""), MotivoCancelamentoObj.MotivoCancelamentoJson.class);
            instance.canceladaPeloCliente = sp.getBoolean("SolicitacaoSetupObj_canceladaPeloCliente", false);
            instance.entradaPeloPassageiro = sp.getBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", false);
            instance.clienteID = sp.getString("SolicitacaoSetupObj_clienteID", "");
            instance.timestampSolicitacao = sp.getLong("SolicitacaoSetupObj_timestamp", 0);
            instance.taxistaID = sp.getString("SolicitacaoSetupObj_taxistaID", "");
            instance.lat_taxi = EnderecoSolicitacaoSetupObj.lerDouble(sp.getString("SolicitacaoSetupObj_lat_taxi", ""));
            instance.lng_taxi = EnderecoSolicitacaoSetupObj.lerDouble(sp.getString("SolicitacaoSetupObj_lng_taxi", ""));
            instance.tipo_pagamento = sp.getString("SolicitacaoSetupObj_tipo_pagamento", "");
            instance.dadosTaxi = sp.getString("SolicitacaoSetupObj_dadosTaxi", "");
            // Takes the shared address instance, loading it from the preferences if that has not
            // happened yet.
            instance.endereco = EnderecoSolicitacaoSetupObj.carregar(ctx);
            // Must follow the reads above, because it fills only what they left null.
            instance.completar();
        }
        return instance;
    }

    /**
     * Forgets the ride (the address is cleared on its own through getEndereco().apagar) and saves.
     */
    public void apagar(Context ctx) {
        // The address is left as it is, and salvar below still writes its current values along
        // with the cleared ride.
        solicitacao = null;
        registroCorrida = null;
        motivoCancelamento = null;
        canceladaPeloCliente = false;
        entradaPeloPassageiro = false;
        clienteID = "";
        timestampSolicitacao = 0;
        taxistaID = "";
        lat_taxi = null;
        lng_taxi = null;
        tipo_pagamento = "";
        dadosTaxi = "";
        // Runs before salvar, so the stored JSON holds empty objects and an empty status rather
        // than the text null.
        completar();
        salvar(ctx);
    }

    /** Puts empty objects where nothing is known, so that callers can always dereference them. */
    private void completar() {
        if (solicitacao == null) solicitacao = new SolicitarTaxiObj.SolicitacaoJson();
        // A fresh or parsed request may lack a status object; this gives it one whose status is
        // "", so getStatusSolicitacao().getStatus() does not throw.
        if (solicitacao.getStatusSolicitacao() == null) {
            solicitacao.setStatusSolicitacao(new SolicitarTaxiObj.StatusSolicitacaoObj());
            solicitacao.getStatusSolicitacao().setStatus("");
        }
        if (registroCorrida == null) registroCorrida = new DetalhesCorridaClienteObj.RegistroCorrida();
        if (motivoCancelamento == null) motivoCancelamento = new MotivoCancelamentoObj.MotivoCancelamentoJson();
    }

    /**
     * Takes the state of the ride from an active-ride reply (a DetalhesCorridaClienteObj) and saves it.
     * The pickup address is filled from the reply only when none is stored.
     */
    public void updateFromDetalhesCorrida(Context ctx, Serializable resposta) {
        // The cast throws ClassCastException for any other reply type; a reply without a response
        // body changes nothing and saves nothing.
        DetalhesCorridaClienteObj.DetalhesCorridaJson d = ((DetalhesCorridaClienteObj) resposta).getResponse();
        if (d == null) return;
        // Builds a new request from only the id and the status, so any other fields of the
        // previous request are dropped.
        SolicitarTaxiObj.SolicitacaoJson s = new SolicitarTaxiObj.SolicitacaoJson();
        s.setId(d.getId());
        s.setStatusSolicitacao(d.getStatusSolicitacao());
        solicitacao = s;
        registroCorrida = d.getRegistroCorrida();
        motivoCancelamento = d.getMotivoCancelamento();
        canceladaPeloCliente = d.getCancelada_pelo_cliente();
        tipo_pagamento = d.getTipo_pagamento();
        // "" rather than null when no taxi is assigned.
        taxistaID = d.getTaxista() == null ? "" : d.getTaxista().getId();
        lat_taxi = d.getLat_taxi();
        lng_taxi = d.getLng_taxi();
        // Needed here because the reply may lack the registration, reason or status, and the check
        // below dereferences registroCorrida.
        completar();
        // Sticky: set to true when the registration says the passenger boarded, and never set back
        // to false here. Only apagar or the setter clears it. The constant sits on the left, so a
        // null registration compares false.
        if (RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(registroCorrida.getRegistro())) {
            entradaPeloPassageiro = true;
        }
        // A null latitude marks that no pickup address is stored, so an address the client chose
        // is not overwritten by the reply's.
        if (endereco.getLat() == null) {
            endereco.setEndereco(d.getEndereco_partida());
            endereco.setBairro(d.getBairro_partida());
            endereco.setLat(d.getLat_partida());
            endereco.setLng(d.getLng_partida());
        }
        salvar(ctx);
    }

    public SolicitarTaxiObj.SolicitacaoJson getSolicitacao() {return solicitacao;}

    public void setSolicitacao(SolicitarTaxiObj.SolicitacaoJson solicitacao) {
        this.solicitacao = solicitacao;
        // Passing null leaves an empty request with an empty status instead of null.
        completar();
    }

    /**
     * completar keeps solicitacao non-null, so this returns null only when the id itself is
     * missing.
     */
    public String getSolicitacaoID() {return solicitacao.getId();}
    public EnderecoSolicitacaoSetupObj getEndereco() {return endereco;}
    public void setEndereco(EnderecoSolicitacaoSetupObj endereco) {this.endereco = endereco;}
    public DetalhesCorridaClienteObj.RegistroCorrida getRegistroCorrida() {return registroCorrida;}
    public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {return motivoCancelamento;}
    public boolean getCanceladaPeloCliente() {return canceladaPeloCliente;}
    public boolean getEntradaPeloPassageiro() {return entradaPeloPassageiro;}
    public void setEntradaPeloPassageiro(boolean entradaPeloPassageiro) {this.entradaPeloPassageiro = entradaPeloPassageiro;}
    public void setClienteID(String clienteID) {this.clienteID = clienteID;}
    public void setTimestampSolicitacao(long timestampSolicitacao) {this.timestampSolicitacao = timestampSolicitacao;}
    public String getTaxistaID() {return taxistaID;}
    public Double getLat_taxi() {return lat_taxi;}
    public Double getLng_taxi() {return lng_taxi;}
    public String getTipo_pagamento() {return tipo_pagamento;}
    public String getDadosTaxi() {return dadosTaxi;}
    public void setDadosTaxi(String dadosTaxi) {this.dadosTaxi = dadosTaxi;}
}
