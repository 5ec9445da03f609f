/*
 * Drives the ride-filter flow in Robolectric from the call screen to the request the server
 * receives. Another account first logs in and out through settings, so the main client's call
 * screen starts with no filter. The filter list is opened, rows are toggled and the screen is
 * closed, and resuming the call screen shows the chosen labels. A filter is then added to
 * StubServer's static data, and a payment-screen reload brings it in unchecked. The request sent
 * by the main button carries each choice as a boolean. abrirFiltros stores the opened screen in
 * the filtros field, and marcado reads the rows it returns.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.FiltrosActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.FormaPagamentoActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The request filters: the client's own after a logout, chosen on their screen, shown on the call screen, sent with the request. */
public class FiltrosTest extends TesteBase {

    /**
     * Controller of the most recently opened filters screen; each abrirFiltros call replaces it,
     * so later steps always act on the latest one.
     */
    private ActivityController<FiltrosActivity> filtros;

    /**
     * Needs a resumed call screen whose click starts an activity, otherwise the started intent is
     * null. The call screen is paused as it would be under a new activity, and populateItems makes
     * the ListView create its rows so getChildAt works.
     */
    private ListView abrirFiltros(ActivityController<ChamarTaxiActivity> ctrl) {
        ctrl.get().findViewById(R.id.layFiltros).performClick();
        ctrl.pause();
        filtros = Robolectric.buildActivity(FiltrosActivity.class, shadowOf(ctrl.get()).getNextStartedActivity()).setup();
        ListView lista = filtros.get().findViewById(R.id.listaFiltros);
        shadowOf(lista).populateItems();
        return lista;
    }

    /**
     * i is a child row index, valid only after populateItems and only while that row exists; the
     * cast assumes checkFiltro is a CheckBox in every row.
     */
    private static boolean marcado(ListView lista, int i) {
        return ((CheckBox) lista.getChildAt(i).findViewById(R.id.checkFiltro)).isChecked();
    }

    @Test
    public void filtrosEscolhidosAparecemEVaoNaSolicitacao() throws Exception {
        // Maria, who has no filters, opens the call screen and logs out from its settings tab first.
        ChamarTaxiActivity dela = abrirChamar("maria@empresa.com.br", "654321").get();
        // The settings screen is built from the intent the call screen starts, and its logout item
        // is pressed before the main client logs in.
        dela.findViewById(R.id.imgConfig).performClick();
        Robolectric.buildActivity(ConfiguracaoActivity.class, shadowOf(dela).getNextStartedActivity()).setup().get().findViewById(R.id.layConfSair).performClick();

        ActivityController<ChamarTaxiActivity> ctrl = abrirChamar(EMAIL, SENHA);
        ChamarTaxiActivity ch = ctrl.get();
        assertEquals(ch.getString(R.string.nenhumFiltro), texto(ch, R.id.txtFiltroEscolhido));

        ListView lista = abrirFiltros(ctrl);
        assertEquals(3, lista.getChildCount());
        assertFalse(marcado(lista, 0) || marcado(lista, 1) || marcado(lista, 2));
        // Row 1 is clicked twice and so ends unchecked, leaving rows 0 and 2 checked, which the
        // next assertion confirms.
        lista.getChildAt(0).performClick();
        lista.getChildAt(1).performClick();
        lista.getChildAt(1).performClick();
        lista.getChildAt(2).performClick();
        assertTrue(marcado(lista, 0) && !marcado(lista, 1) && marcado(lista, 2));
        // The header's back button must finish the screen; pausing it and resuming the call screen
        // reproduces the return so the call screen rereads the stored choice.
        filtros.get().findViewById(R.id.btnBackHeader).performClick();
        assertTrue(filtros.get().isFinishing());
        filtros.pause();
        ctrl.resume();
        // The labels of rows 0 and 2, joined with a comma and a space in list order.
        assertEquals("Ar-condicionado, Aceita animais", texto(ch, R.id.txtFiltroEscolhido));

        // The server gains a filter, read in when the payment screen reloads the client: it starts off.
        ((JsonObject) PagamentoTest.estatico(StubServer.class, "dados")).getAsJsonArray("filtros")
                .add(JsonParser.parseString("{'stringIdentifier':'motorista_mulher','label':'Motorista mulher'}"));
        // The payment screen is opened only to reload the client setup; the reload is
        // asynchronous, so the test polls until the stored filter count goes from 3 to 4.
        ch.findViewById(R.id.layFormaPagamento).performClick();
        ctrl.pause();
        Robolectric.buildActivity(FormaPagamentoActivity.class, shadowOf(ch).getNextStartedActivity()).setup();
        esperar(() -> ClienteSetupObj.carregar(ch).getFiltros_solicitacao().length == 4);
        ctrl.resume();
        // The label text is unchanged, because the new filter is not selected automatically.
        assertEquals("Ar-condicionado, Aceita animais", texto(ch, R.id.txtFiltroEscolhido));

        ListView denovo = abrirFiltros(ctrl);
        // Index 3 is the filter just added: it starts unchecked while the earlier choices are
        // kept.
        assertTrue(marcado(denovo, 0) && !marcado(denovo, 1) && marcado(denovo, 2) && !marcado(denovo, 3));
        ctrl.resume();

        // A started activity is the sign that the request went out; the active request is then
        // read back from StubServer, keyed by each filter's identifier.
        ch.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        JsonObject enviados = servidor("solicitacao/ativa", "user_id=x&cliente_id=1").getAsJsonObject("response").getAsJsonObject("filtros_solicitacao");
        assertTrue(enviados.get("ar_condicionado").getAsBoolean());
        assertFalse(enviados.get("porta_malas").getAsBoolean());
        assertTrue(enviados.get("aceita_pet").getAsBoolean());
    }
}
