/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google Play
 * services and Google's servers. Only what the app calls.
 */
package com.google.android.gms.maps;

/** 地図の準備完了のコールバック */
public interface OnMapReadyCallback {

	/**
	 * @param googleMap 使える地図
	 */
	void onMapReady(GoogleMap googleMap);
}
