package br.com.obvovik.passenger.drivermachine;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Base of every screen. The framework's fragment manager stands in for the support library's.
 */
public class BaseFragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
