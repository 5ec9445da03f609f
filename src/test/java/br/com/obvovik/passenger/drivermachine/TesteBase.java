package br.com.obvovik.passenger.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Shared setup of the app's tests: a fresh stand-in server on 127.0.0.1:8089 and app singletons
 * emptied before each test (Robolectric keeps static state between tests of one class loader).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    public static final String EMAIL = "joao@exemplo.com.br", SENHA = "123456";

    /** The main screen that abrirChamar left paused under the call screen. */
    public static ActivityController<MainPassageiroActivity> mainCtrl;

    @Before
    public void iniciarServidor() throws Exception {
        StubServer.start();
        limparEstaticos(new File("target/classes"), "");
    }

    @After
    public void pararServidor() {
        StubServer.stop();
    }

    /** Empties the static state of every app class (singletons, caches), not its constants. */
    private static void limparEstaticos(File dir, String pacote) throws Exception {
        File[] arquivos = dir.listFiles();
        if (arquivos == null) return;
        for (File f : arquivos) {
            String nome = f.getName();
            if (f.isDirectory()) {
                limparEstaticos(f, pacote + nome + ".");
            } else if (nome.endsWith(".class") && !nome.equals("R.class") && !nome.startsWith("R$")) {
                Class<?> c = Class.forName(pacote + nome.substring(0, nome.length() - 6), false, TesteBase.class.getClassLoader());
                for (Field campo : c.getDeclaredFields()) {
                    int m = campo.getModifiers();
                    if (!Modifier.isStatic(m) || Modifier.isFinal(m) || campo.getType() == String.class || campo.isSynthetic()) continue;
                    campo.setAccessible(true);
                    Object v = campo.get(null);
                    if (v instanceof Map) ((Map<?, ?>) v).clear();
                    else if (v instanceof Collection && !v.getClass().getName().contains("Arrays")) ((Collection<?>) v).clear();
                    else if (campo.getType().isArray()) campo.set(null, Array.newInstance(campo.getType().getComponentType(), 0));
                    else if (campo.getType() == boolean.class) campo.setBoolean(null, false);
                    else if (!campo.getType().isPrimitive()) campo.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on worker threads). */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condicao.call())) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets the app's timers run, as that much time passing would. */
    public static void avancar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the launcher, as a user does, and returns the screen that opened. */
    public static Activity logar(String email, String senha) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.edtSenha)).setText(senha);
        while (shadowOf(login).getNextStartedActivity() != null) ; // screens started before this login
        login.findViewById(R.id.btnEntrar).performClick();
        esperar(() -> login.isFinishing()
                || ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return login;
    }

    /** Sets the device position, as the phone's GPS would report it. */
    public static void posicionar(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Logs in, lets the main screen locate the passenger, and opens the call screen from its main button. */
    public static ActivityController<ChamarTaxiActivity> abrirChamar(String email, String senha) throws Exception {
        mainCtrl = Robolectric.buildActivity(MainPassageiroActivity.class, shadowOf(logar(email, senha)).getNextStartedActivity()).setup();
        MainPassageiroActivity main = mainCtrl.get();
        posicionar(-22.9700, -43.1830);
        avancar(1500);
        esperar(() -> "CHAMAR".equals(texto(main, R.id.imgMainButton)) && EnderecoObj.getInstanceOrigem().getEndereco() != null);
        main.findViewById(R.id.imgMainButton).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        mainCtrl.pause();
        return Robolectric.buildActivity(ChamarTaxiActivity.class, it).setup();
    }

    /** Asks the stand-in directly: a form POST, or a GET when form is null. */
    public static JsonObject servidor(String caminho, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + caminho).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream i = c.getInputStream()) {
            return JsonParser.parseString(new String(i.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    public static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the newest dialog, or null. */
    public static String mensagemDialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null) return ShadowDialog.getLatestDialog() == null ? null : "";
        CharSequence m = shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }
}
