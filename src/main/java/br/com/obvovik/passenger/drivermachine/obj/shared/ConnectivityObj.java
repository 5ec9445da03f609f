/*
 * Tracks whether the device is online and holds at most one listener. Each getInstance call asks
 * ManagerUtil.isDeviceOnline again and passes the answer through setConnected, so the listener is
 * called on every lookup, even when the state is unchanged.
 */
package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.obvovik.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.obvovik.passenger.drivermachine.util.ManagerUtil;

public class ConnectivityObj {
    private static ConnectivityObj instance;
    /**
     * Stays null until the first getInstance call sets it.
     */
    private Boolean connected;
    private INetworkStatusChangeReceiver client = null;
	private ConnectivityObj(){}

	public static ConnectivityObj getInstance(Context ctx) {
		return ConnectivityObj.getInstance(ctx,false);
	}
	
	public static ConnectivityObj getInstance(Context ctx, boolean register) {
		if (instance==null){
			instance = new ConnectivityObj();
		}
		if (register){
			if (ctx instanceof INetworkStatusChangeReceiver){
				// A new registration replaces any earlier listener.
				instance.registerListener((INetworkStatusChangeReceiver) ctx);
			}
		}
		// Runs after registration, so a newly registered listener at once receives the current
		// state.
		instance.setConnected(ManagerUtil.isDeviceOnline(ctx));

		return instance;
	}

	public void registerListener(INetworkStatusChangeReceiver cliente) {
		client = cliente;
	}
	
	public Boolean getConnected() {
		return connected;
	}

	public void setConnected(Boolean connected) {
		this.connected = connected;
		if (client!=null) {
			client.networkStatusChangeCallback(connected);
		}
	}
}
