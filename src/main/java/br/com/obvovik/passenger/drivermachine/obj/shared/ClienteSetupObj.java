/*
 * Keeps one in-memory copy of the signed-in client's profile and the server's feature flags,
 * stored in the private "SHARED_PREFS" file under keys prefixed "ClienteSetupObj_". carregar
 * builds that copy from preferences once, filling defaults for missing keys, and every later call
 * returns the same object without reading preferences again. carregarFromLoginObj fills the fields
 * from a login response, writes them with salvar, and then passes history, cards and voucher flag
 * lists to other holders. Setter calls change only memory until salvar runs.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.obvovik.passenger.drivermachine.util.BandeiraUtil;
import br.com.obvovik.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

/**
 * Fields are only reached through the object returned by carregar, so every caller shares and
 * changes the same values.
 */
public class ClienteSetupObj {
    /**
     * Null until the first carregar call and never reassigned afterwards in this class, so
     * preference edits made outside salvar are not seen by the running process.
     */
    private static ClienteSetupObj instance;
    private String clienteID;
    private String nome;
    private String email;
    private String senha;
    private Boolean logado;
    private String telefone;
    private String status;
    private String funcionarioId;
    private String aceita_ticket;
    private String aceita_voucher;
    private Boolean bandeiraAgregradora;
    private String legendaObservacao;
    private Boolean observacaoObrigatoria;
    private Boolean permiteSelecaoTaxista;
    private Boolean voucherObrigatorio;
    private Boolean exibeSerieVoucher;
    private Boolean serieVoucherObrigatoria;
    private Boolean exigirAtivacaoCliente;
    private Boolean apenasEticket;
    private Boolean primeiraVez;
    private Boolean permiteAgendarCorrida;
    private Boolean exibir_endereco_desejado;
    private Boolean exigir_endereco_desejado;
    private Boolean exibir_estimativa_corrida;
    private Boolean habilita_auto_complete_app;
    /**
     * Held as an array in memory but stored as one JSON string, because SharedPreferences has no
     * array type.
     */
    private TipoPagamentoObj []tipo_pagamento;
    private String siglaMoeda;
    /**
     * salvar does not write this field and carregar does not read it, so it lasts only for the
     * life of the process; messageLogout below works the same way.
     */
    private boolean forceLogout;
    private String messageLogout;
    private String tipoBandeira;
    private LoginObj.FiltroSolicitacao[] filtros_solicitacao;
    private Boolean estimativaPrefixada;

    /**
     * Private, so the only way to get an instance is carregar, which keeps a single shared copy.
     */
    private ClienteSetupObj(){

    }


    /**
     * Writes every stored field through one editor and calls commit, which writes synchronously
     * and returns only after the write. Each key must match its key in carregar exactly; if one is
     * renamed on one side only, the next process start reads that field's default instead.
     */
    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ClienteSetupObj_clienteID", clienteID);
        editor.putString("ClienteSetupObj_nome", nome);
        editor.putString("ClienteSetupObj_email", email);
        editor.putString("ClienteSetupObj_telefone", telefone);
        editor.putString("ClienteSetupObj_status", status) ;
        editor.putString("ClienteSetupObj_funcionarioId", funcionarioId);
        editor.putString("ClienteSetupObj_ticket", aceita_ticket);
        editor.putString("ClienteSetupObj_voucher", aceita_voucher);
        editor.putString("ClienteSetupObj_senha", senha);
        editor.putString("ClienteSetupObj_legendaobservacao", legendaObservacao);
        editor.putString("ClienteSetupObj_tipoBandeira", tipoBandeira);
        editor.putBoolean("ClienteSetupObj_logado", logado);
        editor.putBoolean("ClienteSetupObj_agregadora", bandeiraAgregradora);
        // The short keys such as "_oo", "_st" and "_vo" are read back by the same spelling in
        // carregar, so keep the two lists in step.
        editor.putBoolean("ClienteSetupObj_oo", observacaoObrigatoria);
        editor.putBoolean("ClienteSetupObj_st", permiteSelecaoTaxista);
        editor.putBoolean("ClienteSetupObj_vo", voucherObrigatorio);
        editor.putBoolean("ClienteSetupObj_esv", exibeSerieVoucher);
        editor.putBoolean("ClienteSetupObj_svo", serieVoucherObrigatoria);
        editor.putBoolean("ClienteSetupObj_eac", exigirAtivacaoCliente);
        editor.putBoolean("ClienteSetupObj_aet", apenasEticket);
        editor.putBoolean("ClienteSetupObj_permitirAgendarCorrida", permiteAgendarCorrida);
        editor.putBoolean("ClienteSetupObj_firstTime", primeiraVez);
        editor.putBoolean("ClienteSetupObj_ebed", exibir_endereco_desejado);
        editor.putBoolean("ClienteSetupObj_exed", exigir_endereco_desejado);
        editor.putBoolean("ClienteSetupObj_exec", exibir_estimativa_corrida);
        editor.putBoolean("ClienteSetupObj_haca", habilita_auto_complete_app);
        editor.putBoolean("ClienteSetupObj_prefixada", estimativaPrefixada);
        editor.putString("ClienteSetupObj_siglaMoeda", siglaMoeda);

