/*
 * Stand-in for the ad SDK (an ad service is not rebuilt): the callback that an expandable ad's
 * expand, collapse and hide events reach.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

public interface IJTOrmmaCallback {
	void onCollapse(String adId);
	void onExpand(String adId);
	void onHide(String adId);
}
