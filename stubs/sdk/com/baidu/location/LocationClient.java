// Stand-in for the location SDK's client: start() reports Android's last known fix
// (GPS provider, then network provider) to the registered listeners; without a fix it reports nothing.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Reports at most one cached fix, synchronously, from inside start(), unlike the Baidu SDK,
	 * whose client starts a location service and reports asynchronously.
	 */
	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix;
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException | IllegalArgumentException e) {
				fix = null;
			}
			if (fix != null) {
				BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
				return;
			}
		}
	}
}
