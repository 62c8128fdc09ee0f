/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google Play
 * services and Google's servers. Keeps the camera and markers the app sets, shows them in the
 * SupportMapFragment's plain view, and snapshots that view.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 地図 (SupportMapFragment.getMapAsync で渡される) */
public final class GoogleMap {

	/** ビューの大きさが 0 のときのスナップショットの大きさ (px) */
	private static final int SNAPSHOT_SIZE_DEF = 256;

	/** 表示先のフラグメント */
	private final SupportMapFragment fragment;

	/** 現在のカメラ位置 */
	private CameraPosition camera = new CameraPosition(new LatLng(0D, 0D), 0f, 0f, 0f);

	/** 置かれたマーカーの位置 */
	private final List<LatLng> markerPositions = new ArrayList<>();

	/** 置かれたマーカーのアイコン (null はアイコンなし) */
	private final List<BitmapDescriptor> markerIcons = new ArrayList<>();

	GoogleMap(final SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	/** スナップショット完了のコールバック */
	public interface SnapshotReadyCallback {

		/**
		 * @param snapshot 地図のビューを描いた画像
		 */
		void onSnapshotReady(Bitmap snapshot);
	}

	/** カメラ移動完了のコールバック */
	public interface CancelableCallback {

		/** 移動が終わった */
		void onFinish();
	}

	/**
	 * @return 現在のカメラ位置
	 */
	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * カメラを移動する (すぐに移動し、コールバックがあれば onFinish を呼ぶ)
	 * @param update 移動先
	 * @param durationMs アニメーション時間 (ms)
	 * @param callback 完了のコールバック (null 可)
	 */
	public void animateCamera(final CameraUpdate update, final int durationMs, final CancelableCallback callback) {
		camera = update.position;
		redraw();
		if (null != callback) callback.onFinish();
	}

	/**
	 * マーカーを置く (その時点の位置とアイコンを写し取る)
	 * @param options マーカーの設定
	 */
	public void addMarker(final MarkerOptions options) {
		markerPositions.add(options.getPosition());
		markerIcons.add(options.getIcon());
		redraw();
	}

	/** マーカーをすべて消す */
	public void clear() {
		markerPositions.clear();
		markerIcons.clear();
		redraw();
	}

	/**
	 * 地図のビューを画像にする (ビューの大きさが 0 なら固定の大きさ)
	 * @param callback 画像を受け取るコールバック
	 */
	public void snapshot(final SnapshotReadyCallback callback) {
		View view = fragment.getView();
		boolean sized = null != view && view.getWidth() > 0 && view.getHeight() > 0;
		Bitmap bitmap = Bitmap.createBitmap(sized ? view.getWidth() : SNAPSHOT_SIZE_DEF,
				sized ? view.getHeight() : SNAPSHOT_SIZE_DEF, Bitmap.Config.ARGB_8888);
		if (null != view) view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	/** カメラとマーカーをフラグメントのビューに表示する (ビューがなければ何もしない) */
	void redraw() {
		if (null == fragment.txtPosition) return;
		StringBuilder text = new StringBuilder(String.format(Locale.US, "camera %.6f,%.6f zoom %.1f",
				camera.target.latitude, camera.target.longitude, camera.zoom));
		BitmapDescriptor icon = null;
		for (int i = 0; i < markerPositions.size(); i++) {
			LatLng position = markerPositions.get(i);
			text.append(String.format(Locale.US, "\nmarker %.6f,%.6f", position.latitude, position.longitude));
			icon = markerIcons.get(i);
		}
		fragment.txtPosition.setText(text);
		if (null == icon) {
			fragment.imgMarker.setImageDrawable(null);
		} else {
			fragment.imgMarker.setImageResource(icon.getResourceId());
		}
	}
}
