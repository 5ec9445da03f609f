package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;

/**
 * Deactivates a card; the reply carries cartao_cliente_id back and, as response, the client's main
 * card afterwards (null when none is left).
 */
public class DesativarCartaoObj extends DefaultObj {
    private String cartao_cliente_id;
    private ClienteCartoesObj.CartaoObj response;

    public String getCartao_cliente_id() {return cartao_cliente_id;}
    public void setCartao_cliente_id(String cartao_cliente_id) {this.cartao_cliente_id = cartao_cliente_id;}
    public ClienteCartoesObj.CartaoObj getResponse() {return response;}
}
