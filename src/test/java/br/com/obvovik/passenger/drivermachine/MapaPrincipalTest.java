package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.LocalizacaoAtualActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** The main map: the passenger's position and address, the taxis around, the no-position options. */
public class MapaPrincipalTest extends TesteBase {

    /** Rua Barata Ribeiro, 400 (Copacabana) in the stand-in's gazetteer, and Rua Visconde de Pirajá, 340. */
    static final double LAT = -22.97414, LNG = -43.18599, LAT_IPANEMA = -22.983, LNG_IPANEMA = -43.207;
    static final String BARATA_400 = "Rua Barata Ribeiro, 400 - Copacabana, Rio de Janeiro - RJ";
    static final String PIRAJA_340 = "Rua Visconde de Pirajá, 340 - Ipanema, Rio de Janeiro - RJ";

    static ActivityController<MainPassageiroActivity> abrir() throws Exception {
        Intent aberta = shadowOf(logar(EMAIL, SENHA)).getNextStartedActivity();
        return Robolectric.buildActivity(MainPassageiroActivity.class, aberta).setup();
    }

    static Marker passageiro(MainPassageiroActivity main) {
        for (Marker m : main.getGoogleMapController().getMarkers()) {
            if (main.getString(R.string.localizacaoAtual).equals(m.getTitle())) return m;
        }
        return null;
    }

    static String endereco(MainPassageiroActivity main) {
        return passageiro(main) == null ? null : passageiro(main).getSnippet();
    }

    /** Positions of the taxi pins drawn with the given icon. */
    static List<LatLng> taxis(MainPassageiroActivity main, int pino) {
        List<LatLng> l = new ArrayList<>();
        for (Marker m : main.getGoogleMapController().getMarkers()) {
            if (m.getTitle() == null && m.getIconResource() == pino) l.add(m.getPosition());
        }
        return l;
    }

