package com.obbefen.ip3052.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Proximity sensor state and the screens that follow it (DomainService reads the sensor).
 */
public class Interface {

	/** Last sensor reading, for screens that come back to the front. */
	public static boolean proxSensorNear = false;

	public static interface IProxSensorListener {
		public void onProximitySensorChanged(boolean near);
	}

	private static HashSet<IProxSensorListener> mProxSensorListener = new HashSet<IProxSensorListener>();

	public static void addProxSensorListener(IProxSensorListener one) {
		mProxSensorListener.add(one);
	}

	public static void delProxSensorListener(IProxSensorListener one) {
		mProxSensorListener.remove(one);
	}

	/** A copy, so a listener may remove itself while being notified. */
	public static Collection<IProxSensorListener> getProxSensorListener() {
		return new ArrayList<IProxSensorListener>(mProxSensorListener);
	}
}
