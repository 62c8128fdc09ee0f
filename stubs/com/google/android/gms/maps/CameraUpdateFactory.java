/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google Play
 * services and Google's servers. Only what the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** CameraUpdate の生成 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * @param cameraPosition 移動先のカメラ位置
	 * @return そこへ移動する CameraUpdate
	 */
	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
