/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps.model), which needs Google
 * Play services and Google's servers. Only what the app calls: a latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

/** 緯度経度 */
public final class LatLng {

	/** 緯度 (度) */
	public final double latitude;

	/** 経度 (度) */
	public final double longitude;

	/**
	 * @param latitude 緯度 (度)
	 * @param longitude 経度 (度)
	 */
	public LatLng(final double latitude, final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
