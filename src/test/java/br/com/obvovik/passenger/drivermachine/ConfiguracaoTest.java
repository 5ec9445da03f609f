/*
 * Checks the settings screen and the footer tabs under Robolectric: which screen each tab or row
 * starts, which rows follow the logged-in client's setup, finding and calling a favourite driver
 * by code, and authorizing a finished ride. No activity is launched for real. abrir takes the
 * intent a screen has just started and builds that activity with it, so each step reads the
 * previous screen's next started intent. The stub server supplies the accounts, rides and saved
 * addresses, and servidor reads back what the app sent.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, the footer's tabs and the screens behind them. */
public class ConfiguracaoTest extends TesteBase {

    @Test
    public void rodapeEAjustesAbremSuasTelas() throws Exception {
        Activity main = mapa(EMAIL, SENHA);
        main.findViewById(R.id.imgHistorico).performClick();
        // The history list holds one ride, shown as its date and time, a line break, then origin →
        // destination.
        ListView corridas = abrir(main, MinhasCorridasActivity.class).findViewById(R.id.listaCorridas);
        assertEquals(1, corridas.getAdapter().getCount());
        assertEquals("2026-11-20 08:15:00\nRua Barata Ribeiro, 200 → Avenida Rio Branco, 120", corridas.getAdapter().getItem(0));
        main.findViewById(R.id.imgFavoritos).performClick();
        assertNotNull(abrir(main, MeusTaxistasFavoritosActivity.class).findViewById(R.id.edtCodigoTaxista));
        main.findViewById(R.id.imgAutorizacao).performClick();
        Activity aut = abrir(main, AutorizacaoActivity.class);
        // With nothing to authorize, the authorization screen shows the empty message and hides
        // its authorize button.
        esperar(() -> texto(aut, R.id.txtMensagem).equals(aut.getString(R.string.nenhumaAutorizacao)));
        assertEquals(View.GONE, aut.findViewById(R.id.btnAutorizar).getVisibility());

        main.findViewById(R.id.imgConfig).performClick();
        Activity conf = abrir(main, ConfiguracaoActivity.class);
        // The entries follow abas' tab order: config, history, favourites, calculator,
        // authorization. A null means that tab starts nothing here, such as the config tab on the
        // settings screen itself.
        abas(conf, null, MinhasCorridasActivity.class, MeusTaxistasFavoritosActivity.class, CalculadoraActivity.class, AutorizacaoActivity.class);
        conf.findViewById(R.id.layMeusCartoes).performClick();
        // On the cards screen it is the history tab that starts nothing, while config opens the
        // settings screen.
        abas(abrir(conf, MeusCartoesActivity.class), ConfiguracaoActivity.class, null, MeusTaxistasFavoritosActivity.class, CalculadoraActivity.class, AutorizacaoActivity.class);
        conf.findViewById(R.id.layConfEnderecos).performClick();
        Activity enderecos = abrir(conf, MeusEnderecosActivity.class);
        ListView salvos = enderecos.findViewById(R.id.listaEnderecos);
        // The saved addresses load asynchronously, so the test waits until both rows are there
        // before clicking them.
        esperar(() -> salvos.getAdapter() != null && salvos.getAdapter().getCount() == 2);
        String[][] detalhes = {{"Casa", "Rua Barata Ribeiro, 200", "Copacabana"}, {"Trabalho", "Avenida Rio Branco, 120", "Centro"}};
        for (int i = 0; i < 2; i++) {
            // Each row opens a details screen, and the labels are prefixed with Apelido, Endereço
            // and Bairro.
            shadowOf(salvos).performItemClick(i);
            Activity d = abrir(enderecos, MeusEnderecosDetalhesActivity.class);
            assertEquals("Apelido: " + detalhes[i][0], texto(d, R.id.txtApelido));
            assertEquals("Endereço: " + detalhes[i][1], texto(d, R.id.txtEndereco));
            assertEquals("Bairro: " + detalhes[i][2], texto(d, R.id.txtBairro));
        }
        conf.findViewById(R.id.layConfSobre).performClick();
        Activity sobre = abrir(conf, SobrePassageiroActivity.class);
        assertEquals("Táxi Passageiro", texto(sobre, R.id.txtNomeApp));
        // Only the version's prefix and first digit are checked, so any version number passes.
        assertTrue(texto(sobre, R.id.txtVersao).matches("Versão \\d.*"));
        conf.findViewById(R.id.layConfNome).performClick();
        Activity dados = abrir(conf, DadosPessoaisActivity.class);
        assertEquals("Nome: João da Silva", texto(dados, R.id.txtNome));
        assertEquals("E-mail: joao@exemplo.com.br", texto(dados, R.id.txtEmail));
        assertEquals("Telefone: (21) 99876-5432", texto(dados, R.id.txtTelefone));
        conf.findViewById(R.id.layConfHist).performClick();
        assertEquals(1, ((ListView) abrir(conf, MinhasCorridasActivity.class).findViewById(R.id.listaCorridas)).getCount());

        // Both the header's back button and the main button return to the main screen with
        // FLAG_ACTIVITY_CLEAR_TOP.
        for (int id : new int[] {R.id.btnBackHeader, R.id.imgMainButton}) {
            conf.findViewById(id).performClick();
            Intent volta = shadowOf(conf).getNextStartedActivity();
            assertEquals(MainPassageiroActivity.class.getName(), volta.getComponent().getClassName());
            assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void linhasSeguemAsPermissoesDoCliente() throws Exception {
        // This account's setup hides the cards, scheduling and favourites rows but shows the name
        // row.
        Activity conf = ajustes("maria@empresa.com.br", "654321");
        assertEquals(View.GONE, conf.findViewById(R.id.layMeusCartoes).getVisibility());
        assertEquals(View.GONE, conf.findViewById(R.id.layConfAgendamento).getVisibility());
        assertEquals(View.GONE, conf.findViewById(R.id.layConfFavoritos).getVisibility());
        assertEquals(View.VISIBLE, conf.findViewById(R.id.layConfNome).getVisibility());

        // Logging out starts the login screen. The next account then shows the three rows, hides
        // the name row, and labels its favourites Meus taxistas.
        conf.findViewById(R.id.layConfSair).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
        conf = ajustes("52998224725", SENHA);
        assertEquals(View.VISIBLE, conf.findViewById(R.id.layMeusCartoes).getVisibility());
        assertEquals(View.VISIBLE, conf.findViewById(R.id.layConfAgendamento).getVisibility());
        assertEquals(View.VISIBLE, conf.findViewById(R.id.layConfFavoritos).getVisibility());
        assertEquals(View.GONE, conf.findViewById(R.id.layConfNome).getVisibility());
        assertEquals("Meus taxistas", texto(conf, R.id.txtLabelMeusTaxistas));

        // Changing the setup's flag type to M or E changes the label. Each check builds a new
        // settings screen, which reads the updated setup.
        ClienteSetupObj.carregar(ctx()).setTipoBandeira("M");
        assertEquals("Meus mototaxistas", texto(abrir(ConfiguracaoActivity.class, new Intent()), R.id.txtLabelMeusTaxistas));
        ClienteSetupObj.carregar(ctx()).setTipoBandeira("E");
        assertEquals("Meus motoristas", texto(abrir(ConfiguracaoActivity.class, new Intent()), R.id.txtLabelMeusTaxistas));
    }

    @Test
    public void taxistaFavoritoPorCodigoEChamadoDireto() throws Exception {
        Activity main = mapa(EMAIL, SENHA);
        // Places the device and waits until main is idle with an origin address, which the direct
        // call later needs.
        posicionar(-22.9840, -43.1960);
        avancar(1500);
        esperar(() -> "CHAMAR".equals(texto(main, R.id.imgMainButton)) && EnderecoObj.getInstanceOrigem().getEndereco() != null);
        main.findViewById(R.id.imgFavoritos).performClick();
        Activity fav = abrir(main, MeusTaxistasFavoritosActivity.class);
        // An unknown code shows the not-found text and hides the call button. Code 101 finds a
        // driver.
        buscar(fav, "999");
        assertEquals("Taxista não encontrado.", texto(fav, R.id.txtTaxista));
        assertEquals(View.GONE, fav.findViewById(R.id.btnChamarTaxista).getVisibility());
        buscar(fav, "101");
        assertEquals("Nome: Carlos Alberto Souza", texto(fav, R.id.txtTaxista));

        fav.findViewById(R.id.btnChamarTaxista).performClick();
        Intent it = shadowOf(fav).getNextStartedActivity();
        // The driver's code travels to the call screen in the EXTRA_INITIAL_INTENTS extra.
        assertEquals("101", it.getStringExtra(Intent.EXTRA_INITIAL_INTENTS));
        assertEquals(ChamarTaxiActivity.class.getName(), it.getComponent().getClassName());
        Activity ch = abrir(ChamarTaxiActivity.class, it);
        // All five footer tabs open their screens from the call screen.
        abas(ch, ConfiguracaoActivity.class, MinhasCorridasActivity.class, MeusTaxistasFavoritosActivity.class, CalculadoraActivity.class, AutorizacaoActivity.class);
        ch.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        JsonObject r = servidor("solicitacao/ativa?cliente_id=1", null).getAsJsonObject("response");
        assertEquals("AGA", r.get("status").getAsString());
        // The ride's first event lists exactly one called driver, the one chosen by code.
        JsonArray chamados = r.getAsJsonArray("eventoSolicitacaos").get(0).getAsJsonObject().getAsJsonArray("taxistaEventoSolicitacaos");
        assertEquals(1, chamados.size());
        assertEquals("101", chamados.get(0).getAsJsonObject().get("taxista_id").getAsString());
    }

    @Test
    public void corridaETicketAguardaAutorizacaoDoCliente() throws Exception {
        ChamarTaxiActivity ch = abrirChamar("maria@empresa.com.br", "654321").get();
        Activity main = mainCtrl.get();
        // For this account the destination row is hidden, and the request goes out with
        // tipo_pagamento "T" and the typed observation.
        assertEquals(View.GONE, ch.findViewById(R.id.layDestino).getVisibility());
        ((EditText) ch.findViewById(R.id.edtObservacao)).setText("CC 42");
        ch.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        JsonObject pedida = servidor("solicitacao/ativa?cliente_id=2", null).getAsJsonObject("response");
        assertEquals("AGA", pedida.get("status").getAsString());
        assertEquals("T", pedida.get("tipo_pagamento").getAsString());
        assertEquals("CC 42", pedida.get("observacao").getAsString());
        String id = pedida.get("id").getAsString();
        // Makes the stub server accept, start and finish the ride in that order, leaving it to be
        // authorized by the client.
        for (String acao : new String[] {"aceitar", "iniciar", "finalizar"}) servidor("stub/avancar?id=" + id + "&acao=" + acao, null);

        // Clears main's earlier starts so that abrir reads the authorization screen's intent and
        // not the call screen's.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.imgAutorizacao).performClick();
        Activity aut = abrir(main, AutorizacaoActivity.class);
        esperar(() -> aut.findViewById(R.id.btnAutorizar).getVisibility() == View.VISIBLE);
        // The message shows "Corrida", the ride id, a line break, then the pickup address.
        assertEquals("Corrida " + id + "\n" + pedida.get("endereco_partida").getAsString(), texto(aut, R.id.txtMensagem));
        aut.findViewById(R.id.btnAutorizar).performClick();
        esperar(() -> "Corrida autorizada.".equals(mensagemDialogo()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the screen, and the stored ride is then marked as
        // authorized.
        esperar(aut::isFinishing);
        assertTrue(servidor("solicitacao/ativa?cliente_id=2", null).getAsJsonObject("response").get("autorizada").getAsBoolean());

        // A freshly built authorization screen finds nothing left to authorize.
        Activity denovo = abrir(AutorizacaoActivity.class, new Intent());
        esperar(() -> texto(denovo, R.id.txtMensagem).equals(denovo.getString(R.string.nenhumaAutorizacao)));
        // Back on the map, the ride that just ended leaves it idle.
        Activity volta = abrir(MainPassageiroActivity.class, new Intent());
        // Runs the clock so the map screen refreshes. The wait ends once the header no longer
        // shows the updating text and the button reads CHAMAR.
        avancar(1500);
        esperar(() -> !texto(volta, R.id.txtRegistroCorridaHeader).equals(volta.getString(R.string.atualizando)) && "CHAMAR".equals(texto(volta, R.id.imgMainButton)));
    }

    /** Logs in and opens the main screen. */
    private static Activity mapa(String email, String senha) throws Exception {
        // logar returns the screen that has just started the main screen.
        return abrir(logar(email, senha), MainPassageiroActivity.class);
    }

    private static Activity ajustes(String email, String senha) throws Exception {
        // Logs in only to load the client's setup, then builds the settings screen from a bare
        // intent.
        logar(email, senha);
        return abrir(ConfiguracaoActivity.class, new Intent());
    }

    /** Builds the screen that de started, checking which one it is. */
    private static Activity abrir(Activity de, Class<? extends Activity> c) {
        // Takes and consumes de's next started intent, so a second call reads the one after it.
        Intent it = shadowOf(de).getNextStartedActivity();
        assertEquals(c.getName(), it.getComponent().getClassName());
        return abrir(c, it);
    }

    private static Activity abrir(Class<? extends Activity> c, Intent it) {
        // setClass points the intent at c, so a bare new Intent works as well.
        return Robolectric.buildActivity(c, it.setClass(ctx(), c)).setup().get();
    }

    /** Presses the footer's tabs in turn: each opens its screen (null: none). */
    private static void abas(Activity a, Class<?>... telas) {
        int[] abas = {R.id.imgConfig, R.id.imgHistorico, R.id.imgFavoritos, R.id.imgCalculadora, R.id.imgAutorizacao};
        for (int i = 0; i < abas.length; i++) {
            // Clearing before each press means a tab that starts nothing reads as null instead of
            // an earlier intent.
            shadowOf(a).clearNextStartedActivities();
            a.findViewById(abas[i]).performClick();
            Intent it = shadowOf(a).getNextStartedActivity();
            // telas must give one entry per tab, five in all, or the lookup runs past its end.
            assertEquals(telas[i] == null ? null : telas[i].getName(), it == null ? null : it.getComponent().getClassName());
        }
    }

    private static void buscar(Activity fav, String codigo) throws Exception {
        // Keeps the current text so the wait ends when the lookup's answer replaces it.
        String antes = texto(fav, R.id.txtTaxista);
        ((EditText) fav.findViewById(R.id.edtCodigoTaxista)).setText(codigo);
        fav.findViewById(R.id.btnBuscarTaxista).performClick();
        esperar(() -> !texto(fav, R.id.txtTaxista).equals(antes));
    }
}
