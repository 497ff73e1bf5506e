/* Stand-in for the Amazon Mobile Ads SDK's registration: it keeps the app key that requests go out under. */
package com.amazon.device.ads;

public class AdRegistration {
	private static String appKey;

	public static void setAppKey(String key) {
		// Stored only; unlike the SDK, no request here carries the key.
		appKey = key;
	}
}
