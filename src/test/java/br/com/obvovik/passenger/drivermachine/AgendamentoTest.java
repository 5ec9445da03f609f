/*
 * Robolectric tests of scheduled rides. Tapping the schedule row opens a dialog holding a
 * DateTimePicker; its answer sets the row's tick tag and the date text. The call button then sends
 * the booking, and the test counts the server's scheduled rides directly with agendadasNoServidor.
 * The first test also goes through settings to the list of scheduled rides and cancels the ride
 * there. The other two check that a past time is refused without sending anything, and that a
 * client without the option sees no schedule rows.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.ListaCorridasAgendadasActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.util.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Scheduling a ride from the call screen, then listing and cancelling it from the settings. */
public class AgendamentoTest extends TesteBase {

    private static int agendadasNoServidor() throws Exception {
        // Returns the number of entries in the server's "programadas" array for this client.
        return servidor("solicitacao/agendadas", "user_id=x&cliente_id=1").getAsJsonObject("response").getAsJsonArray("programadas").size();
    }

    /** Ticks the schedule row and answers the picker: a moment, or null to cancel it. */
    private static void escolher(ChamarTaxiActivity ch, Calendar c) {
        ch.findViewById(R.id.layAgendamento).performClick();
        // Runs the main looper so the dialog the click opens is actually shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The DateTimePicker is the first child of the dialog's view, and it is set only when a
        // moment is given.
        if (c != null) ((DateTimePicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setCalendar(c);
        // null presses the negative button (cancel); any moment presses the positive button
        // (confirm).
        d.getButton(c == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar daquiA(int horas) {
        Calendar c = Calendar.getInstance();
        // Adding to HOUR_OF_DAY rolls over into the next days, so 26 hours ahead is the day after
        // tomorrow's date if it is past 22:00 now; -1 gives an hour ago.
        c.add(Calendar.HOUR_OF_DAY, horas);
        return c;
    }

    @Test
    public void agendaListaECancelaCorrida() throws Exception {
        ChamarTaxiActivity ch = abrirChamar(EMAIL, SENHA).get();
        View check = ch.findViewById(R.id.imgCheckedAgendarCorrida);
        escolher(ch, null);
        // Cancelling the picker leaves the tag unset or false, not TRUE.
        assertNotEquals(Boolean.TRUE, check.getTag());
        assertEquals(View.GONE, ch.findViewById(R.id.layCorridaAgendada).getVisibility());

        Calendar quando = daquiA(26);
        escolher(ch, quando);
        // The pattern has only minutes, so the seconds in quando do not affect the text compared.
        String dataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(quando.getTime());
        assertEquals(Boolean.TRUE, check.getTag());
        assertEquals(dataHora, texto(ch, R.id.txtCorridaAgendada));
        assertTrue(ch.findViewById(R.id.layCorridaAgendada).isShown());

        ((EditText) ch.findViewById(R.id.edtObservacao)).setText("Levo duas malas");
        // The origin is read now because the row in the list must show this same street and number
        // later.
        String endereco = EnderecoObj.getInstanceOrigem().recuperarLogradouroComNumero();
        ch.findViewById(R.id.imgMainButton).performClick();
        String confirmado = ch.getString(R.string.agendamentoConfirmado, dataHora);
        esperar(() -> confirmado.equals(mensagemDialogo()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the success dialog returns to the main screen.
        assertEquals(MainPassageiroActivity.class.getName(), shadowOf(ch).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, agendadasNoServidor());

        MainPassageiroActivity main = mainCtrl.resume().get();
        // Eight seconds of polling still show CHAMAR, because the scheduled ride is not treated as
        // a current ride.
        avancar(8000);
        assertEquals("CHAMAR", texto(main, R.id.imgMainButton));

        main.findViewById(R.id.imgConfig).performClick();
        ConfiguracaoActivity conf = Robolectric.buildActivity(ConfiguracaoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        conf.findViewById(R.id.layConfAgendamento).performClick();
        ListaCorridasAgendadasActivity lista = Robolectric.buildActivity(ListaCorridasAgendadasActivity.class, shadowOf(conf).getNextStartedActivity()).setup().get();
        ViewGroup grupo = lista.findViewById(R.id.layAgendamentos);
        // The list is filled from the server later, so the test waits for the single row.
        esperar(() -> grupo.getChildCount() == 1);
        View linha = grupo.getChildAt(0);
        assertEquals(dataHora, ((TextView) linha.findViewById(R.id.txtData)).getText().toString());
        assertEquals(endereco, ((TextView) linha.findViewById(R.id.txtEndr)).getText().toString());
        assertEquals("Levo duas malas", ((TextView) linha.findViewById(R.id.txtObs)).getText().toString());

        linha.findViewById(R.id.txtCancelar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Prefix match, since the confirmation message adds text after the resource string.
        assertTrue(mensagemDialogo().startsWith(lista.getString(R.string.confirmarCancelamentoAgendamento)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The cancelled row is hidden rather than removed, and the empty-list message appears.
        esperar(() -> linha.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, lista.findViewById(R.id.txtMensagem).getVisibility());
        assertEquals(0, agendadasNoServidor());
    }

    @Test
    public void dataPassadaNaoEnviaNada() throws Exception {
        ChamarTaxiActivity ch = abrirChamar(EMAIL, SENHA).get();
        escolher(ch, daquiA(-1));
        ch.findViewById(R.id.imgMainButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The past time is refused on the device: the test sees the message, no screen started
        // even after two seconds, and nothing on the server.
        assertEquals(ch.getString(R.string.dataAgendamentoInvalida), mensagemDialogo());
        avancar(2000);
        assertNull(shadowOf(ch).getNextStartedActivity());
        assertEquals(0, agendadasNoServidor());
    }

    @Test
    public void clienteSemPermissaoNaoVeAgendamento() throws Exception {
        // This second account lacks scheduling, so the row is hidden on the call screen and in the
        // settings.
        ChamarTaxiActivity ch = abrirChamar("maria@empresa.com.br", "654321").get();
        assertEquals(View.GONE, ch.findViewById(R.id.layAgendamento).getVisibility());
        MainPassageiroActivity main = mainCtrl.resume().get();
        main.findViewById(R.id.imgConfig).performClick();
        ConfiguracaoActivity conf = Robolectric.buildActivity(ConfiguracaoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, conf.findViewById(R.id.layConfAgendamento).getVisibility());
    }
}
