/*
 * Prints a screen's visible texts and saves a PNG of it, once for the app's launcher screen and,
 * when the email and senha system properties are both given, again for the main screen after
 * logging in. Everything runs in one test method against StubServer, which TesteBase provides.
 * mostrar draws the decor view into a bitmap and writes it to a file. Before that, textos walks
 * the view tree and prints each visible text. If the login is refused, the dialog's message is
 * printed and no second screen is produced.
 */
package br.com.obvovik.passenger.drivermachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server comes up, the manifest's launcher opens in
 * Robolectric, its texts are printed and a screenshot saved. With -Demail and -Dsenha it also logs
 * in and shows the main screen the same way. Not part of the test run (no Test in its name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar extends TesteBase {

    @Test
    public void iniciar() throws Exception {
        // The intent the manifest declares for launching the package, so the screen shown is
        // whatever the launcher points to.
        Intent lancador = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
        Activity tela = Robolectric.buildActivity(LoginActivity.class, lancador).setup().get();
        mostrar(tela, "target/inicio.png");
        // Both properties must be set; with either missing only the launcher screen is shown.
        String email = System.getProperty("email"), senha = System.getProperty("senha");
        if (email != null && senha != null) {
            // A login that starts no activity is taken as refused, and the dialog's message
            // explains why.
            Intent aberta = shadowOf(logar(email, senha)).getNextStartedActivity();
            if (aberta == null) {
                System.out.println("Login recusado: " + mensagemDialogo());
                return;
            }
            tela = Robolectric.buildActivity(MainPassageiroActivity.class, aberta).setup().get();
            // The clock is advanced and then polled until the main button has text, a sign that
            // the screen has finished filling in.
            avancar(1500);
            final Activity principal = tela;
            esperar(() -> !((TextView) principal.findViewById(R.id.imgMainButton)).getText().toString().isEmpty());
            mostrar(tela, "target/principal.png");
        }
    }

    private static void mostrar(Activity tela, String arquivo) throws Exception {
        View v = tela.getWindow().getDecorView();
        System.out.println("== " + tela.getClass().getSimpleName() + " ==");
        textos(v);
        // A view that was never laid out has zero width or height, and createBitmap rejects zero,
        // so each size is at least 1 pixel.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream o = new FileOutputStream(arquivo)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("(tela salva em " + arquivo + ")");
    }

    private static void textos(View v) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The text is printed if the view has any, otherwise its hint in brackets; a view with
            // neither prints nothing.
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!s.isEmpty()) System.out.println(s);
        } else if (v instanceof ViewGroup) {
            // Depth-first in child order, so the printed order follows the layout; buttons and
            // edit fields are TextViews and are caught by the first branch.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i));
        }
    }
}
