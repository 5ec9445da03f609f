package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.FiltrosActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.FormaPagamentoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Calling a taxi now from the main screen, then cancelling it with a reason. */
public class ChamarTaxiTest extends TesteBase {

    private ActivityController<MainPassageiroActivity> mainCtrl;
    private MainPassageiroActivity main;

    @Test
    public void chamarAgoraECancelarComMotivo() throws Exception {
        ActivityController<ChamarTaxiActivity> ctrl = abrirChamar();
        ChamarTaxiActivity ch = ctrl.get();
        EnderecoObj origem = EnderecoObj.getInstanceOrigem();
        assertEquals(origem.getEnderecoNumero(), texto(ch, R.id.txtEnderecoOrigem));
        assertEquals(origem.getBairroCidade(), texto(ch, R.id.txtBairroCidadeOrigem));
        assertEquals(View.VISIBLE, ch.findViewById(R.id.layDestino).getVisibility());

        ch.findViewById(R.id.layNumPassageiros).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);
        assertEquals("3", texto(ch, R.id.txtNumPassageiros));
        ch.findViewById(R.id.layIdiomaExtra).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Espanhol", texto(ch, R.id.txtIdiomaExtra));
        ((TextView) ch.findViewById(R.id.edtObservacao)).setText("Portão azul");

        ch.findViewById(R.id.layFiltros).performClick();
        assertEquals(FiltrosActivity.class.getName(), shadowOf(ch).getNextStartedActivity().getComponent().getClassName());
        ActivityController<FiltrosActivity> filtros = Robolectric.buildActivity(FiltrosActivity.class).setup();
        ListView lista = filtros.get().findViewById(R.id.listaFiltros);
        lista.getAdapter().getView(0, null, lista).performClick();
        filtros.pause();
        ch.findViewById(R.id.layFormaPagamento).performClick();
        assertEquals(FormaPagamentoActivity.class.getName(), shadowOf(ch).getNextStartedActivity().getComponent().getClassName());
        FormaPagamentoActivity pag = Robolectric.buildActivity(FormaPagamentoActivity.class).setup().get();
        linhaPagamento(pag.getWindow().getDecorView(), TipoPagamentoObj.CARTAO_APP).performClick();
        pag.findViewById(R.id.btnSalvarPagamento).performClick();
        ctrl.pause().resume();
        assertEquals("Ar-condicionado", texto(ch, R.id.txtFiltroEscolhido));
        assertEquals(ch.getString(R.string.cartao_app) + " (10% OFF)", texto(ch, R.id.txtFormaPagamento));

        ch.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> shadowOf(ch).getNextStartedActivity() != null);
        JsonObject r = ativa();
        assertEquals("AGA", r.get("status").getAsString());
        assertEquals(3, r.get("passageiros").getAsInt());
        assertEquals("2", r.get("idioma_id").getAsString());
        assertEquals("Portão azul", r.get("observacao").getAsString());
        assertTrue(r.getAsJsonObject("filtros_solicitacao").get("ar_condicionado").getAsBoolean());
        assertEquals("A", r.get("tipo_pagamento").getAsString());
        assertEquals("501", r.get("cc_id").getAsString());
        assertEquals(10, r.get("perc_desconto").getAsInt());
        assertEquals(origem.getEnderecoNumero(), r.get("endereco_partida").getAsString());

        mainCtrl.resume();
        esperar(() -> "CANCELAR".equals(texto(main, R.id.imgMainButton)));
        assertEquals("Procurando um táxi para você", texto(main, R.id.txtRegistroCorridaHeader));

        main.findViewById(R.id.imgMainButton).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
        AlertDialog motivos = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = motivos.findViewById(R.id.list);
        assertEquals(4, lv.getAdapter().getCount());
        lv.performItemClick(null, 2, 2);
        motivos.findViewById(R.id.btnOK).performClick();
        esperar(() -> "CHAMAR".equals(texto(main, R.id.imgMainButton)));
        r = ativa();
        assertEquals("CAN", r.get("status").getAsString());
        assertTrue(r.get("cancelada_pelo_cliente").getAsBoolean());
        assertEquals("3", r.getAsJsonObject("motivoCancelamento").get("id").getAsString());
    }

    /** Logs in, places the passenger, and opens the call screen from the main button. */
    private ActivityController<ChamarTaxiActivity> abrirChamar() throws Exception {
        Intent aberta = shadowOf(logar(EMAIL, SENHA)).getNextStartedActivity();
        mainCtrl = Robolectric.buildActivity(MainPassageiroActivity.class, aberta).setup();
        main = mainCtrl.get();
        posicionar(-22.9700, -43.1830);
        avancar(1500);
        esperar(() -> "CHAMAR".equals(texto(main, R.id.imgMainButton)) && EnderecoObj.getInstanceOrigem().getEndereco() != null);
        main.findViewById(R.id.imgMainButton).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        mainCtrl.pause();
        return Robolectric.buildActivity(ChamarTaxiActivity.class, it).setup();
    }

    private static View linhaPagamento(View v, String tipo) {
        if (v.getTag() instanceof TipoPagamentoObj && ((TipoPagamentoObj) v.getTag()).isTipo(tipo)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View achada = linhaPagamento(((ViewGroup) v).getChildAt(i), tipo);
            if (achada != null) return achada;
        }
        return null;
    }

    /** The client's latest ride as the stand-in keeps it. */
    private static JsonObject ativa() throws Exception {
        try (Scanner s = new Scanner(new URL("http://127.0.0.1:8089/solicitacao/ativa?cliente_id=1").openStream(), "UTF-8")) {
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("response");
        }
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
