/*
 * Drives the passenger app under Robolectric to check how a payment type is chosen for a ride.
 * Each test logs in and opens the call screen through TesteBase.abrirChamar, opens
 * FormaPagamentoActivity from the payment row, picks a row by index and saves. It then pauses and
 * resumes the call screen so it reads the choice back. Rides are started with the main button and
 * checked by asking StubServer over HTTP for client 1's active request. Server data is changed
 * through its HTTP routes, or by reading its static fields with estatico and editing them in
 * place.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.cartao.CardHashMaker;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.FormaPagamentoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MeusCartoesActivity;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Choosing how to pay from the call screen: the types and discounts, voucher, in-app card and e-ticket only. */
@Config(qualifiers = "pt-rBR")
public class PagamentoTest extends TesteBase {

    @Test
    public void voucherEscolhidoVaiNoPedido() throws Exception {
        // The call screen stays open through both calls, so a discount left over from the refused
        // call would show up in the second request.
        ActivityController<ChamarTaxiActivity> ctrl = abrirChamar(EMAIL, SENHA);
        ChamarTaxiActivity ch = ctrl.get();
        // A first call, in cash, is refused with no taxi around: its discount must not stay for the next.
        @SuppressWarnings("unchecked")
        List<JsonObject> taxis = (List<JsonObject>) estatico(StubServer.class, "taxis");
        // The copy is taken before clearing because clear() empties the very list the server
        // reads, and the taxis must be put back afterwards.
        List<JsonObject> todos = new ArrayList<>(taxis);
        taxis.clear();
        ch.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> "Nenhum táxi livre perto do endereço de partida.".equals(mensagemDialogo()));
        // Taxis come back only after the refusal dialog, so the second call can find one.
        taxis.addAll(todos);

        FormaPagamentoActivity pag = abrirPagamento(ch);
        // Rows follow linha's order, so row 3 is the in-app card with its 10% and row 4 is the
        // voucher.
        assertEquals(5, ((ViewGroup) pag.findViewById(R.id.layTiposPagamento)).getChildCount());
        assertEquals("(10% de desconto)", texto(linha(pag, 3), R.id.txtDescontoPagamento));
        assertEquals("", texto(linha(pag, 0), R.id.txtDescontoPagamento));
        linha(pag, 4).performClick();
        pag.findViewById(R.id.layBandeira).performClick();
        // Item 1 is the second voucher flag in the dialog; its id "2" is checked on the request
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Voucher Executivo", texto(pag, R.id.txtBandeira));
        ((TextView) pag.findViewById(R.id.edtNumero)).setText("778899");
        ((TextView) pag.findViewById(R.id.edtSerie)).setText("B2");
        pag.findViewById(R.id.btnSalvarPagamento).performClick();
        // Finishing shows the form passed validation and the choice was saved.
        assertTrue(pag.isFinishing());
        // Pausing and resuming the call screen makes it run onResume again, as on returning from
        // the payment screen, so it shows the saved choice.
        ctrl.pause().resume();
        assertEquals("Voucher (5% OFF)", texto(ch, R.id.txtFormaPagamento));

