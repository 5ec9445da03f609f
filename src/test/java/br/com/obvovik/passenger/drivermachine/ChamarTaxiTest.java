/*
 * Drives the call-a-taxi screen under Robolectric against a local stub HTTP server, then reads the
 * client's latest ride back from that server to check what the app sent. Each test opens the call
 * screen through abrirChamar, which also keeps the main screen in the field main so that later
 * steps can press its main button or calculator tab. The two unanswered-post tests share
 * chamarSemResposta, whose one-shot handler stores the request body in corpo so the test can
 * replay or inspect it. Dialog choices, started screens and activity results are all driven
 * through Robolectric shadows, and no screen is launched for real.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.CalculadoraActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfirmarCorridaActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.FiltrosActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.FormaPagamentoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Calling a taxi now, the checks before the request, a post left unanswered, and cancelling. */
@Config(qualifiers = "pt-rBR")
public class ChamarTaxiTest extends TesteBase {

    /**
     * Main screen behind the call screen. abrirChamar sets it, and calculadora and the cancel
     * steps read it, so abrirChamar must run before either of them.
     */
    private MainPassageiroActivity main;
    /**
     * A one-element array lets the server's handler lambda pass the captured request body to the
     * test thread. It stays null until the first ride request arrives.
     */
    private final String[] corpo = new String[1];

    @Test
    public void chamarAgoraECancelarComMotivo() throws Exception {
        // The origin shown here is the one already held in EnderecoObj's shared origin instance,
        // so the screen and the later request can both be checked against it.
        ActivityController<ChamarTaxiActivity> ctrl = abrirChamar();
        ChamarTaxiActivity ch = ctrl.get();
        EnderecoObj origem = EnderecoObj.getInstanceOrigem();
        assertEquals(origem.getEnderecoNumero(), texto(ch, R.id.txtEnderecoOrigem));
        assertEquals(origem.getBairroCidade(), texto(ch, R.id.txtBairroCidadeOrigem));
        assertEquals(View.VISIBLE, ch.findViewById(R.id.layDestino).getVisibility());

        // Item index 2 in the passenger-count dialog gives 3 passengers, as the label and the
        // request's passageiros field both show.
        ch.findViewById(R.id.layNumPassageiros).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);
        assertEquals("3", texto(ch, R.id.txtNumPassageiros));
        ch.findViewById(R.id.layIdiomaExtra).performClick();
        // The language choice opens a new dialog. Waiting until the latest dialog differs from d
        // keeps the next click from landing on the passenger dialog again.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        // Item index 1 is shown as Espanhol and is sent as idioma_id "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Espanhol", texto(ch, R.id.txtIdiomaExtra));
        ((TextView) ch.findViewById(R.id.edtObservacao)).setText("Portão azul");

        ch.findViewById(R.id.layFiltros).performClick();
        assertEquals(FiltrosActivity.class.getName(), shadowOf(ch).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not launch the started intent, so the filters screen is built on its
        // own. Clicking its first row and then pausing it leaves the choice where the call screen
        // reads it.
        ActivityController<FiltrosActivity> filtros = Robolectric.buildActivity(FiltrosActivity.class).setup();
        ListView l = filtros.get().findViewById(R.id.listaFiltros);
        l.getAdapter().getView(0, null, l).performClick();
        filtros.pause();
        ch.findViewById(R.id.layFormaPagamento).performClick();
        assertEquals(FormaPagamentoActivity.class.getName(), shadowOf(ch).getNextStartedActivity().getComponent().getClassName());
        // as the payment screen saves it (its static list defeats TesteBase's cleaning)
        FormaPagamentoSetupObj.carregar(ch).setTipoPagamento(ClienteSetupObj.carregar(ch).getTipoPagamento(TipoPagamentoObj.CARTAO_APP));
        // Pausing and resuming makes the call screen reload the saved filter and payment choices
        // and show them with the 10% discount label.
        ctrl.pause().resume();
        assertEquals("Ar-condicionado", texto(ch, R.id.txtFiltroEscolhido));
        assertEquals(ch.getString(R.string.cartao_app) + " (10% OFF)", texto(ch, R.id.txtFormaPagamento));

        // The main button sends the ride request. A started activity afterwards marks that the app
        // has handled the server's answer, so the ride can be read back.
        ch.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        JsonObject r = ativa();
        assertEquals("AGA", r.get("status").getAsString());
        assertEquals(3, r.get("passageiros").getAsInt());
        assertEquals("2", r.get("idioma_id").getAsString());
        assertEquals("Portão azul", r.get("observacao").getAsString());
        assertTrue(r.getAsJsonObject("filtros_solicitacao").get("ar_condicionado").getAsBoolean());
        assertEquals("A", r.get("tipo_pagamento").getAsString());
        assertEquals(10, r.get("perc_desconto").getAsInt());
        assertEquals(origem.getEnderecoNumero(), r.get("endereco_partida").getAsString());

        // Resuming main makes it fetch the active ride. While the ride is searching, its main
        // button reads CANCELAR.
        mainCtrl.resume();
        esperar(() -> "CANCELAR".equals(texto(main, R.id.imgMainButton)));
        assertEquals("Procurando um táxi para você", texto(main, R.id.txtRegistroCorridaHeader));

        // Pressing CANCELAR opens the reasons dialog. The wait also needs the dialog's list to be
        // found, because an earlier dialog may still be the latest.
        main.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
        AlertDialog motivos = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = motivos.findViewById(R.id.list);
        // The dialog lists four reasons. Clicking position 2 sends reason id "3", as the last
        // assertion shows.
        assertEquals(4, lv.getAdapter().getCount());
        lv.performItemClick(null, 2, 2);
        motivos.findViewById(R.id.btnOK).performClick();
        // Once the cancellation is accepted, main goes back to CHAMAR, and the stored ride turns
        // CAN and is marked as cancelled by the client.
        esperar(() -> "CHAMAR".equals(texto(main, R.id.imgMainButton)));
        r = ativa();
        assertEquals("CAN", r.get("status").getAsString());
        assertTrue(r.get("cancelada_pelo_cliente").getAsBoolean());
        assertEquals("3", r.getAsJsonObject("motivoCancelamento").get("id").getAsString());
    }

