/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps.model), which needs Google
 * Play services and Google's servers. Holds the drawable resource id of a marker icon; the map's plain
 * view decodes and shows it.
 */
package com.google.android.gms.maps.model;

/** マーカーのアイコン (リソースID) */
public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(final int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * @return drawable のリソースID
	 */
	public int getResourceId() {
		return resourceId;
	}
}