        ch.findViewById(R.id.imgMainButton).performClick();
        // A started screen signals the ride request went through, so the server now holds an
        // active request.
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        JsonObject r = servidor("solicitacao/ativa?cliente_id=1", null).getAsJsonObject("response");
        assertEquals("V", r.get("tipo_pagamento").getAsString());
        assertTrue(r.get("pedido_via_voucher").getAsBoolean());
        assertEquals("2", r.get("bandeira_voucher_pedido_id").getAsString());
        assertEquals("778899", r.get("numero_voucher_pedido").getAsString());
        assertEquals("B2", r.get("serie_voucher_pedido").getAsString());
        // The voucher's 5% must win over the in-app card's 10% and over whatever the refused cash
        // call carried.
        assertEquals(5, r.get("perc_desconto").getAsInt());
    }

    /** Number and series are asked only as the client's flags require; the series row follows its flag. */
    @Test
    public void voucherNumeroESerieConformeCliente() throws Exception {
        ChamarTaxiActivity ch = abrirChamar(EMAIL, SENHA).get();
        FormaPagamentoActivity pag = abrirPagamento(ch);
        linha(pag, 4).performClick();
        assertEquals("Ticket Táxi", texto(pag, R.id.txtBandeira));
        pag.findViewById(R.id.btnSalvarPagamento).performClick();
        // With both flags on by default, an empty number is refused before the series is checked.
        assertEquals(pag.getString(R.string.numeroVoucherObrigatorio), mensagemDialogo());
        ((TextView) pag.findViewById(R.id.edtNumero)).setText("778899");
        pag.findViewById(R.id.btnSalvarPagamento).performClick();
        // Only once a number is given does the missing series get its own message.
        assertEquals(pag.getString(R.string.serieVoucherObrigatorio), mensagemDialogo());
        assertFalse(pag.isFinishing());

        // Client 0 of the server's static data is edited in place. Later answers from the server
        // include the new flags.
        JsonObject joao = ((JsonObject) estatico(StubServer.class, "dados")).getAsJsonArray("clientes").get(0).getAsJsonObject();
        joao.addProperty("numero_voucher_obrigatorio", false);
        joao.addProperty("exibe_serie_voucher", false);
        pag = abrirPagamento(ch);
        // The reopened screen fetches the client setup over the network, so the test waits until
        // the stored setup has the new flag.
        esperar(() -> !ClienteSetupObj.carregar(ch).getExibeSerieVoucher());
        linha(pag, 4).performClick();
        assertEquals(View.GONE, pag.findViewById(R.id.laySerie).getVisibility());
        pag.findViewById(R.id.btnSalvarPagamento).performClick();
        // With both flags off, an empty series and the number typed earlier are enough to save.
        assertTrue(pag.isFinishing());
    }

    /** Without a card the in-app card is refused. */
    @Test
    public void cartaoAppSemCartaoRecusado() throws Exception {
        // Deactivating card 501 leaves client 1 with no card.
        servidor("cartao/desativar", "cartao_cliente_id=501");
        ChamarTaxiActivity ch = abrirChamar(EMAIL, SENHA).get();
        FormaPagamentoActivity pag = abrirPagamento(ch);
        linha(pag, 3).performClick();
        assertEquals("Nenhum", texto(pag, R.id.txtCartaoAppValue));
        pag.findViewById(R.id.btnSalvarPagamento).performClick();
        assertEquals(pag.getString(R.string.cartaoAppInvalido), mensagemDialogo());
        assertFalse(pag.isFinishing());
    }

    /** A card picked in the card list (select mode) is kept and its id goes with the ride. */
    @Test
    public void cartaoAppEscolhidoNaListaVaiNoPedido() throws Exception {
        // Registers a second card, a Mastercard ending in 4444, alongside the VISA ending in 4242
        // the client already has.
        String id = cadastrarCartao("5555555555554444", "Joao Silva");
        ActivityController<ChamarTaxiActivity> ctrl = abrirChamar(EMAIL, SENHA);
        ChamarTaxiActivity ch = ctrl.get();
        // Built without an intent, unlike abrirPagamento, because only the card row is exercised
        // here.
        ActivityController<FormaPagamentoActivity> pagCtrl = Robolectric.buildActivity(FormaPagamentoActivity.class).setup();
        FormaPagamentoActivity pag = pagCtrl.get();
        linha(pag, 3).performClick();
        assertEquals("VISA **** 4242", texto(pag, R.id.txtCartaoAppValue));
        pag.findViewById(R.id.layCartoesApp).performClick();
        Intent it = shadowOf(pag).getNextStartedActivity();
        assertTrue(it.getBooleanExtra(MeusCartoesActivity.EXTRA_SELECIONAR_CARTAO, false));
        MeusCartoesActivity cartoes = Robolectric.buildActivity(MeusCartoesActivity.class, it).setup().get();
        ViewGroup lista = cartoes.findViewById(R.id.layCartoes);
        // One row per card: the existing VISA first, the new Mastercard second.
        assertEquals(2, lista.getChildCount());
        assertEquals(View.GONE, lista.getChildAt(1).findViewById(R.id.layLixeiraCartao).getVisibility());
        lista.getChildAt(1).performClick();
        assertTrue(cartoes.isFinishing());
        // The result is delivered between pause and resume, in the order Android calls
        // onActivityResult before onResume.
        pagCtrl.pause();
        shadowOf(pag).receiveResult(it, shadowOf(cartoes).getResultCode(), shadowOf(cartoes).getResultIntent());
        pagCtrl.resume();
        assertEquals("MASTERCARD **** 4444", texto(pag, R.id.txtCartaoAppValue));
        pag.findViewById(R.id.btnSalvarPagamento).performClick();
        ctrl.pause().resume();
        ch.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        // The id returned when the card was registered must be the one sent with the ride.
        assertEquals(id, servidor("solicitacao/ativa?cliente_id=1", null).getAsJsonObject("response").get("cc_id").getAsString());
    }

    /** A client limited to e-ticket has the row fixed to it, and the row opens nothing. */
    @Test
    public void apenasETicketFixo() throws Exception {
        ChamarTaxiActivity ch = abrirChamar("maria@empresa.com.br", "654321").get();
        assertEquals("Ticket", texto(ch, R.id.txtFormaPagamento));
        ch.findViewById(R.id.layFormaPagamento).performClick();
        // A null here means tapping the payment row started no screen.
        assertNull(shadowOf(ch).getNextStartedActivity());
    }

    /** A static field, read as the stand-in or the app keeps it. */
    static Object estatico(Class<?> c, String nome) throws Exception {
        // getDeclaredField sees only fields declared in c itself. Inherited ones throw
        // NoSuchFieldException.
        Field f = c.getDeclaredField(nome);
        f.setAccessible(true);
        // The null receiver works only for a static field.
        return f.get(null);
    }

    /** Taps the call screen's payment row and opens the screen it starts. */
    private static FormaPagamentoActivity abrirPagamento(ChamarTaxiActivity ch) {
        ch.findViewById(R.id.layFormaPagamento).performClick();
        // getNextStartedActivity returns the intent of the screen the tap started, so this relies
        // on the tap having started one.
        return Robolectric.buildActivity(FormaPagamentoActivity.class, shadowOf(ch).getNextStartedActivity()).setup().get();
    }

    /** Row i of the payment types (login order: D, C, B, A, V). */
    private static View linha(Activity pag, int i) {
        // ViewGroup.getChildAt gives null when i is out of range, so a missing row fails on the
        // caller's click rather than here.
        return ((ViewGroup) pag.findViewById(R.id.layTiposPagamento)).getChildAt(i);
    }

    /** Registers a card of client 1 on the stand-in, as the app would, and returns its id. */
    static String cadastrarCartao(String numero, String nome) throws Exception {
        // The encryption key is copied from the app's resources so the hash is built the same way
        // as in the app.
        CardHashMaker.ENC_KEY = ctx().getString(R.string.pagarme_encription_key);
        // Expiry "1230" and code "123" are fixed for every card. The hash is URL-encoded because
        // it travels in a form body.
        String hash = URLEncoder.encode(CardHashMaker.makeCardHash(numero, nome, "1230", "123"), "UTF-8");
        return servidor("cartao/cadastrar", "cliente_id=1&api_cartao_hash=" + hash).getAsJsonObject("response").get("id").getAsString();
    }
}