    @Test
    public void origemSemCidadeOuLongeDaLocalizacao() throws Exception {
        // Takes the origin's private cidade field by reflection and nulls it, which makes the call
        // fail with the invalid-address message. The old value is put back afterwards so the rest
        // of the test has a valid origin.
        ChamarTaxiActivity ch = abrirChamar().get();
        Field cidade = EnderecoObj.class.getDeclaredField("cidade");
        cidade.setAccessible(true);
        Object antes = cidade.get(EnderecoObj.getInstanceOrigem());
        cidade.set(EnderecoObj.getInstanceOrigem(), null);
        ch.findViewById(R.id.imgMainButton).performClick();
        assertEquals(ch.getString(R.string.enderecoInvalido), mensagemDialogo());
        cidade.set(EnderecoObj.getInstanceOrigem(), antes);

        // Moves the device well away from the origin and runs the clock, so the next call warns
        // that the origin is 7 km away instead of sending.
        posicionar(-22.9100, -43.1770);
        avancar(1000);
        ch.findViewById(R.id.imgMainButton).performClick();
        assertTrue(mensagemDialogo().startsWith("O endereço de origem fica a 7 km"));
        // The negative button drops the call: nothing starts and the latest ride stays FIN. The
        // positive button on a second try sends the call, and the ride turns AGA.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        avancar(1000);
        assertNull(shadowOf(ch).getNextStartedActivity());
        assertEquals("FIN", ativa().get("status").getAsString());
        ch.findViewById(R.id.imgMainButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        assertEquals("AGA", ativa().get("status").getAsString());
    }

    @Test
    public void destinoExigidoDiferenteEConfirmado() throws Exception {
        ActivityController<ChamarTaxiActivity> ctrl = abrirChamar();
        ChamarTaxiActivity ch = ctrl.get();
        // With no destination, the calculator tab shows its no-destination text.
        assertEquals(ch.getString(R.string.calculadoraSemDestino), calculadora());
        // Once the setup demands a destination, the call is refused first for lacking one and then
        // for a destination copied from the origin.
        ClienteSetupObj.carregar(ch).setExigir_endereco_desejado(true);
        ch.findViewById(R.id.imgMainButton).performClick();
        assertEquals(ch.getString(R.string.enderecoDestinoInvalido), mensagemDialogo());
        EnderecoObj destino = EnderecoObj.getInstanceDestino();
        destino.copyDataFrom(EnderecoObj.getInstanceOrigem());
        ch.findViewById(R.id.imgMainButton).performClick();
        assertEquals(ch.getString(R.string.enderecosIguais), mensagemDialogo());

        // The geocode answer comes from the stub server as a Gson tree and is re-parsed as
        // org.json, which carregarJsonFromGeocode expects.
        destino.carregarJsonFromGeocode(new JSONObject(servidor("maps/api/geocode/json?address=Avenida+Rio+Branco%2C+120", null).toString()), true);
        ctrl.pause().resume();
        assertEquals("Avenida Rio Branco, 120", texto(ch, R.id.txtEnderecoDestino));
        ch.findViewById(R.id.imgMainButton).performClick();
        // With a destination, the call first opens the confirmation screen and sends nothing, so
        // the ride stays FIN until that screen returns.
        Intent it = shadowOf(ch).getNextStartedActivity();
        assertEquals(ConfirmarCorridaActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("FIN", ativa().get("status").getAsString());
        ConfirmarCorridaActivity conf = Robolectric.buildActivity(ConfirmarCorridaActivity.class, it).setup().get();
        // From the passenger's point (-22.9700, -43.1830) to Avenida Rio Branco, 120: the stand-in's straight 7492 m at 30 km/h.
        String estimativa = "Estimativa: 7,5 km, 15 min";
        esperar(() -> !texto(conf, R.id.txtEstimativa).isEmpty());
        assertEquals(estimativa, texto(conf, R.id.txtEstimativa));
        conf.findViewById(R.id.btnConfirmarCorrida).performClick();
        Intent resultado = shadowOf(conf).getResultIntent();
        // The result carries the distance as "7.49", with a dot, while the screen shows "7,5 km"
        // in pt-BR. It carries no fare estimate, and the request sent afterwards holds no
        // estimativa_km.
        assertEquals("7.49", resultado.getStringExtra(ChamarTaxiActivity.ESTIMATIVA_KM));
        assertEquals("15", resultado.getStringExtra(ChamarTaxiActivity.ESTIMATIVA_MINUTOS));
        assertFalse(resultado.hasExtra(ChamarTaxiActivity.ESTIMATIVA_VALOR));
        // Handing the confirmation's result back to the call screen is what sends the request.
        shadowOf(ch).receiveResult(it, shadowOf(conf).getResultCode(), resultado);
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        JsonObject r = ativa();
        assertEquals("Avenida Rio Branco, 120", r.get("endereco_desejado").getAsString());
        assertFalse(r.has("estimativa_km"));

        // The calculator reuses the same route estimate. A new, closer destination changes it to
        // 623 m and 1 min.
        assertEquals(estimativa, calculadora());
        destino.carregarJsonFromGeocode(new JSONObject(servidor("maps/api/geocode/json?address=Avenida+Atlantica+1702", null).toString()), true);
        assertEquals("Estimativa: 623 m, 1 min", calculadora());
    }

    /** The main screen's calculator tab: what its screen shows once the route came back. */
    private String calculadora() throws Exception {
        // calculadora depends on main, which only abrirChamar sets.
        main.findViewById(R.id.imgCalculadora).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(CalculadoraActivity.class.getName(), it.getComponent().getClassName());
        CalculadoraActivity calc = Robolectric.buildActivity(CalculadoraActivity.class, it).setup().get();
        // The estimate is filled in once the route answer arrives, so the wait ends on the first
        // non-empty text.
        esperar(() -> !texto(calc, R.id.txtEstimativa).isEmpty());
        return texto(calc, R.id.txtEstimativa);
    }

    /** The request reaches the stand-in but its answer is lost: the main screen takes over. */
    @Test
    public void postSemRespostaQueChegouVaiParaPrincipal() throws Exception {
        ChamarTaxiActivity ch = chamarSemResposta();
        while (corpo[0] == null) Thread.sleep(20);
        // Replays the captured body straight to the stub server, so it now holds the ride as if
        // the lost post had arrived. The app then finds that ride, starts the main screen with
        // EXTRA_INTENT set to true, and finishes.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/solicitacao20/nova").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(corpo[0].getBytes(StandardCharsets.UTF_8));
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        esperar(() -> shadowOf(ch).peekNextStartedActivity() != null);
        assertTrue(shadowOf(ch).getNextStartedActivity().getBooleanExtra(Intent.EXTRA_INTENT, false));
        assertTrue(ch.isFinishing());
        assertEquals("AGA", ativa().get("status").getAsString());
    }

    /** The request is lost on the way: the stand-in holds no new ride, so it is sent again. */
    @Test
    public void postSemRespostaQueNaoChegouEnviaDeNovo() throws Exception {
        ChamarTaxiActivity ch = chamarSemResposta();
        // Without the replay, the server holds no new ride, so the app sends the request again.
        // The screen it starts has no EXTRA_INTENT, and the resent ride ends up AGA.
        esperar(() -> shadowOf(ch).peekNextStartedActivity() != null);
        assertNotNull(corpo[0]);
        assertFalse(shadowOf(ch).getNextStartedActivity().hasExtra(Intent.EXTRA_INTENT));
        assertEquals("AGA", ativa().get("status").getAsString());
    }

    /** Confirms a call while the stand-in takes the first ride request in and closes unanswered, keeping nothing. */
    private ChamarTaxiActivity chamarSemResposta() throws Exception {
        // Registers a handler for the ride-request path on the started stub server.
        HttpServer s = StubServer.start();
        s.createContext("/solicitacao20/nova", ex -> {
            // The handler removes itself first, so only the first request is swallowed and a
            // resent post no longer reaches it.
            s.removeContext("/solicitacao20/nova");
            corpo[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Closes the exchange without sending any response headers, so the app's post gets no
            // answer.
            ex.close();
        });
        ChamarTaxiActivity ch = abrirChamar().get();
        ch.findViewById(R.id.imgMainButton).performClick();
        return ch;
    }

    /** The call screen opened from the main screen, which stays in main. */
    private ActivityController<ChamarTaxiActivity> abrirChamar() throws Exception {
        // The inherited two-argument overload logs in and opens the call screen. mainCtrl is read
        // afterwards, which is why main is filled only here.
        ActivityController<ChamarTaxiActivity> ch = abrirChamar(EMAIL, SENHA);
        main = mainCtrl.get();
        return ch;
    }

    /** The client's latest ride as the stand-in keeps it. */
    private static JsonObject ativa() throws Exception {
        // Reads the ride of client id 1, the account these tests log in with, and unwraps the
        // "response" member.
        return servidor("solicitacao/ativa?cliente_id=1", null).getAsJsonObject("response");
    }
}
