/*
 * Implements the three provider callbacks of LocationListener as empty methods, so subclasses such
 * as LocationHelper's FixRequest only write onLocationChanged.
 */
package com.zalnetia.weile.activity.location;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * LocationListener with empty provider callbacks.
 */
public abstract class SimpleLocationListener implements LocationListener {
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
