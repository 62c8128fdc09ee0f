/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which needs Google Play
 * services and Google's servers. A plain fragment instead of a map: a FrameLayout holding an ImageView
 * (child 0, the last marker's icon) and a TextView (child 1, the camera and marker positions as text).
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** 地図のフラグメント (レイアウトの &lt;fragment android:name=...&gt; で置く) */
public class SupportMapFragment extends Fragment {

	/** このフラグメントの地図 */
	private final GoogleMap map = new GoogleMap(this);

	/** ビューができるのを待つコールバック */
	private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

	/** マーカーのアイコン */
	ImageView imgMarker = null;

	/** カメラとマーカーの位置 */
	TextView txtPosition = null;

	/** {@inheritDoc} */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(inflater.getContext());
		layout.setBackgroundColor(Color.WHITE);
		imgMarker = new ImageView(inflater.getContext());
		layout.addView(imgMarker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		txtPosition = new TextView(inflater.getContext());
		txtPosition.setTextColor(Color.BLACK);
		layout.addView(txtPosition, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		map.redraw();
		return layout;
	}

	/** {@inheritDoc} */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
		pendingCallbacks.clear();
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(map);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imgMarker = null;
		txtPosition = null;
	}

	/**
	 * 地図を渡す (ビューがあればすぐに、なければ onViewCreated で)
	 * @param callback 地図を受け取るコールバック
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (null != getView()) {
			callback.onMapReady(map);
		} else {
			pendingCallbacks.add(callback);
		}
	}
}
