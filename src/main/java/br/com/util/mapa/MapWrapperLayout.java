/*
 * A RelativeLayout that keeps the GoogleMap and a bottom offset in pixels, both given by init. It
 * also provides the dp-to-pixel conversion used by the info-window builders. getMap returns null
 * until init has been called.
 */
package br.com.util.mapa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;

/** The map area of a screen; holds the map and the space kept under info windows. */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public GoogleMap getMap() {
        return map;
    }

    public static int getPixelsFromDp(Context context, float dp) {
        // Adds 0.5 before the int cast truncates, which rounds to the nearest pixel. For example,
        // 6 dp at density 2.75 gives 16.5 + 0.5 = 17, and 8 dp at density 1.5 gives 12.5, which
        // truncates to 12.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
