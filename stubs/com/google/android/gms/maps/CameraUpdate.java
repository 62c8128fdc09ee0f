/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google Play
 * services and Google's servers. Only what the app calls: a camera move to a given position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** カメラの移動 (CameraUpdateFactory が作る) */
public final class CameraUpdate {

	/** 移動先のカメラ位置 */
	final CameraPosition position;

	CameraUpdate(final CameraPosition position) {
		this.position = position;
	}
}
