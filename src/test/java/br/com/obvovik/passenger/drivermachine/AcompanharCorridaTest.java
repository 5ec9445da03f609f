package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;

import com.google.android.gms.maps.model.Marker;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Following a ride: the driver side of the stand-in moves it on, the poll brings each status to the main screen. */
public class AcompanharCorridaTest extends TesteBase {

    private ActivityController<MainPassageiroActivity> tela;
    private MainPassageiroActivity main;
    private String id;

    /** Logs in, finds the position and calls a taxi through the call screen: the ride awaits acceptance. */
    private void chamar() throws Exception {
        logar(EMAIL, SENHA);
        tela = Robolectric.buildActivity(MainPassageiroActivity.class).setup();
        main = tela.get();
        posicionar(-22.9721, -43.1779);
        avancar(1500);
        esperar(() -> { avancar(100); return "CHAMAR".equals(botao()) && main.findViewById(R.id.imgMainButton).isClickable()
                && marcador(main.getString(R.string.localizacaoAtual)) != null && !main.getString(R.string.mensagemAguarde).equals(marcador(main.getString(R.string.localizacaoAtual)).getSnippet()); });
        main.findViewById(R.id.imgMainButton).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        tela.pause().stop();
        ChamarTaxiActivity chamar = Robolectric.buildActivity(ChamarTaxiActivity.class, it).setup().get();
        chamar.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> shadowOf(chamar).getNextStartedActivity() != null);
        tela.restart().resume();
        id = SolicitacaoSetupObj.carregar(ctx()).getSolicitacaoID();
        esperar(() -> "CANCELAR".equals(botao()));
    }

    private String botao() {
        return ((Button) main.findViewById(R.id.imgMainButton)).getText().toString();
    }

    private Marker marcador(String titulo) {
        for (Marker m : main.getGoogleMapController().getMarkers()) if (titulo.equals(m.getTitle())) return m;
        return null;
    }

    /** The driver side of the stand-in. */
    private static void motorista(String id, String acao) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/stub/avancar").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("id=" + id + "&acao=" + acao).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private void dump(String s) {
        System.out.println("=== " + s + " botao=" + botao() + " header=" + ((TextView) main.findViewById(R.id.txtRegistroCorridaHeader)).getText());
        for (Marker m : main.getGoogleMapController().getMarkers()) System.out.println("   M " + m.getTitle() + " | " + m.getSnippet() + " | " + m.getPosition());
    }

    @Test
    public void corridaDoAceiteAteAAvaliacao() throws Exception {
        chamar();
        dump("chamada");
        avancar(5000);
        esperar(() -> { avancar(100); return main.getGoogleMapController().getMarkers().size() > 1; });
        dump("aga");
        motorista(id, "aceitar");
        avancar(5000);
        esperar(() -> { avancar(100); return "INFO".equals(botao()); });
        esperar(() -> { avancar(100); return false; });
    }
}
