/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google Play
 * services and Google's servers. Only what the app calls: initialize() calls back at once.
 */
package com.google.android.gms.maps;

import android.content.Context;

/** Maps SDK の初期化 (stand-in: nothing to load, the callback runs at once). */
public final class MapsInitializer {

	/** 地図のレンダラー */
	public enum Renderer {
		/** 最新のレンダラー */
		LATEST
	}

	private MapsInitializer() {
	}

	/**
	 * 初期化してすぐにコールバックを呼ぶ
	 * @param context コンテキスト
	 * @param preferredRenderer 使いたいレンダラー (そのままコールバックへ渡す)
	 * @param callback 初期化完了のコールバック
	 */
	public static void initialize(final Context context, final Renderer preferredRenderer, final OnMapsSdkInitializedCallback callback) {
		callback.onMapsSdkInitialized(preferredRenderer);
	}
}
