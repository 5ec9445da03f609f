/*
 * Reply listing the voucher flags. Nothing here sets response, so its id and name pairs come only
 * from the parsed reply.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Voucher flags (also part of the login reply as bandeirasVoucher).
 */
public class BandeiraObj extends DefaultObj {
    /**
     * Null when the reply carries no list, so callers must check it before iterating.
     */
    private BandeiraJson[] response;

    public BandeiraJson[] getResponse() {return response;}

    public static class BandeiraJson implements Serializable {
        private String id;
        private String nome;

        public String getId() {return id;}
        public String getNome() {return nome;}
    }
}
