/*
 * Extends the plain info window with two blue text rows placed after the title and snippet.
 * Clicking a row reports a boolean through the inherited callback, always with a null first
 * argument. Each row gets a fixed view id, so other code can find it.
 */
package br.com.util.mapa;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

/**
 * The passenger's info window: title and snippet, then 'relocate' (callback with true) and 'type
 * an address' (callback with false).
 */
public class PassageiroBalloon extends NoButtonBalloon {

    public PassageiroBalloon(Context context, ICallback callback, MapWrapperLayout mapWrapperLayout) {
        super(context, callback, mapWrapperLayout);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The cast holds because the parent always returns a LinearLayout. Rows added here come
        // after the title and the snippet.
        LinearLayout balao = (LinearLayout) super.getInfoWindow(marker);
        balao.addView(botao(R.id.txtBalaoReposicionar, R.string.balaoReposicionar, true));
        balao.addView(botao(R.id.txtBalaoDigitarEndereco, R.string.digitarEndereco, false));
        return balao;
    }

    /**
     * id is a view id and texto is a string resource id. reposicionar is final so the click
     * listener can capture it.
     */
    private TextView botao(int id, int texto, final boolean reposicionar) {
        TextView botao = novoTexto(context.getString(texto));
        botao.setId(id);
        botao.setTextColor(Color.BLUE);
        // Top padding only, which separates each row from the view above it.
        int p = MapWrapperLayout.getPixelsFromDp(context, 6);
        botao.setPadding(0, p, 0, 0);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callback(null, reposicionar);
            }
        });
        return botao;
    }
}