        // The two arrays are turned into JSON text with Gson and saved as strings, and carregar
        // reverses the conversion with the same Gson types.
        Gson gson = new Gson();

        String json_tipoPagamento = gson.toJson(tipo_pagamento);
        editor.putString("ClienteSetupObj_tipoPagamento_json", json_tipoPagamento);

        String json_filtrosSolicitacao = gson.toJson(filtros_solicitacao);
        editor.putString("ClienteSetupObj_filtrosSolicitacao_json", json_filtrosSolicitacao);
        editor.commit();
    }

    /**
     * Reads preferences only on the first call. The ctx passed on later calls is ignored because
     * the cached instance is returned as it is.
     */
    public static ClienteSetupObj carregar(Context ctx){
        if(instance == null){
            instance = new ClienteSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.clienteID = sp.getString("ClienteSetupObj_clienteID", "");
            instance.nome = sp.getString("ClienteSetupObj_nome", "");
            instance.email = sp.getString("ClienteSetupObj_email", "");
            instance.telefone = sp.getString("ClienteSetupObj_telefone", "");
            instance.status = sp.getString("ClienteSetupObj_status", "");
            instance.funcionarioId = sp.getString("ClienteSetupObj_funcionarioId", "");
            instance.aceita_ticket = sp.getString("ClienteSetupObj_ticket","");
            instance.aceita_voucher = sp.getString("ClienteSetupObj_voucher","");
            instance.senha = sp.getString("ClienteSetupObj_senha","");
            // With no stored value, the brand type falls back to the data value of
            // TipoBandeiraEnum.TAXI, the same fallback carregarFromLoginObj uses.
            instance.tipoBandeira = sp.getString("ClienteSetupObj_tipoBandeira", TipoBandeiraEnum.TAXI.getData());
            instance.logado = sp.getBoolean("ClienteSetupObj_logado", false);
            // The default legend comes from the app's string resource, so a fresh install shows
            // the text for the current locale.
            instance.legendaObservacao = sp.getString("ClienteSetupObj_legendaobservacao",
                    ctx.getResources().getString(R.string.observacao));
            instance.bandeiraAgregradora = sp.getBoolean("ClienteSetupObj_agregadora", false);
            instance.observacaoObrigatoria = sp.getBoolean("ClienteSetupObj_oo", false);
            instance.permiteSelecaoTaxista = sp.getBoolean("ClienteSetupObj_st", false);
            instance.voucherObrigatorio = sp.getBoolean("ClienteSetupObj_vo", false);
            instance.exibeSerieVoucher = sp.getBoolean("ClienteSetupObj_esv", false);
            instance.serieVoucherObrigatoria = sp.getBoolean("ClienteSetupObj_svo", false);
            instance.exigirAtivacaoCliente = sp.getBoolean("ClienteSetupObj_eac", false);
            instance.apenasEticket = sp.getBoolean("ClienteSetupObj_aet", false);
            // This is the only flag whose default is true, so an install that has never saved
            // reads as a first run.
            instance.primeiraVez = sp.getBoolean("ClienteSetupObj_firstTime", true);
            instance.permiteAgendarCorrida = sp.getBoolean("ClienteSetupObj_permitirAgendarCorrida", false);
            instance.exibir_endereco_desejado = sp.getBoolean("ClienteSetupObj_ebed", false);
            instance.exigir_endereco_desejado = sp.getBoolean("ClienteSetupObj_exed", false);
            instance.exibir_estimativa_corrida = sp.getBoolean("ClienteSetupObj_exec", false);
            instance.habilita_auto_complete_app = sp.getBoolean("ClienteSetupObj_haca", false);
            instance.estimativaPrefixada = sp.getBoolean("ClienteSetupObj_prefixada", false);
            instance.siglaMoeda = sp.getString("ClienteSetupObj_siglaMoeda", "");

            // Rebuilds the arrays from the JSON strings that salvar wrote, using the same element
            // types.
            Gson gson = new Gson();
            String json_tipo_pagamento = sp.getString("ClienteSetupObj_tipoPagamento_json", "");
            instance.tipo_pagamento = gson.fromJson(json_tipo_pagamento, TipoPagamentoObj[].class);

            String json_filtrosSolicitacao = sp.getString("ClienteSetupObj_filtrosSolicitacao_json", "");
            instance.filtros_solicitacao = gson.fromJson(json_filtrosSolicitacao, LoginObj.FiltroSolicitacao[].class);
        }
        return instance;
    }

    /**
     * Uses the login and password held in the response itself as the credentials to store.
     */
    public void carregarFromLoginObj(Context ctx, LoginObj obj) {
        carregarFromLoginObj(ctx, obj, obj.getLogin(), obj.getSenha());
    }

    /**
     * Copies the response into this object, marks it logged in, and writes it to preferences
     * before it updates the history, card, address and voucher-brand holders. The stored email and
     * password come from the arguments, or from the response email when CPF login is off.
     */
    public void carregarFromLoginObj(Context ctx, LoginObj obj, String email, String senha) {
        // When Util.getLoginCPF returns true, the typed credential passed as email is stored as
        // the email. Otherwise the email from the server response is stored.
        Boolean loginCPF = Util.getLoginCPF(ctx);
        // Any aggregator value other than the exact string "0" gives true. For example, "1" gives
        // true and "0" gives false, and a null value also gives true because "0".equals(null) is
        // false.
        this.setBandeiraAgregradora(!"0".equals(obj.getResponse().getBandeira().getAgregadora()) ? true : false);
        this.setClienteID(obj.getResponse().getId());
        this.setNome(obj.getResponse().getNome_razao());
        if (loginCPF) {
            this.setEmail(email);
        } else {
            this.setEmail(obj.getResponse().getEmail());
        }
        this.setSenha(senha);
        // Only an exception thrown while reading the legend leads to the resource default. A null
        // returned without an exception is stored as it is.
        try {
            this.setLegendaObservacao(obj.getResponse().getLegenda_observacao());
        } catch (Exception ex) {
            this.setLegendaObservacao(ctx.getResources().getString(R.string.observacao));
        }
        // On the same pattern, an exception while reading the brand type stores the TAXI data
        // value instead.
        try {
            this.setTipoBandeira(obj.getResponse().getTipo_bandeira());
        } catch (Exception ex) {
            this.setTipoBandeira(TipoBandeiraEnum.TAXI.getData());
        }
        this.setTelefone(obj.getResponse().getTelefone());
        this.setTipo_pagamento(obj.getResponse().getTipo_pagamento());
        this.setFiltros_solicitacao(obj.getResponse().getFiltros_solicitacao());
        // Status, employee id and ticket or voucher acceptance are all taken from the response's
        // funcionario part.
        this.setStatus(obj.getResponse().getFuncionario().getStatus());
        this.setFuncionarioId(obj.getResponse().getFuncionario().getId());
        this.setAceita_ticket(obj.getResponse().getFuncionario().getAceitaTicket());
        this.setAceita_voucher(obj.getResponse().getFuncionario().getAceitaVoucher());
        // Set before salvar, so the logged-in state is written together with the rest of the
        // profile.
        this.setLogado(true);
        this.setObservacaoObrigatoria(obj.getResponse().getObservacao_obrigatoria_app());
        this.setPermiteSelecaoTaxista(obj.getResponse().getPermite_selecao_taxista_app());
        this.setPermitidoAgendarCorrida(obj.getResponse().getPermite_agendamento_app());
        this.setVoucherObrigatorio(obj.getResponse().getNumero_voucher_obrigatorio());
        this.setExibeSerieVoucher(obj.getResponse().getExibe_serie_voucher());
        this.setSerieVoucherObrigatoria(obj.getResponse().getSerie_voucher_obrigatoria());
        this.setExigirAtivacaoCliente(obj.getResponse().getExigir_ativacao_cliente());
        this.setApenasEticket(obj.getResponse().getApenas_eticket());
        this.setExibir_estimativa_corrida(obj.getResponse().getExibir_estimativa_corrida());
        this.setExigir_endereco_desejado(obj.getResponse().getExigir_endereco_desejado());
        this.setExibir_endereco_desejado(obj.getResponse().getExibir_endereco_desejado());
        this.setHabilita_auto_complete_app(obj.getResponse().getHabilita_auto_complete_app());
        this.setEstimativaPrefixada(obj.getResponse().getEstimativa_prefixada_app());
        this.setSiglaMoeda(obj.getResponse().getSigla_moeda());
        // Writes to preferences here, before the other holders are updated, so a failure in the
        // steps below still leaves the profile saved.
        this.salvar(ctx);

        ClienteHistoricoObj historicoObj = ClienteHistoricoObj.getInstance();
        historicoObj.setHistorico_passageiro(obj.getResponse().getHistorico_passageiro());

        ClienteCartoesObj cartoesObj = ClienteCartoesObj.getInstance();
        cartoesObj.setCartoes(obj.getResponse().getCartoes());

        // The returned value is discarded; the call is made only for its effect with ctx.
        ListaEnderecosObj.getStaticResponse(ctx);

        // The voucher brand list from the response is passed to BandeiraUtil together with ctx.
        BandeiraUtil.setListaBandeiras(ctx, obj.getResponse().getBandeirasVoucher());
    }

    public String getClienteID() {
        return clienteID;
    }

    public void setClienteID(String clienteID) {
        this.clienteID = clienteID;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFuncionarioId() {
        return funcionarioId;
    }

    public void setFuncionarioId(String funcionarioId) {
        this.funcionarioId = funcionarioId;
    }

    public String getAceita_ticket() {
        return aceita_ticket;
    }

    public void setAceita_ticket(String aceita_ticket) {
        this.aceita_ticket = aceita_ticket;
    }

    public String getAceita_voucher() {
        return aceita_voucher;
    }

    public void setAceita_voucher(String aceita_voucher) {
        this.aceita_voucher = aceita_voucher;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Boolean getLogado() {
        return logado;
    }

    public void setLogado(Boolean logado) {
        this.logado = logado;
    }

    public Boolean getBandeiraAgregradora() {
        return bandeiraAgregradora;
    }

    public void setBandeiraAgregradora(Boolean bandeiraAgregradora) {
        this.bandeiraAgregradora = bandeiraAgregradora;
    }

    /**
     * Loads or reuses the shared instance, clears only the logado flag, and saves. All other
     * stored fields, and the forceLogout field, stay as they were.
     */
    public static void forcarLogout(Context ctx) {
        ClienteSetupObj c = ClienteSetupObj.carregar(ctx);
        c.setLogado(false);
        c.salvar(ctx);
    }

    public String getLegendaObservacao() {
        return legendaObservacao;
    }

    public void setLegendaObservacao(String legendaObservacao) {
        this.legendaObservacao = legendaObservacao;
    }

    public Boolean getObservacaoObrigatoria() {
        return observacaoObrigatoria;
    }

    public void setObservacaoObrigatoria(Boolean observacaoObrigatoria) {
        this.observacaoObrigatoria = observacaoObrigatoria;
    }

    public Boolean getPermiteSelecaoTaxista() {
        return permiteSelecaoTaxista;
    }

    public void setPermiteSelecaoTaxista(Boolean permiteSelecaoTaxista) {
        this.permiteSelecaoTaxista = permiteSelecaoTaxista;
    }

    public Boolean getVoucherObrigatorio() {
        return voucherObrigatorio;
    }

    public void setVoucherObrigatorio(Boolean voucherObrigatorio) {
        this.voucherObrigatorio = voucherObrigatorio;
    }

    public Boolean getExibeSerieVoucher() {
        return exibeSerieVoucher;
    }

    public void setExibeSerieVoucher(Boolean exibeSerieVoucher) {
        this.exibeSerieVoucher = exibeSerieVoucher;
    }

    public Boolean getSerieVoucherObrigatoria() {
        return serieVoucherObrigatoria;
    }

    public void setSerieVoucherObrigatoria(Boolean serieVoucherObrigatoria) {
        this.serieVoucherObrigatoria = serieVoucherObrigatoria;
    }

    public Boolean getExigirAtivacaoCliente() {
        return exigirAtivacaoCliente;
    }

    public void setExigirAtivacaoCliente(Boolean exigirAtivacaoCliente) {
        this.exigirAtivacaoCliente = exigirAtivacaoCliente;
    }

    public Boolean getApenasEticket() {
        return apenasEticket;
    }

    public void setApenasEticket(Boolean apenasEticket) {
        this.apenasEticket = apenasEticket;
    }

    public Boolean getPrimeiraVez() {
        return primeiraVez;
    }

    public void setPrimeiraVez(Boolean primeiraVez) {
        this.primeiraVez = primeiraVez;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }

    public void setForceLogout(boolean forceLogout) {
        this.forceLogout = forceLogout;
    }

    public String getMessageLogout() {
        return messageLogout;
    }

    public void setMessageLogout(String messageLogout) {
        this.messageLogout = messageLogout;
    }

    public String getTipoBandeira() {
        return tipoBandeira;
    }

    public void setTipoBandeira(String tipoBandeira) {
        this.tipoBandeira = tipoBandeira;
    }

    /**
     * Writes the permiteAgendarCorrida field. The names differ, but this pair and
     * isPermitidoAgendarCorrida are its only accessors.
     */
    public void setPermitidoAgendarCorrida(Boolean permitidoAgendarCorrida) {
        this.permiteAgendarCorrida = permitidoAgendarCorrida;
    }

    public Boolean isPermitidoAgendarCorrida() {
        return permiteAgendarCorrida;
    }

    public Boolean getExibir_endereco_desejado() {
        return exibir_endereco_desejado;
    }

    public void setExibir_endereco_desejado(Boolean exibir_endereco_desejado) {
        this.exibir_endereco_desejado = exibir_endereco_desejado;
    }

    public Boolean getExigir_endereco_desejado() {
        return exigir_endereco_desejado;
    }

    public void setExigir_endereco_desejado(Boolean exigir_endereco_desejado) {
        this.exigir_endereco_desejado = exigir_endereco_desejado;
    }

    public Boolean getExibir_estimativa_corrida() {
        return exibir_estimativa_corrida;
    }

    public void setExibir_estimativa_corrida(Boolean exibir_estimativa_corrida) {
        this.exibir_estimativa_corrida = exibir_estimativa_corrida;
    }

    public Boolean getHabilita_auto_complete_app() {
        return habilita_auto_complete_app;
    }

    public void setHabilita_auto_complete_app(Boolean habilita_auto_complete_app) {
        this.habilita_auto_complete_app = habilita_auto_complete_app;
    }

    public void setEstimativaPrefixada(Boolean estimativaPrefixada) {
        this.estimativaPrefixada = estimativaPrefixada;
    }
    /**
     * Returns a primitive boolean by unboxing the Boolean field.
     */
    public boolean getEstimativaPrefixada() {
        return this.estimativaPrefixada;
    }

    public void setTipo_pagamento(TipoPagamentoObj[] tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    /**
     * Returns the cached array itself rather than a copy, so changes to its elements change the
     * shared state until the next salvar or load.
     */
    public TipoPagamentoObj[] getTiposPagamento() {
        return this.tipo_pagamento;
    }

    /**
     * Scans the array in order and returns the first entry whose isTipo accepts tipo, or null if
     * no entry matches.
     */
    public TipoPagamentoObj getTipoPagamento(String tipo) {
        for(TipoPagamentoObj obj : this.tipo_pagamento) {
            if(obj.isTipo(tipo)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Matches by exact equality of getTipo(), not through isTipo as getTipoPagamento does. It
     * returns that entry's discount, or 0 when no entry matches. For example, with types "A" and
     * "B", asking for "C" returns 0.
     */
    public Integer getDesconto(String tipo) {
        for (int i = 0; i < this.tipo_pagamento.length; i++) {
            TipoPagamentoObj obj = this.tipo_pagamento[i];
            if (obj.getTipo().equals(tipo)) {
                return obj.getDesconto();
            }
        }
        return 0;
    }

    public void setSiglaMoeda(String siglaMoeda) {
        this.siglaMoeda = siglaMoeda;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public LoginObj.FiltroSolicitacao[] getFiltros_solicitacao() {
        return filtros_solicitacao;
    }

    public void setFiltros_solicitacao(LoginObj.FiltroSolicitacao[] filtros_solicitacao) {
        this.filtros_solicitacao = filtros_solicitacao;
    }
}