    static AlertDialog dialogoDeOpcoes(String... opcoes) throws Exception {
        avancar(5000);
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(opcoes), Arrays.asList(shadowOf(d).getItems()).stream().map(String::valueOf).toList());
        return d;
    }

    @Test
    public void mapaMostraEnderecoDoPassageiroETaxisAoRedor() throws Exception {
        MainPassageiroActivity main = abrir().get();
        posicionar(LAT, LNG);
        avancar(100);
        esperar(() -> BARATA_400.equals(endereco(main)));
        avancar(2500); // the camera settled at the position one second ago: taxis are asked there
        esperar(() -> taxis(main, R.drawable.pinocupado).size() == 2);
        assertEquals(new LatLng(LAT, LNG), main.getGoogleMapController().getCameraPosition().target);
        assertEquals(new LatLng(LAT, LNG), passageiro(main).getPosition());
        // Within the stand-in's 5 km: taxis 101, 102, 104, 105, 106 free, 103 and 107 busy.
        assertEquals(5, taxis(main, R.drawable.pinlivre).size());
        assertTrue(taxis(main, R.drawable.pinocupado).contains(new LatLng(-22.968, -43.18)));

        // The camera goes downtown: one second later the taxis there (108) are asked for and drawn.
        main.getGoogleMapController().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.905, -43.178), 16));
        avancar(1000);
        esperar(() -> taxis(main, R.drawable.pinlivre).contains(new LatLng(-22.91, -43.177)));
        // Those of Copacabana, no longer in the answer, are gone: 106 and 108 are left.
        assertEquals(2, taxis(main, R.drawable.pinlivre).size());
        assertTrue(taxis(main, R.drawable.pinocupado).isEmpty());

        posicionar(LAT_IPANEMA, LNG_IPANEMA);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.imgBtnLocal).performClick();
        avancar(100);
        esperar(() -> PIRAJA_340.equals(endereco(main)));
        assertEquals(new LatLng(LAT_IPANEMA, LNG_IPANEMA), main.getGoogleMapController().getCameraPosition().target);

        main.findViewById(R.id.imgMainButton).performClick();
        assertEquals(ChamarTaxiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maisDe30mMostraOLocalizandoAteONovoEndereco() throws Exception {
        MainPassageiroActivity main = abrir().get();
        View localizando = main.findViewById(R.id.imgLocalizandoGps);
        posicionar(LAT, LNG);
        avancar(100);
        esperar(() -> BARATA_400.equals(endereco(main)) && !localizando.isShown());

        ShadowChoreographer.setPaused(true); // the spinner's animation would otherwise move the clock on
        // 20 m along the street: the address is looked up again without the "locating" spinner.
        posicionar(LAT - 20 * 6.937e-6, LNG - 20 * 6.217e-6);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(localizando.isShown());
        avancar(100);
        esperar(() -> !BARATA_400.equals(endereco(main)));
        String aos20m = endereco(main);
        assertTrue(aos20m, aos20m.startsWith("Rua Barata Ribeiro, 40"));

        // 45 m further: the spinner turns until the new address arrives.
        posicionar(LAT - 65 * 6.937e-6, LNG - 65 * 6.217e-6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(localizando.isShown());
        esperar(() -> {
            avancar(100);
            String e = endereco(main);
            return e.startsWith("Rua Barata Ribeiro, 4") && !e.equals(aos20m) && !localizando.isShown();
        });
    }

    @Test
    public void semPosicaoOferecemAtivarDigitarEPosicionarEODigitadoValeAteRelocalizar() throws Exception {
        LocationManager lm = (LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainPassageiroActivity> tela = abrir();
        MainPassageiroActivity main = tela.get();
        String ativar = main.getString(R.string.habilitarGps), digitar = main.getString(R.string.digitarEndereco);
        avancar(1300);

        // No origin yet: with the GPS on and the network off, enabling location by the network opens
        // the system settings (high accuracy needs both); cancelled, the dialog returns.
        abreConfiguracoes(main, dialogoDeOpcoes(main.getString(R.string.habilitarGpsPorRede), digitar));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        abreConfiguracoes(main, dialogoDeOpcoes(ativar, digitar));

        // Typing an address opens the search with the origin; the address found becomes the origin.
        shadowOf(dialogoDeOpcoes(ativar, digitar)).clickOnItem(1);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(BuscarEnderecoActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(((EnderecoObj) it.getSerializableExtra(Intent.EXTRA_INTENT)).isEnderecoOrigem());
        tela.pause();
        BuscarEnderecoActivity busca = Robolectric.buildActivity(BuscarEnderecoActivity.class, it).setup().get();
        ((TextView) busca.findViewById(R.id.edtBuscarEndereco)).setText("Rua Barata Ribeiro, 400");
        busca.findViewById(R.id.btnBuscarEndereco).performClick();
        esperar(busca::isFinishing);
        tela.resume();
        avancar(400);
        esperar(() -> BARATA_400.equals(endereco(main)));

        // Relocating with still no position: the origin has coordinates, so positioning by hand too.
        main.findViewById(R.id.imgBtnLocal).performClick();
        shadowOf(dialogoDeOpcoes(ativar, digitar, main.getString(R.string.posicionarEndereco))).clickOnItem(2);
        ShadowActivity.IntentForResult mao = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocalizacaoAtualActivity.class.getName(), mao.intent.getComponent().getClassName());
        assertEquals(1, mao.requestCode);

        // The device gets a position elsewhere: the typed address holds until the relocate button.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        posicionar(LAT_IPANEMA, LNG_IPANEMA);
        avancar(2000);
        Thread.sleep(2000); // the button ignores presses within 2 s (of the device's clock) of the last one
        assertEquals(BARATA_400, endereco(main));
        main.findViewById(R.id.imgBtnLocal).performClick();
        avancar(100);
        esperar(() -> PIRAJA_340.equals(endereco(main)));
    }

    /** Picks the dialog's first option: the system location settings open, and are left cancelled. */
    private static void abreConfiguracoes(MainPassageiroActivity main, AlertDialog opcoes) {
        shadowOf(opcoes).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult config = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, config.intent.getAction());
        assertEquals(1000, config.requestCode);
        shadowOf(main).receiveResult(config.intent, Activity.RESULT_CANCELED, null);
    }
}
