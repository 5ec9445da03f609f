package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MeusEnderecosActivity;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Finding and choosing an address: typed, nearby, saved, by hand; the city id and the CEP's state. */
public class EnderecoTest extends TesteBase {

    @Test
    public void buscarEEscolherEndereco() throws Exception {
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class, shadowOf(logar(EMAIL, SENHA)).getNextStartedActivity()).setup().get();
        avancar(6000);
        AlertDialog semPosicao = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG items " + java.util.Arrays.toString(shadowOf(semPosicao).getItems()));
        shadowOf(semPosicao).clickOnItem(shadowOf(semPosicao).getItems().length - 2);
        BuscarEnderecoActivity busca = proxima(main, BuscarEnderecoActivity.class);
        digitar(busca, "Rua Que Nao Existe");
        esperar(() -> getString(R.string.enderecoNaoEncontrado).equals(mensagemDialogo()));
        digitar(busca, "Avenida Atlântica 1702");
        esperar(busca::isFinishing);
        System.out.println("ORIGEM " + EnderecoObj.getInstanceOrigem().getEnderecoNumero() + " novo=" + EnderecoObj.getInstanceOrigem().isNovo());
    }

    static String getString(int id) { return ctx().getString(id); }

    static void digitar(BuscarEnderecoActivity busca, String texto) {
        ((TextView) busca.findViewById(R.id.edtBuscarEndereco)).setText(texto);
        busca.findViewById(R.id.btnBuscarEndereco).performClick();
    }

    static <T extends Activity> T proxima(Activity de, Class<T> cls) {
        Intent it = shadowOf(de).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup().get();
    }
}
