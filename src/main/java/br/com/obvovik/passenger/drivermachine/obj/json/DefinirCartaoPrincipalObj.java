package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/** Makes a card the main one; like every reply, the reply carries the request's cartao_cliente_id back. */
public class DefinirCartaoPrincipalObj extends DefaultObj {
    private String cartao_cliente_id;

    public String getCartao_cliente_id() {return cartao_cliente_id;}
    public void setCartao_cliente_id(String cartao_cliente_id) {this.cartao_cliente_id = cartao_cliente_id;}
}
