/*
 * Checks that the manifest's launcher opens the login form and that, once a client is logged in,
 * the same launcher goes straight on to the main map. StubServer is then stopped, so the map's
 * ride-state request fails. The header is expected to show the retry message while the main button
 * still reads CHAMAR. Finally the map screen is drawn to a PNG file.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;

import java.io.FileOutputStream;

import stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher shows the login form, or the map for a client already logged in (here with no server). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InicioTest extends TesteBase {

    @Test
    public void lancadorMostraLoginEDepoisOMapa() throws Exception {
        Intent lancador = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, lancador).setup().get();
        // The launcher intent must resolve to LoginActivity itself, not to some other entry
        // activity.
        assertEquals(LoginActivity.class.getName(), lancador.getComponent().getClassName());
        assertNotNull(login.findViewById(R.id.edtEmail));
        assertNotNull(login.findViewById(R.id.btnEntrar));

        logar(EMAIL, SENHA);
        // A fresh login activity, built after a successful login, starts the main screen at once
        // instead of showing the form.
        LoginActivity denovo = Robolectric.buildActivity(LoginActivity.class, lancador).setup().get();
        Intent aberta = shadowOf(denovo).getNextStartedActivity();
        assertEquals(MainPassageiroActivity.class.getName(), aberta.getComponent().getClassName());
        // The server is stopped before the main screen exists, so its first ride-state request
        // already fails.
        StubServer.stop();
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class, aberta).setup().get();
        avancar(1500);
        // With no server the header says when the ride state is asked for again.
        esperar(() -> texto(main, R.id.txtRegistroCorridaHeader).startsWith(main.getString(R.string.novaTentativa)));
        assertEquals("CHAMAR", texto(main, R.id.imgMainButton));
        // Pending main-looper tasks, such as layout, run before the decor view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View v = main.getWindow().getDecorView();
        // Each size is at least 1 pixel, because createBitmap rejects a zero width or height from
        // a view that was not laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream o = new FileOutputStream("target/main.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
