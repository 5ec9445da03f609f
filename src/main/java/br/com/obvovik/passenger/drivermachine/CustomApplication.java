package br.com.obvovik.passenger.drivermachine;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application (named in the manifest). It keeps the one analytics tracker of the app.
 */
public class CustomApplication extends Application {

    private Tracker mTracker;

    /** The tracker is created on first use and shared by every screen. */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
