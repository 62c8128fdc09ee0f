/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps.model), which needs Google
 * Play services and Google's servers. Only what the app calls; GoogleMap.addMarker copies the values.
 */
package com.google.android.gms.maps.model;

/** マーカーの設定 */
public final class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;
	private boolean flat;

	/**
	 * @param latlng マーカーの位置
	 * @return this
	 */
	public MarkerOptions position(final LatLng latlng) {
		this.position = latlng;
		return this;
	}

	/**
	 * @param iconDescriptor アイコン
	 * @return this
	 */
	public MarkerOptions icon(final BitmapDescriptor iconDescriptor) {
		this.icon = iconDescriptor;
		return this;
	}

	/**
	 * @param u アイコン内の横位置 (0.0～1.0)
	 * @param v アイコン内の縦位置 (0.0～1.0)
	 * @return this
	 */
	public MarkerOptions anchor(final float u, final float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	/**
	 * @param flat 地図に平坦に置くか
	 * @return this
	 */
	public MarkerOptions flat(final boolean flat) {
		this.flat = flat;
		return this;
	}

	/**
	 * @return マーカーの位置
	 */
	public LatLng getPosition() {
		return position;
	}

	/**
	 * @return アイコン (未設定時 null)
	 */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
