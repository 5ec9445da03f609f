/*
 * Robolectric tests that follow a ride on MainPassageiroActivity from the call to its end. The
 * driver's side is moved on through the StubServer, and the clock is advanced so the app's poll
 * picks up each new status. chamar logs in, waits for the pin's address, goes through
 * ChamarTaxiActivity and rebuilds the main screen from the intent that screen returns. It stores
 * the ride id that motorista then sends. The Geocoder shadow gives every point the same address,
 * which the snippet assertions depend on, and semResposta makes the server drop one request.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.AvaliarTaxistaActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.DetalhesTaxistaActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.servico.CancelarCorridaTaxiService;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Following a ride: the stand-in's driver side moves it on, and the poll brings each status to the main screen. */
@Config(qualifiers = "pt-rBR", shadows = AcompanharCorridaTest.GeocoderDoAparelho.class)
public class AcompanharCorridaTest extends TesteBase {

    /**
     * Reassigned together with main whenever chamar rebuilds the main screen.
     */
    private ActivityController<MainPassageiroActivity> tela;
    private MainPassageiroActivity main;
    /**
     * The ride created by chamar, read from SolicitacaoSetupObj; motorista sends it with every
     * driver action.
     */
    private String id;

    /** Logs in, waits for the address and calls a taxi through the call screen: the ride awaits acceptance. */
    private void chamar() throws Exception {
        logar(EMAIL, SENHA);
        tela = Robolectric.buildActivity(MainPassageiroActivity.class).setup();
        main = tela.get();
        // The latitude set here is asserted again later as the position of the in-progress taxi
        // marker.
        posicionar(-22.9721, -43.1779);
        // The button text alone is not enough. The test also waits until the button is clickable
        // and the current-location snippet holds the geocoded street, so the call goes out with an
        // address.
        ate(() -> "CHAMAR".equals(botao()) && main.findViewById(R.id.imgMainButton).isClickable()
                && marcador(R.string.localizacaoAtual) != null && marcador(R.string.localizacaoAtual).getSnippet().contains("Atlântica"));
        main.findViewById(R.id.imgMainButton).performClick();
        // Under Robolectric the click only records the intent, so the call screen is built by hand
        // from it.
        Intent it = shadowOf(main).getNextStartedActivity();
        // Moves the main screen to the background, as it would be while the call screen is in
        // front.
        tela.pause().stop();
        ChamarTaxiActivity chamar = Robolectric.buildActivity(ChamarTaxiActivity.class, it).setup().get();
        chamar.findViewById(R.id.imgMainButton).performClick();
        // A one-element array lets the lambda store the intent it finds, since lambdas can only
        // capture effectively final locals.
        Intent[] volta = new Intent[1];
        esperar(() -> (volta[0] = shadowOf(chamar).getNextStartedActivity()) != null);
        // CLEAR_TOP: the main screen is made again.
        tela.destroy();
        // The main screen is rebuilt from the intent the call screen started, so that intent's
        // extras reach the new activity.
        tela = Robolectric.buildActivity(MainPassageiroActivity.class, volta[0]).setup();
        main = tela.get();
        // CANCELAR shows the ride is waiting for acceptance; the test waits for it before reading
        // the saved ride id.
        ate(() -> "CANCELAR".equals(botao()));
        id = SolicitacaoSetupObj.carregar(ctx()).getSolicitacaoID();
    }

    /**
     * Each check first moves the clock by 100 ms, so timer-driven polls make progress between
     * checks; esperar decides how long to keep trying.
     */
    private static void ate(Callable<Boolean> c) throws Exception {
        esperar(() -> { avancar(100); return c.call(); });
    }

    private String botao() {
        return ((Button) main.findViewById(R.id.imgMainButton)).getText().toString();
    }

    private String cabecalho() {
        return ((TextView) main.findViewById(R.id.txtRegistroCorridaHeader)).getText().toString();
    }

    private GoogleMap mapa() {
        return main.getGoogleMapController();
    }

