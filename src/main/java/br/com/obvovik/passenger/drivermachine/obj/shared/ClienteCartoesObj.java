package br.com.obvovik.passenger.drivermachine.obj.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The client's in-app cards, in memory; filled from the login reply and kept in step with the card
 * screens. At most one card is the main one.
 */
public class ClienteCartoesObj {
    private static ClienteCartoesObj instance;
    private CartaoObj[] cartoes;

    private ClienteCartoesObj() {}

    public static ClienteCartoesObj getInstance() {
        if (instance == null) {
            instance = new ClienteCartoesObj();
        }
        return instance;
    }

    public CartaoObj[] getCartoes() {return cartoes;}
    public void setCartoes(CartaoObj[] cartoes) {this.cartoes = cartoes;}

    /** Appends a new card; a new main card takes the place of the old one. */
    public void addCartao(CartaoObj cartao) {
        ArrayList<CartaoObj> lista = cartoes == null ? new ArrayList<CartaoObj>() : new ArrayList<CartaoObj>(Arrays.asList(cartoes));
        lista.add(cartao);
        cartoes = lista.toArray(new CartaoObj[lista.size()]);
        if (cartao.isPrincipal()) {
            setCartaoPrincipal(cartao.getId());
        }
    }

    public void removeCartao(String cartao_cliente_id) {
        if (cartoes == null) return;
        ArrayList<CartaoObj> lista = new ArrayList<CartaoObj>();
        for (CartaoObj c : cartoes) {
            if (!c.getId().equals(cartao_cliente_id)) lista.add(c);
        }
        cartoes = lista.toArray(new CartaoObj[lista.size()]);
    }

    public void setCartaoPrincipal(String id) {
        if (cartoes == null) return;
        for (CartaoObj c : cartoes) {
            c.principal = c.getId().equals(id);
        }
    }

    /** The main card, or null when there is none. */
    public CartaoObj getCartaoPrincipal() {
        if (cartoes != null) {
            for (CartaoObj c : cartoes) {
                if (c.isPrincipal()) return c;
            }
        }
        return null;
    }

    public static class CartaoObj implements Serializable {
        private String id;
        private String operadora;
        private String ultimos_digitos;
        private String nome_portador;
        private boolean principal;

        public String getId() {return id;}
        public String getOperadora() {return operadora;}
        public String getUltimos_digitos() {return ultimos_digitos;}
        public String getNome_portador() {return nome_portador;}
        public boolean isPrincipal() {return principal;}
    }
}
