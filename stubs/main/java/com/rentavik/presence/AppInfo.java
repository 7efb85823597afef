/*
 * Stand-in for the ad SDK (an ad service is not rebuilt): an installed app that the tracker found.
 */
package com.rentavik.presence;

public class AppInfo {
}