    /** The first marker whose title starts with the text. */
    private Marker marcador(String titulo) {
        // Matches by prefix because some titles carry more text after the resource string, such as
        // the car model after the taxi label.
        for (Marker m : mapa().getMarkers()) if (m.getTitle() != null && m.getTitle().startsWith(titulo)) return m;
        return null;
    }

    private Marker marcador(int titulo) {
        return marcador(main.getString(titulo));
    }

    /** Untitled markers: the called taxis. */
    private int semTitulo() {
        int n = 0;
        for (Marker m : mapa().getMarkers()) if (m.getTitle() == null) n++;
        return n;
    }

    /** The driver side of the stand-in, then the time to the next poll. */
    private void motorista(String acao) throws Exception {
        // A reply with success false fails the test here, before any waiting is done.
        assertTrue(servidor("stub/avancar", "id=" + id + "&acao=" + acao).get("success").getAsBoolean());
        avancar(5000);
    }

    /** The stand-in takes the next post to this path and closes without an answer. */
    private static void semResposta(String caminho) throws Exception {
        // The StubServer keeps its HttpServer in a private static field, which is why get is
        // called with null.
        Field f = StubServer.class.getDeclaredField("server");
        f.setAccessible(true);
        HttpServer s = (HttpServer) f.get(null);
        // The body is read so the app finishes sending its request. The handler then removes its
        // own context, so the next post to this path reaches the usual handler. Finally it closes
        // the exchange without sending headers, so the app gets no reply. HttpServer dispatches to
        // the longest matching context, so this path takes precedence while it exists.
        s.createContext("/" + caminho, ex -> { ex.getRequestBody().readAllBytes(); s.removeContext("/" + caminho); ex.close(); });
    }

