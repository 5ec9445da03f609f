package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.GCM.MessageController;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.util.BandeiraUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, stay logged in, log out; the silent re-login of a notification. */
public class LoginTest extends TesteBase {

    @Test
    public void entraFicaESai() throws Exception {
        assertTrue(logar(EMAIL, SENHA).isFinishing());
        assertNull(mensagemDialogo());
        ClienteSetupObj c = ClienteSetupObj.carregar(ctx());
        assertTrue(c.getLogado());
        assertEquals("João da Silva", c.getNome());
        assertEquals(5, c.getTiposPagamento().length);
        assertEquals(3, c.getFiltros_solicitacao().length);
        assertEquals("501", ClienteCartoesObj.getInstance().getCartoes()[0].getId());
        assertEquals("9001", ClienteHistoricoObj.getInstance().getHistorico_passageiro()[0].getId());
        assertArrayEquals(new String[] {"Ticket Táxi", "Voucher Executivo"}, BandeiraUtil.getStringArrayBandeiras());
        esperar(() -> ListaEnderecosObj.getStaticResponse(ctx()).length == 2);

        Intent aberta = shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(MainPassageiroActivity.class.getName(), aberta.getComponent().getClassName());
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class, aberta).setup().get();
        main.findViewById(R.id.imgConfig).performClick();
        Intent config = shadowOf(main).getNextStartedActivity();
        ConfiguracaoActivity conf = Robolectric.buildActivity(ConfiguracaoActivity.class, config).setup().get();
        conf.findViewById(R.id.layConfSair).performClick();
        Intent volta = shadowOf(conf).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), volta.getComponent().getClassName());
        assertFalse(ClienteSetupObj.carregar(ctx()).getLogado());
        LoginActivity denovo = Robolectric.buildActivity(LoginActivity.class, volta).setup().get();
        assertNull(shadowOf(denovo).getNextStartedActivity());
        assertNotNull(denovo.findViewById(R.id.edtEmail));
    }

    @Test
    public void camposVaziosESenhaErrada() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtEmail)).setText(EMAIL);
        login.findViewById(R.id.btnEntrar).performClick();
        assertEquals(ctx().getString(R.string.lblLoginVazio), mensagemDialogo());
        ShadowAlertDialog.reset();
        logar(EMAIL, "000000");
        assertEquals("E-mail ou senha inválidos.", mensagemDialogo());
        assertFalse(ClienteSetupObj.carregar(ctx()).getLogado());
    }

    @Test
    public void reloginSilenciosoRecusadoDesloga() throws Exception {
        logar(EMAIL, SENHA);
        ClienteSetupObj c = ClienteSetupObj.carregar(ctx());
        c.setSenha("trocada");
        c.salvar(ctx());
        Intent it = new Intent(ctx(), MainPassageiroActivity.class).putExtra(MessageController.CHAMAR_LOGIN, true);
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class, it).setup().get();
        esperar(() -> !ClienteSetupObj.carregar(ctx()).getLogado());
        Intent proxima = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), proxima.getComponent().getClassName());
    }
}
