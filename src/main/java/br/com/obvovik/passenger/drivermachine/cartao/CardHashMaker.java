package br.com.obvovik.passenger.drivermachine.cartao;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the card's fields with the payment gateway's RSA public key, so the card data never
 * travels in clear.
 */
public class CardHashMaker {

    /**
     * Base64 X.509 RSA public key (R.string.pagarme_encription_key).
     */
    public static String ENC_KEY;

    /**
     * Base64 (no wrap) of RSA/ECB/PKCS1Padding over
     * "card_number=N&card_holder_name=NAME&card_expiration_date=MMYY&card_cvv=CVV"; null on failure.
     */
    public static String makeCardHash(String numero, String nome, String validade, String cvv) {
        try {
            String dados = "card_number=" + URLEncoder.encode(numero, "UTF-8")
                    + "&card_holder_name=" + URLEncoder.encode(nome, "UTF-8")
                    + "&card_expiration_date=" + URLEncoder.encode(validade, "UTF-8")
                    + "&card_cvv=" + URLEncoder.encode(cvv, "UTF-8");
            PublicKey chave = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(ENC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, chave);
            return Base64.encodeToString(cipher.doFinal(dados.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

}