    /** The phone's geocoder: one address for any point. */
    @Implements(Geocoder.class)
    public static class GeocoderDoAparelho {
        /**
         * Robolectric routes every getFromLocation call in these tests here; lat, lng and max are
         * ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(new Locale("pt", "BR"));
            a.setThoroughfare("Avenida Atlântica");
            a.setSubThoroughfare("1702");
            a.setSubLocality("Copacabana");
            a.setLocality("Rio de Janeiro");
            a.setAdminArea("RJ");
            return List.of(a);
        }
    }

    @Test
    public void corridaDoAceiteAteAAvaliacao() throws Exception {
        chamar();
        // Awaiting acceptance: the three called taxis and the pickup, no passenger marker.
        ate(() -> semTitulo() == 3 && marcador(R.string.endereco) != null);
        assertEquals("CANCELAR", botao());
        assertNull(marcador(R.string.localizacaoAtual));

        motorista("aceitar");
        // Acceptance brings both the taxi marker and a route line, so the test waits for both.
        ate(() -> marcador(R.string.seucarro) != null && !mapa().getPolylines().isEmpty());
        Marker taxi = marcador(R.string.seucarro);
        assertEquals("Seu táxi: Chevrolet Spin", taxi.getTitle());
        assertTrue(taxi.getSnippet().startsWith("Viatura 1012 Placa KXA-1B23 (Táxi Copa)\n") && taxi.getSnippet().contains(main.getString(R.string.previsao)));
        // Once one taxi has accepted, the markers of the other called taxis are removed.
        assertEquals(0, semTitulo());
        assertNotNull(marcador(R.string.endereco));
        assertEquals("INFO", botao());
        main.findViewById(R.id.imgMainButton).performClick();
        // The INFO button opens the driver details screen. The driver's name arrives later, so the
        // test waits for it below.
        DetalhesTaxistaActivity detalhes = Robolectric.buildActivity(DetalhesTaxistaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ate(() -> ((TextView) detalhes.findViewById(R.id.txtNomeTaxista)).getText().toString().contains("Carlos Alberto Souza"));

        motorista("chegar");
        ate(() -> "ENTRAR".equals(botao()));
        assertEquals("O táxi chegou ao local", cabecalho());
        // On arrival the route line is removed.
        assertTrue(mapa().getPolylines().isEmpty());
        // The first boarding post gets no answer: the registration is checked, then sent again.
        semResposta("solicitacao/registrarEvento");
        // Tapping ENTRAR posts the boarding event. The header below proves it still got through
        // after the first post was dropped.
        main.findViewById(R.id.imgMainButton).performClick();
        ate(() -> "INFO".equals(botao()));
        assertEquals("Você informou que embarcou", cabecalho());

        motorista("iniciar");
        // Waits until the snippet no longer shows the "updating" text, which means the reverse
        // geocode has finished.
        ate(() -> marcador(R.string.localizacaoAtual) != null && !main.getString(R.string.atualizando).equals(marcador(R.string.localizacaoAtual).getSnippet()));
        // In progress: the taxi marker stands where the taxi is (at the pickup now), with the address found there.
        Marker andando = marcador(R.string.localizacaoAtual);
        assertEquals("Avenida Atlântica, 1702 - Copacabana, Rio de Janeiro - RJ", andando.getSnippet());
        // Doubles are compared with a 1e-6 tolerance.
        assertEquals(-22.9721, andando.getPosition().latitude, 1e-6);
        // The camera centers on the moving taxi.
        assertEquals(andando.getPosition(), mapa().getCameraPosition().target);
        assertNull(marcador(R.string.seucarro));

        motorista("finalizar");
        ate(() -> "CHAMAR".equals(botao()));
        assertNull(marcador(R.string.endereco));
        // The extra second gives the app time to start the rating screen before its intent is
        // read.
        avancar(1000);
        Intent it = shadowOf(main).getNextStartedActivity();
        AvaliarTaxistaActivity avaliar = Robolectric.buildActivity(AvaliarTaxistaActivity.class, it).setup().get();
        ((RatingBar) avaliar.findViewById(R.id.ratingTaxista)).setRating(4);
        ((EditText) avaliar.findViewById(R.id.edtComentario)).setText("Motorista atencioso");
        avaliar.findViewById(R.id.btnEnviarAvaliacao).performClick();
        ate(() -> main.getString(R.string.avaliacaoEnviada).equals(mensagemDialogo()));
        // The login reply lists the ride history. The rating and comment must be stored under this
        // ride's id, and the substring match works because the reply's JSON has no spaces.
        String historico = servidor("cliente/login", "login=" + EMAIL + "&senha=" + SENHA).toString();
        assertTrue(historico.contains("\"id\":\"" + id + "\"") && historico.contains("\"avaliacao\":4,\"comentario\":\"Motorista atencioso\""));
    }

    @Test
    public void cancelamentoPeloTaxistaAvisaUmaVezELimpaOMapa() throws Exception {
        chamar();
        motorista("aceitar");
        ate(() -> marcador(R.string.seucarro) != null && !mapa().getPolylines().isEmpty());
        CancelarCorridaTaxiObj obj = new CancelarCorridaTaxiObj();
        // Only the driver id is filled in, so the cancellation reaches the app as coming from the
        // driver.
        obj.setUser_id("");
        obj.setTaxista_id(SolicitacaoSetupObj.carregar(ctx()).getTaxistaID());
        obj.setId(id);
        obj.setMotivo_cancelamento_id("52");
        // Any error message from the service fails the test.
        new CancelarCorridaTaxiService(main, (msgErro, resposta) -> assertNull(msgErro)).enviar(obj);
        avancar(5000);
        String aviso = main.getString(R.string.msgCancelamentoTaxista, "Problema com o veículo");
        // The warning must quote the reason text for the reason id sent above.
        ate(() -> aviso.equals(mensagemDialogo()));
        // Idle again: the taxi, its route and the pickup are gone.
        assertEquals("CHAMAR", botao());
        assertNull(marcador(R.string.seucarro));
        assertNull(marcador(R.string.endereco));
        assertTrue(mapa().getPolylines().isEmpty());
        // Back on the screen, the cancelled ride is read again from the server: no second warning.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Pausing and resuming makes the screen read the cancelled ride from the server again.
        tela.pause().resume();
        avancar(500);
        ate(() -> "Corrida cancelada".equals(cabecalho()) && main.findViewById(R.id.imgMainButton).isClickable());
        int vezes = 0;
        // Counts every AlertDialog shown with this message. Exactly one means the repeated read
        // did not warn a second time.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && aviso.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) vezes++;
        assertEquals(1, vezes);
    }
}
