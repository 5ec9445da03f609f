/*
 * An InfoWindowAdapter that builds the whole info window in code. The window is a white vertical
 * LinearLayout with 8 dp padding, holding the marker's title in bold and, below it, the snippet
 * when there is one. Subclasses call super.getInfoWindow, append views to the LinearLayout it
 * returns, and use the protected context, callback and wrapper fields.
 */
package br.com.util.mapa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

/** Info window with the marker's title and snippet. The wrapper may be null. */
public class NoButtonBalloon implements GoogleMap.InfoWindowAdapter {

    protected Context context;
    /**
     * Read by subclasses; PassageiroBalloon passes each button's boolean through it.
     */
    protected ICallback callback;
    protected MapWrapperLayout mapWrapperLayout;

    public NoButtonBalloon(Context context, ICallback callback, MapWrapperLayout mapWrapperLayout) {
        this.context = context;
        this.callback = callback;
        this.mapWrapperLayout = mapWrapperLayout;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view tree is built on every call, so nothing is carried over from one marker to
        // the next.
        LinearLayout balao = new LinearLayout(context);
        balao.setOrientation(LinearLayout.VERTICAL);
        balao.setBackgroundColor(Color.WHITE);
        int p = MapWrapperLayout.getPixelsFromDp(context, 8);
        balao.setPadding(p, p, p, p);
        TextView titulo = novoTexto(marker.getTitle());
        titulo.setTypeface(Typeface.DEFAULT_BOLD);
        balao.addView(titulo);
        // Only a null snippet is skipped; an empty snippet still adds an empty row.
        if (marker.getSnippet() != null) {
            balao.addView(novoTexto(marker.getSnippet()));
        }
        return balao;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow never returns null, so the map does not fall back to these contents.
        return null;
    }

    /**
     * Subclasses reuse this for their button rows and then change the color from black.
     */
    protected TextView novoTexto(String texto) {
        TextView txt = new TextView(context);
        txt.setTextColor(Color.BLACK);
        txt.setText(texto);
        return txt;
    }
}
