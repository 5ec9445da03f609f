package br.com.obvovik.passenger.drivermachine.util;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.json.BandeiraObj;

/**
 * The voucher flags of the client, kept in memory; names and ids share the same index.
 */
public class BandeiraUtil {

    private static BandeiraObj.BandeiraJson[] listaBandeiras = new BandeiraObj.BandeiraJson[0];

    public static void setListaBandeiras(Context ctx, BandeiraObj.BandeiraJson[] lista) {
        listaBandeiras = lista != null ? lista : new BandeiraObj.BandeiraJson[0];
    }

    /**
     * The flag names; empty (never null) while none are loaded.
     */
    public static String[] getStringArrayBandeiras() {
        String[] nomes = new String[listaBandeiras.length];
        for (int i = 0; i < nomes.length; i++) {
            nomes[i] = listaBandeiras[i].getNome();
        }
        return nomes;
    }

    public static String getBandeiraName(int indice) {
        return listaBandeiras[indice].getNome();
    }

    public static String getBandeiraId(int indice) {
        return listaBandeiras[indice].getId();
    }

}
