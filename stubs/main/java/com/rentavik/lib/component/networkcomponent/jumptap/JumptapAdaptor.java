/*
 * Stand-in for the ad SDK (an ad service is not rebuilt): keeps each expandable ad's callback under
 * its view id.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import java.util.HashMap;

public class JumptapAdaptor {
	private static final HashMap<String, IJTOrmmaCallback> sListeners = new HashMap<String, IJTOrmmaCallback>();

	public static synchronized void addJTOrmmaListener(String viewId, IJTOrmmaCallback callback) {
		sListeners.put(viewId, callback);
	}

	public static synchronized IJTOrmmaCallback getJTOrmmaListener(String viewId) {
		return sListeners.get(viewId);
	}
}
