/*
 * Robolectric tests of the card screens reached from the settings. linha flattens each row of
 * layCartoes into "brand|number|holder|badge", so one assertion checks a whole row. The tests wait
 * on the row count or the dialog text, because the server's answers arrive later.
 * verificacaoDosCampos goes through CartaoActivity's checks case by case, along with the
 * formatting of the number, validity and CVV fields. The other tests check that the main badge
 * moves as cards change, and that a client without in-app card payment has no cards row.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.passageiro.CartaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MeusCartoesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings > Meus cartões: the list, adding a card, making one the main card and removing one. */
@Config(qualifiers = "pt-rBR")
public class CartoesTest extends TesteBase {

    @Test
    public void adicionarTornarPrincipalERemover() throws Exception {
        ActivityController<MeusCartoesActivity> ctrl = abrirCartoes(EMAIL, SENHA);
        MeusCartoesActivity mc = ctrl.get();
        // The account starts with one VISA card as its main card, masked down to the last four
        // digits.
        assertEquals("VISA|**** **** **** 4242|JOAO DA SILVA|Principal", linha(mc, 0));

        mc.findViewById(R.id.btnAdicionarCartao).performClick();
        CartaoActivity ca = Robolectric.buildActivity(CartaoActivity.class, shadowOf(mc).getNextStartedActivity()).setup().get();
        preencher(ca, "Maria Souza", "5555555555554444", "1230", "123");
        assertEquals("5555 5555 5555 4444", texto(ca, R.id.edtNumeroCartao));
        // "1230" is shown as month and year, separated by spaces.
        assertEquals("12   30", texto(ca, R.id.edtValidadeCartao));
        ca.findViewById(R.id.btnSalvarCartao).performClick();
        esperar(() -> ca.getString(R.string.cartaoCriadoOk).equals(mensagemDialogo()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(ca::isFinishing);
        // Pausing and resuming makes the list reload. The new card comes second, with the holder's
        // name in capitals and no badge.
        ctrl.pause().resume();
        assertEquals("MASTERCARD|**** **** **** 4444|MARIA SOUZA|", linha(mc, 1));

        ((ViewGroup) mc.findViewById(R.id.layCartoes)).getChildAt(1).performClick();
        assertEquals(mc.getString(R.string.definirCartaoPrincipalMessage), mensagemDialogo());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping a row and confirming moves the badge, so the first card loses it.
        esperar(() -> linha(mc, 1).endsWith("Principal"));
        assertFalse(linha(mc, 0).endsWith("Principal"));

        // Removes the VISA card, which is no longer the main card; the MasterCard keeps the badge.
        remover(mc, 0, 1);
        assertEquals("MASTERCARD|**** **** **** 4444|MARIA SOUZA|Principal", linha(mc, 0));
    }

    /** Each field is checked in order and only the first fault is told; the number keeps sixteen digits. */
    @Test
    public void verificacaoDosCampos() throws Exception {
        logar(EMAIL, SENHA);
        CartaoActivity ca = Robolectric.buildActivity(CartaoActivity.class).setup().get();
        // Each case breaks one field, in the order the checks run: the name, an empty number, a
        // 12-digit number, a 3-digit validity, month 13, month 00, an empty CVV and a 2-digit CVV.
        // The last column holds the expected message.
        String[][] casos = {
                {"", "5555555555554444", "1230", "123", "Por favor, preencha o nome"},
                {"Ana", "", "1230", "123", ca.getString(R.string.numeroCartaoVazio)},
                {"Ana", "555555555555", "1230", "123", ca.getString(R.string.numeroCartaoInvalido)},
                {"Ana", "5555555555554444", "123", "123", ca.getString(R.string.validadeCartaoInvalida)},
                {"Ana", "5555555555554444", "1330", "123", ca.getString(R.string.validadeCartaoMesInvalido)},
                {"Ana", "5555555555554444", "0030", "123", ca.getString(R.string.validadeCartaoMesInvalido)},
                {"Ana", "5555555555554444", "1230", "", ca.getString(R.string.cvvCartaoVazio)},
                {"Ana", "5555555555554444", "1230", "12", ca.getString(R.string.cvvCartaoInvalido)}};
        for (String[] c : casos) {
            preencher(ca, c[0], c[1], c[2], c[3]);
            ca.findViewById(R.id.btnSalvarCartao).performClick();
            assertEquals(c[4], mensagemDialogo());
            // Dismissed so that the next case reads its own dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ((TextView) ca.findViewById(R.id.edtNumeroCartao)).setText("55555555555544441234");
        ((TextView) ca.findViewById(R.id.edtCvvCartao)).setText("1a2");
        // Twenty digits are cut to sixteen, and the CVV field drops the letter and keeps "12".
        assertEquals("5555 5555 5555 4444", texto(ca, R.id.edtNumeroCartao));
        assertEquals("12", texto(ca, R.id.edtCvvCartao));
        // No case saved a card, so the client still has exactly one.
        assertEquals(1, ClienteCartoesObj.getInstance().getCartoes().length);
    }

    /** Removing the main card moves the badge to the card the stand-in names; removing the last leaves the message. */
    @Test
    public void removerCartaoPrincipal() throws Exception {
        // Registers a second card on the server before logging in, so the list opens with two
        // rows.
        PagamentoTest.cadastrarCartao("5555555555554444", "Maria Souza");
        MeusCartoesActivity mc = abrirCartoes(EMAIL, SENHA).get();
        assertTrue(linha(mc, 0).endsWith("|Principal"));
        assertEquals("MASTERCARD|**** **** **** 4444|MARIA SOUZA|", linha(mc, 1));
        remover(mc, 0, 1);
        assertEquals("MASTERCARD|**** **** **** 4444|MARIA SOUZA|Principal", linha(mc, 0));
        // Removing the last card leaves the list empty and shows the empty-list message.
        remover(mc, 0, 0);
        assertEquals(View.VISIBLE, mc.findViewById(R.id.txtMensagem).getVisibility());
    }

    /** A client without the in-app card payment has no cards row in the settings. */
    @Test
    public void semCartaoAppSemLinha() throws Exception {
        assertEquals(View.GONE, abrirConfig("maria@empresa.com.br", "654321").findViewById(R.id.layMeusCartoes).getVisibility());
    }

    private static void preencher(CartaoActivity ca, String nome, String numero, String validade, String cvv) {
        ((TextView) ca.findViewById(R.id.edtNomeCartao)).setText(nome);
        ((TextView) ca.findViewById(R.id.edtNumeroCartao)).setText(numero);
        ((TextView) ca.findViewById(R.id.edtValidadeCartao)).setText(validade);
        ((TextView) ca.findViewById(R.id.edtCvvCartao)).setText(cvv);
    }

    /** Taps the trash icon of row i, confirms, and waits for the list to hold n cards. */
    private static void remover(MeusCartoesActivity mc, int i, int n) throws Exception {
        ((ViewGroup) mc.findViewById(R.id.layCartoes)).getChildAt(i).findViewById(R.id.layLixeiraCartao).performClick();
        // The confirmation asks before anything is sent; the success message follows once the row
        // count drops to n.
        assertEquals(mc.getString(R.string.removerCartaoMessage), mensagemDialogo());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> ((ViewGroup) mc.findViewById(R.id.layCartoes)).getChildCount() == n);
        assertEquals(mc.getString(R.string.removerCartaoOk), mensagemDialogo());
    }

    /** Logs in and goes main screen > settings tab. */
    private static ConfiguracaoActivity abrirConfig(String email, String senha) throws Exception {
        // logar returns the login screen, and the main screen is built from the intent it started.
        Intent aberta = shadowOf(logar(email, senha)).getNextStartedActivity();
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class, aberta).setup().get();
        main.findViewById(R.id.imgConfig).performClick();
        return Robolectric.buildActivity(ConfiguracaoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Logs in and goes main screen > settings tab > Meus cartões. */
    private static ActivityController<MeusCartoesActivity> abrirCartoes(String email, String senha) throws Exception {
        ConfiguracaoActivity conf = abrirConfig(email, senha);
        conf.findViewById(R.id.layMeusCartoes).performClick();
        // Returns the controller so tests can pause and resume the list to make it reload.
        return Robolectric.buildActivity(MeusCartoesActivity.class, shadowOf(conf).getNextStartedActivity()).setup();
    }

    /** Brand, number, holder and badge of row i, joined with '|' (badge empty when hidden). */
    private static String linha(MeusCartoesActivity mc, int i) {
        View l = ((ViewGroup) mc.findViewById(R.id.layCartoes)).getChildAt(i);
        // The badge is counted only when it is visible, so a hidden badge's text never reaches the
        // comparison.
        return texto(l, R.id.txtBandeiraCartao) + "|" + texto(l, R.id.txtNumeroCartao) + "|" + texto(l, R.id.txtNomeCartao) + "|"
                + (l.findViewById(R.id.txtCartaoPrincipal).getVisibility() == View.VISIBLE ? texto(l, R.id.txtCartaoPrincipal) : "");
    }
}
