package br.com.obvovik.passenger.drivermachine.util;

/** Whether a screen of the app is in the foreground (set by onResume / onPause). */
public class CheckApp {

    private static boolean running = false;

    public static void setRunning(boolean r) {
        running = r;
    }

    public static boolean isRunning() {
        return running;
    }
}
