/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest): built and handed
 * to AdView.loadAd, it carries nothing the stand-in uses.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
