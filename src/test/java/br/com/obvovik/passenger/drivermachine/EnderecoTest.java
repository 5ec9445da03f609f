/*
 * Covers how the passenger app fills its origin and destination: by typing a search, by moving a
 * map by hand, from nearby places and from saved addresses, followed through to the ride request
 * kept by the stub server. Other tests call EnderecoUtil directly for near and far saved
 * addresses, the city lists cached per state, finding a state by postal code without the server,
 * and a device position reaching a location callback. The static helpers opcao, digitar and
 * proxima chain screens by building each activity from the intent the previous one started.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.gps.GPSDataObj;
import br.com.obvovik.passenger.drivermachine.gps.ICallbackLocalization;
import br.com.obvovik.passenger.drivermachine.obj.json.CidadeObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfirmarCorridaActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.LocalizacaoAtualActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MeusEnderecosActivity;
import br.com.obvovik.passenger.drivermachine.servico.CidadeService;
import br.com.obvovik.passenger.drivermachine.util.EnderecoUtil;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.util.mapa.MapWrapperLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Finding and choosing an address: typed, by hand, nearby, saved; the city id and the CEP's state. */
public class EnderecoTest extends TesteBase {

    @Test
    public void buscarEEscolherEndereco() throws Exception {
        // Builds the main screen from the intent that the login screen started.
        ActivityController<MainPassageiroActivity> cm = Robolectric.buildActivity(MainPassageiroActivity.class, shadowOf(logar(EMAIL, SENHA)).getNextStartedActivity()).setup();
        final MainPassageiroActivity main = cm.get();
        // No position: the dialog offers to type the origin; the gazetteer lacks the first text.
        BuscarEnderecoActivity busca = opcao(main, R.string.digitarEndereco, BuscarEnderecoActivity.class);
        digitar(busca, "Rua Que Nao Existe");
        esperar(() -> ctx().getString(R.string.enderecoNaoEncontrado).equals(mensagemDialogo()));
        digitar(busca, "Avenida Atlântica 1702");
        // A found address closes the search screen and becomes the origin, shown as street, comma,
        // number.
        esperar(busca::isFinishing);
        final LatLng atlantica = EnderecoObj.getInstanceOrigem().getLatLng();
        assertEquals("Avenida Atlântica, 1702", EnderecoObj.getInstanceOrigem().getEnderecoNumero());
        // Pause and resume, then a second of clock, move main's map camera to the new origin's
        // exact coordinates.
        cm.pause().resume();
        avancar(1000);
        esperar(() -> atlantica.equals(main.getGoogleMapController().getCameraPosition().target));

        // By hand: the relocate button, then the dialog's positioning; the map's target gives the address.
        main.findViewById(R.id.imgBtnLocal).performClick();
        LocalizacaoAtualActivity mao = opcao(main, R.string.posicionarEndereco, LocalizacaoAtualActivity.class);
        ((MapWrapperLayout) mao.findViewById(R.id.map_relative_layout)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.9840, -43.1990), 17));
        mao.findViewById(R.id.btnConfirmarLocalizacao).performClick();
        esperar(mao::isFinishing);
        // The result is passed with null data, because main reads the origin from the shared
        // EnderecoObj and not from the intent.
        shadowOf(main).receiveResult(mao.getIntent(), shadowOf(mao).getResultCode(), null);
        assertEquals("Rua Visconde de Pirajá", EnderecoObj.getInstanceOrigem().getLogradouro());
        assertEquals(-22.9840, EnderecoObj.getInstanceOrigem().getLat(), 1e-9);

        // Origin from a nearby place: its details give the address and the place's name.
        esperar(() -> "CHAMAR".equals(((TextView) main.findViewById(R.id.imgMainButton)).getText().toString()));
        main.findViewById(R.id.imgMainButton).performClick();
        ActivityController<ChamarTaxiActivity> cc = Robolectric.buildActivity(ChamarTaxiActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChamarTaxiActivity chamar = cc.get();
        chamar.findViewById(R.id.layOrigem).performClick();
        BuscarEnderecoActivity proximos = proxima(chamar, BuscarEnderecoActivity.class);
        ListView lugares = proximos.findViewById(R.id.listaEnderecos);
        esperar(() -> lugares.getAdapter() != null && lugares.getAdapter().getCount() > 0);
        // Each nearby place is listed as its name followed by a line break. Picking the first one
        // sets its name as the origin text.
        assertTrue(lugares.getAdapter().getItem(0).toString().startsWith("Praça General Osório\n"));
        shadowOf(lugares).performItemClick(0);
        esperar(proximos::isFinishing);
        cc.pause().resume();
        assertEquals("Praça General Osório", texto(chamar, R.id.txtEnderecoOrigem));

        // Destination from the saved addresses: the nickname shows and the city id comes from the state's list.
        salvo(cc, R.id.layDestino, 1);
        // A saved destination shows its nickname, with street, number and district on the second
        // line.
        assertEquals("Trabalho", texto(chamar, R.id.txtEnderecoDestino));
        assertEquals("Avenida Rio Branco, 120 - Centro", texto(chamar, R.id.txtBairroCidadeDestino));
        // The city id comes from the state's city list, which arrives asynchronously.
        esperar(() -> EnderecoObj.getInstanceDestino().getCidadeID() == 3304557);

        // Origin from a saved address: its complement goes with the request.
        salvo(cc, R.id.layOrigem, 0);
        assertEquals("Casa", texto(chamar, R.id.txtEnderecoOrigem));
        // With a destination, the call goes through the confirmation screen, and its result is
        // handed back to send the request.
        chamar.findViewById(R.id.imgMainButton).performClick();
        Intent itConf = shadowOf(chamar).getNextStartedActivity();
        ConfirmarCorridaActivity conf = Robolectric.buildActivity(ConfirmarCorridaActivity.class, itConf).setup().get();
        conf.findViewById(R.id.btnConfirmarCorrida).performClick();
        shadowOf(chamar).receiveResult(itConf, shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());
        esperar(() -> shadowOf(chamar).getNextStartedActivity() != null);
        // The complement of saved address 0 is sent as complemento_partida.
        assertEquals("apto 301", servidor("solicitacao/ativa?cliente_id=1", null).getAsJsonObject("response").get("complemento_partida").getAsString());
    }

    /** On the call screen, fills the origin or destination (row) with saved address i. */
    private static void salvo(ActivityController<ChamarTaxiActivity> cc, int linha, int i) throws Exception {
        cc.get().findViewById(linha).performClick();
        BuscarEnderecoActivity busca = proxima(cc.get(), BuscarEnderecoActivity.class);
        busca.findViewById(R.id.btnMeusEnderecos).performClick();
        // My-addresses is started for a result, and its intent is needed to deliver the result
        // back to the search screen.
        Intent itMeus = shadowOf(busca).getNextStartedActivityForResult().intent;
        shadowOf(busca).getNextStartedActivity(); // Robolectric lists it among the plain starts too
        MeusEnderecosActivity meus = Robolectric.buildActivity(MeusEnderecosActivity.class, itMeus).setup().get();
        ListView salvos = meus.findViewById(R.id.listaEnderecos);
        esperar(() -> salvos.getAdapter() != null && salvos.getAdapter().getCount() > 0);
        shadowOf(salvos).performItemClick(i);
        // Passing the chosen address back to the search screen makes it finish.
        shadowOf(busca).receiveResult(itMeus, shadowOf(meus).getResultCode(), shadowOf(meus).getResultIntent());
        esperar(busca::isFinishing);
        // Pause and resume make the call screen show the newly filled address.
        cc.pause().resume();
    }

    /** Saved addresses near or far from a point: one saved address is measured too. */
    @Test
    public void enderecoSalvoPertoOuLonge() throws Exception {
        logar("maria@empresa.com.br", "654321");
        // This account has one saved address, which loads asynchronously, so the test waits for
        // it.
        esperar(() -> EnderecoUtil.getMeusEnderecos(ctx()).length == 1);
        LatLng copacabana = new LatLng(-22.9700, -43.1830);
        // With a 1000 m radius around this point, the one saved address counts as distant and not
        // as near.
        assertEquals(0, EnderecoUtil.getMeusEnderecosProximos(ctx(), copacabana, 1000).length);
        assertEquals(1, EnderecoUtil.getMeusEnderecosDistantes(ctx(), copacabana, 1000).length);
    }

    @Test
    public void cidadesDoEstadoGuardadasPorEstado() throws Exception {
        // The state list loads asynchronously. The state's id must be known before its cities are
        // asked for.
        EnderecoUtil.setListaUFs(ctx());
        esperar(() -> EnderecoUtil.getIdFromUF("RJ") != null);
        final boolean[] chegou = {false};
        // A non-null return means a request went out, and the callback fires when its answer
        // arrives.
        assertNotNull(EnderecoUtil.setCidadesFromUF(ctx(), "RJ", (m, r) -> chegou[0] = true));
        esperar(() -> chegou[0]);
        // City ids are looked up by city name and state. An unknown name gives null.
        assertEquals("3303302", EnderecoUtil.getCidadeIDFromTextos(ctx(), "NITERÓI", "RJ"));
        assertNull(EnderecoUtil.getCidadeIDFromTextos(ctx(), "Campinas", "RJ"));
        // A second ask sends no request: from memory, and in a new run from CidadeSavedObj.
        StubServer.stop();
        // With the server stopped, a second ask for the same state returns null, since it sends no
        // request.
        assertNull(EnderecoUtil.setCidadesFromUF(ctx(), "RJ", null));
        final Serializable[] resposta = {null};
        CidadeObj obj = new CidadeObj();
        obj.setUf_id("33");
        // CidadeService for uf_id "33" still answers with three cities while the server is
        // stopped.
        new CidadeService(ctx(), (m, r) -> resposta[0] = r).enviar(obj);
        assertEquals(3, ((CidadeObj) resposta[0]).getResponse().length);
    }

    @Test
    public void cepDaOEstadoMesmoSemServidor() {
        // Before the state list is loaded, the lookup returns an empty string.
        assertEquals("", EnderecoUtil.getUFByCEP("22021-001"));
        StubServer.stop();
        EnderecoUtil.setListaUFs(ctx());
        // Once setListaUFs has run, the postal code resolves with the server stopped, with or
        // without a dash. Text that is not a code gives an empty string.
        assertEquals("RJ", EnderecoUtil.getUFByCEP("22021-001"));
        assertEquals("SP", EnderecoUtil.getUFByCEP("01310100"));
        assertEquals("", EnderecoUtil.getUFByCEP("CEP"));
    }

    @Test
    public void posicaoDoAparelhoChegaComoMedicao() throws Exception {
        final GPSDataObj[] medida = {null};
        // LocationGooglePlayRetriever is used through its getInstance for this context.
        final LocationGooglePlayRetriever locRet = LocationGooglePlayRetriever.getInstance(ctx());
        locRet.startRetrieval(ctx(), new ICallbackLocalization() {
            public void measurementError(ConnectionResult result) {}
            public void measurementTaken(GPSDataObj gps, boolean atualizacao) {
                // Only updates, with atualizacao set to true, are kept, so an earlier first
                // reading cannot satisfy the wait.
                if (atualizacao) medida[0] = gps;
            }
        });
        // Waits for the API client to connect before placing the device, so the position arrives
        // as an update.
        esperar(() -> locRet.getGoogleApiClient().isConnected());
        posicionar(-22.9711, -43.1822);
        esperar(() -> medida[0] != null);
        assertEquals(-22.9711, medida[0].getLatitude(), 1e-9);
        assertEquals(-43.1822, medida[0].getLongitude(), 1e-9);
    }

    /** Waits for the no-position dialog and picks the option with this text. */
    static <T extends Activity> T opcao(Activity main, int opcao, Class<T> cls) {
        // Six seconds of clock without a position let the dialog appear. The item is then chosen
        // by finding the option's localized text among the dialog's items.
        avancar(6000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(ctx().getString(opcao)));
        return proxima(main, cls);
    }

    static void digitar(BuscarEnderecoActivity busca, String texto) {
        ((TextView) busca.findViewById(R.id.edtBuscarEndereco)).setText(texto);
        busca.findViewById(R.id.btnBuscarEndereco).performClick();
    }

    static <T extends Activity> T proxima(Activity de, Class<T> cls) {
        // Consumes de's next started intent, checks its target, and builds and sets up that screen
        // from it.
        Intent it = shadowOf(de).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup().get();
    }
}
