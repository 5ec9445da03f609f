/*
 * Keeps one cached payment choice in memory: the payment type plus voucher, series, number and
 * brand-name strings, stored in "SHARED_PREFS". The first carregar call reads the strings,
 * defaulting to empty, and the type code, defaulting to cash. It maps that code to a type object
 * through ClienteSetupObj; later calls return the cached instance. apagar resets the choice to
 * cash and the main card and saves it. The chosen card is kept only in memory: salvar does not
 * write it and carregar does not restore it.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;

public class FormaPagamentoSetupObj {
	private static FormaPagamentoSetupObj instance;
	private TipoPagamentoObj tipoPagamento;
	private String bandeira_voucher_id, serie, numero, bandeira_name;
	private ClienteCartoesObj.CartaoObj cartaoObj;
	
	public void salvar(Context ctx){
		SharedPreferences sp  = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit(); 
    	// Calls getTipo on tipoPagamento, so a type must be set before saving; only the type code
    	// is stored.
    	editor.putString("FormaPagamentoSetupObj_tipoPagamento", tipoPagamento.getTipo());
    	editor.putString("FormaPagamentoSetupObj_bandeira_voucher_id", bandeira_voucher_id);
    	editor.putString("FormaPagamentoSetupObj_serie", serie);
    	editor.putString("FormaPagamentoSetupObj_numero", numero);
    	editor.putString("FormaPagamentoSetupObj_bandeira_name", bandeira_name);
    	editor.commit();
	}
	
	public static FormaPagamentoSetupObj carregar(Context ctx){
		if(instance==null){
			instance = new FormaPagamentoSetupObj();
			SharedPreferences sp  = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);			
			instance.bandeira_voucher_id = sp.getString("FormaPagamentoSetupObj_bandeira_voucher_id", "");
			instance.serie = sp.getString("FormaPagamentoSetupObj_serie", "");
			instance.numero = sp.getString("FormaPagamentoSetupObj_numero", "");
			instance.bandeira_name = sp.getString("FormaPagamentoSetupObj_bandeira_name", "");
			// Cash is the default type code when nothing is saved.
			String tipoPagamentoString = sp.getString("FormaPagamentoSetupObj_tipoPagamento", TipoPagamentoObj.DINHEIRO);
			
			// The saved code is turned into a type object through the client's setup, which is
			// loaded first.
			ClienteSetupObj c = ClienteSetupObj.carregar(ctx);
			instance.tipoPagamento = c.getTipoPagamento(tipoPagamentoString);		
	   	}
		return instance;
	}
	
	public void apagar(Context ctx){
		ClienteSetupObj c = ClienteSetupObj.carregar(ctx);
		ClienteCartoesObj cc = ClienteCartoesObj.getInstance();
		// Every field is reset before salvar runs, so the stored strings become empty and the
		// stored type becomes cash; the main card is set only in memory.
		this.setTipoPagamento(c.getTipoPagamento(TipoPagamentoObj.DINHEIRO));
		this.setCartaoObj(cc.getCartaoPrincipal());
		this.setBandeira_voucher_id("");
		this.setSerie("");
		this.setNumero("");
		this.setBandeira_name("");
		this.salvar(ctx);
	}
	
	public TipoPagamentoObj getTipoPagamento(){return tipoPagamento;}
	public String getBandeira_voucher_id() {return bandeira_voucher_id;}
	public void setBandeira_voucher_id(String bandeira_voucher_id) {this.bandeira_voucher_id = bandeira_voucher_id;}
	public String getSerie() {return serie;}
	public void setSerie(String serie) {this.serie = serie;}
	public String getNumero() {return numero;}
	public void setNumero(String numero) {this.numero = numero;}
	public String getBandeira_name() {return bandeira_name;}
	public void setBandeira_name(String bandeira_name) {this.bandeira_name = bandeira_name;}
	
	/**
	 * These checks call isTipo on tipoPagamento, so they need a type loaded by carregar or set by
	 * setTipoPagamento.
	 */
	public boolean isDinheiro() {return tipoPagamento.isTipo(TipoPagamentoObj.DINHEIRO);}
	public boolean isCredito() {return tipoPagamento.isTipo(TipoPagamentoObj.CREDITO);}
	public boolean isDebito() {return tipoPagamento.isTipo(TipoPagamentoObj.DEBITO);}
	public boolean isETicket() {return tipoPagamento.isTipo(TipoPagamentoObj.E_TICKET);}
	public boolean isVoucher() {return tipoPagamento.isTipo(TipoPagamentoObj.VOUCHER);}
	public boolean isCartaoApp() {return tipoPagamento.isTipo(TipoPagamentoObj.CARTAO_APP);}
	/**
	 * Private, so instances are created only inside carregar.
	 */
	private FormaPagamentoSetupObj(){};
	
	public void setTipoPagamento(TipoPagamentoObj tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}
	


	public ClienteCartoesObj.CartaoObj getCartao() {
		return cartaoObj;
	}

	public void setCartaoObj(ClienteCartoesObj.CartaoObj cartaoObj) {
		this.cartaoObj = cartaoObj;
	}
}
