/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google Play
 * services and Google's servers. Only what the app calls.
 */
package com.google.android.gms.maps;

/** Maps SDK 初期化完了のコールバック */
public interface OnMapsSdkInitializedCallback {

	/**
	 * @param renderer 使われるレンダラー
	 */
	void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
