/*
 * Exercises login, staying logged in and logout through the real screens, then the check of the
 * stored login each time the app opens. It also checks how JSON replies are read into the stored
 * client and ride setup. entrar builds the launcher and optionally submits the form. proxima waits
 * for and consumes the next started intent. reaberto reopens the app and builds the map from the
 * launcher's intent. Login state is shared across activities through ClienteSetupObj and the other
 * stored objects, which each assertion reloads from the context.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.util.BandeiraUtil;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Log in, stay logged in, log out; the stored login checked again on opening; replies read into the stored setup. */
public class LoginTest extends TesteBase {

    /** Fills the launcher's form and presses Entrar; the launcher when a client is already logged in. */
    private static LoginActivity entrar(String email, String senha) {
        // Built with no intent; with a null email the form is left alone, so only the activity's
        // own startup logic decides whether it moves on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (email != null) {
            ((TextView) login.findViewById(R.id.edtEmail)).setText(email);
            ((TextView) login.findViewById(R.id.edtSenha)).setText(senha);
            login.findViewById(R.id.btnEntrar).performClick();
        }
        return login;
    }

    /**
     * The one-element array lets the lambda store the intent, since a lambda may only capture
     * effectively final locals. The poll stops at the first started intent, and because
     * getNextStartedActivity removes it, each call sees the next intent in turn.
     */
    private static String proxima(android.app.Activity a) throws Exception {
        Intent[] it = new Intent[1];
        esperar(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
        return it[0].getComponent().getClassName();
    }

    @Test
    public void entraFicaLogadoESai() throws Exception {
        // The assertions that follow read the data from StubServer's login reply, stored by the
        // login screen.
        assertEquals(MainPassageiroActivity.class.getName(), proxima(entrar(EMAIL, SENHA)));
        ClienteSetupObj c = ClienteSetupObj.carregar(ctx());
        assertTrue(c.getLogado());
        assertEquals("João da Silva", c.getNome());
        // The discount stored for payment type "A" is 10.
        assertEquals(10, (int) c.getDesconto("A"));
        assertEquals(3, c.getFiltros_solicitacao().length);
        assertEquals("501", ClienteCartoesObj.getInstance().getCartoes()[0].getId());
        assertEquals("9001", ClienteHistoricoObj.getInstance().getHistorico_passageiro()[0].getId());
        assertArrayEquals(new String[] {"Ticket Táxi", "Voucher Executivo"}, BandeiraUtil.getStringArrayBandeiras());
        // Saved addresses arrive after the login itself, so the count of 2 is polled for instead
        // of asserted directly.
        esperar(() -> ListaEnderecosObj.getStaticResponse(ctx()).length == 2);
        assertEquals("Casa", ListaEnderecosObj.getStaticResponse(ctx())[0].getApelido());

        // While logged in, the launcher finishes itself and starts the main screen.
        LoginActivity lancador = entrar(null, null);
        assertTrue(lancador.isFinishing());
        assertEquals(MainPassageiroActivity.class.getName(), proxima(lancador));
        // Built without the started intent, as the next activity would be, to reach its settings
        // button.
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        main.findViewById(R.id.imgConfig).performClick();
        assertEquals(ConfiguracaoActivity.class.getName(), proxima(main));
        ConfiguracaoActivity conf = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        // Logout goes back to the login screen and clears the stored logged-in flag, so the next
        // launcher stays open and shows the form.
        conf.findViewById(R.id.layConfSair).performClick();
        assertEquals(LoginActivity.class.getName(), proxima(conf));
        assertFalse(ClienteSetupObj.carregar(ctx()).getLogado());
        LoginActivity denovo = entrar(null, null);
        assertFalse(denovo.isFinishing());
        assertNotNull(denovo.findViewById(R.id.edtEmail));
    }

    @Test
    public void campoVazioAvisaESenhaErradaMostraARecusa() throws Exception {
        // An empty password is caught locally: the clock is advanced until the warning dialog
        // shows, and no activity starts.
        LoginActivity login = entrar(EMAIL, "");
        avancar(1000);
        assertEquals(ctx().getString(R.string.lblLoginVazio), mensagemDialogo());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A wrong password reaches the server, and its refusal message appears in the dialog while
        // the client stays logged out.
        login = entrar(EMAIL, "000000");
        esperar(() -> "E-mail ou senha inválidos.".equals(mensagemDialogo()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(ClienteSetupObj.carregar(ctx()).getLogado());
    }

    @Test
    public void aoAbrirOLoginGuardadoEConferidoERecusadoDesloga() throws Exception {
        // After logging in, reopening checks the stored login again; with an unchanged password no
        // screen follows the map and the client stays logged in.
        proxima(entrar(EMAIL, SENHA));
        MainPassageiroActivity main = reaberto();
        avancar(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ClienteSetupObj.carregar(ctx()).getLogado());

        // The stand-in starts again with another password for João: the stored login is refused.
        Path dados = Files.createTempFile("dados", ".json");
        // A temporary copy of the data file gets a changed password for the test account, and its
        // path is set as a system property before StubServer.start.
        Files.writeString(dados, Files.readString(Path.of("stubs/server/dados.json")).replace("\"senha\": \"123456\"", "\"senha\": \"trocada\""));
        System.setProperty("stubserver.dados", dados.toString());
        try {
            StubServer.start();
            // The stored login is refused on reopening: the map sends the app back to the login
            // screen and the logged-in flag is cleared.
            assertEquals(LoginActivity.class.getName(), proxima(reaberto()));
            assertFalse(ClienteSetupObj.carregar(ctx()).getLogado());
        } finally {
            // Cleared in finally, so even a failed assertion does not leave the property set for
            // later tests.
            System.clearProperty("stubserver.dados");
        }
    }

    /** The app opened again: the launcher goes on to the map, which is built from its intent. */
    private static MainPassageiroActivity reaberto() {
        // Expects to be logged in: the launcher must start the main screen, or the assertion
        // fails.
        LoginActivity lancador = entrar(null, null);
        Intent it = shadowOf(lancador).getNextStartedActivity();
        assertEquals(MainPassageiroActivity.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(MainPassageiroActivity.class, it).setup().get();
    }

    /** A login reply and a ride detail reply, read from JSON as the services read them, fill the stored setup. */
    @Test
    public void respostasJsonPreenchemOsDados() {
        // Single-quoted JSON; Gson's fromJson parses leniently and accepts it.
        String login = "{'success':true,'response':{'id':'7','nome_razao':'Ana','email':'ana@x.br','sigla_moeda':'R$',"
                + "'bandeira':{'agregadora':'1'},'funcionario':{'id':'3','status':'A','aceitaTicket':'0','aceitaVoucher':'1'},"
                + "'tipo_pagamento':[{'tipo':'V','nome':'Voucher','desconto':5}],'filtros_solicitacao':[{'stringIdentifier':'pet','label':'Pet'}],"
                + "'cartoes':[{'id':'40','ultimos_digitos':'1234','principal':true}],'historico_passageiro':[{'id':'80','lat_partida':-22.9}],"
                + "'bandeirasVoucher':[{'id':'2','nome':'Voucher Executivo'}],'numero_voucher_obrigatorio':true,'exibe_serie_voucher':true}}";
        ClienteSetupObj c = ClienteSetupObj.carregar(ctx());
        // Takes the parsed reply with the email and password; it also fills the cards, history and
        // voucher-flag lists checked below.
        c.carregarFromLoginObj(ctx(), new Gson().fromJson(login, LoginObj.class), "ana@x.br", "s");
        assertTrue(c.getLogado());
        assertEquals("7", c.getClienteID());
        // agregadora "1" inside bandeira is read as true.
        assertTrue(c.getBandeiraAgregradora());
        assertEquals(5, (int) c.getDesconto("V"));
        assertEquals("pet", c.getFiltros_solicitacao()[0].getStringIdentifier());
        assertEquals("1", c.getAceita_voucher());
        // The reply has no series-required field, so that flag is false while the two voucher
        // flags given as true come through.
        assertTrue(c.getVoucherObrigatorio() && c.getExibeSerieVoucher() && !c.getSerieVoucherObrigatoria());
        assertEquals("1234", ClienteCartoesObj.getInstance().getCartaoPrincipal().getUltimos_digitos());
        assertEquals(-22.9, ClienteHistoricoObj.getInstance().getHistorico_passageiro()[0].getLat_partida(), 0);
        // The voucher flag list keeps reply order, so index 0 is the only entry, with id "2".
        assertEquals("2", BandeiraUtil.getBandeiraId(0));

        // A ride detail reply with request, status, driver, taxi position, payment type and pickup
        // address.
        String corrida = "{'success':true,'response':{'id':'55','statusSolicitacao':{'status':'ACE'},'registroCorrida':{'registro':'PME'},"
                + "'tipo_pagamento':'D','taxista':{'id':'9','nome':'Zé'},'lat_taxi':-22.91,'lng_taxi':-43.17,"
                + "'endereco_partida':'Rua A, 1','bairro_partida':'Centro','lat_partida':-22.9,'lng_partida':-43.1}}";
        SolicitacaoSetupObj s = SolicitacaoSetupObj.carregar(ctx());
        // Updates the stored ride setup from the parsed details, including the pickup address
        // object read in the last two assertions.
        s.updateFromDetalhesCorrida(ctx(), new Gson().fromJson(corrida, DetalhesCorridaClienteObj.class));
        assertEquals("55", s.getSolicitacaoID());
        assertEquals("ACE", s.getSolicitacao().getStatusSolicitacao().getStatus());
        assertTrue(s.getEntradaPeloPassageiro());
        assertEquals("9", s.getTaxistaID());
        assertEquals(-43.17, s.getLng_taxi(), 0);
        assertEquals("D", s.getTipo_pagamento());
        // The address line and coordinates come from the reply's endereco_partida and lat_partida.
        assertEquals("Rua A, 1", s.getEndereco().getEndereco());
        assertEquals(-22.9, s.getEndereco().getLat(), 0);
    }
}
