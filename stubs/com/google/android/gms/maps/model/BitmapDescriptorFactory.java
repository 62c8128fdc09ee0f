/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps.model), which needs Google
 * Play services and Google's servers. Only what the app calls.
 */
package com.google.android.gms.maps.model;

/** BitmapDescriptor の生成 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * @param resourceId drawable のリソースID
	 * @return そのリソースのアイコン
	 */
	public static BitmapDescriptor fromResource(final int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
