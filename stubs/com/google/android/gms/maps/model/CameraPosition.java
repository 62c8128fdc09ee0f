/*
 * Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps.model), which needs Google
 * Play services and Google's servers. Only what the app calls: the camera's target, zoom, tilt, bearing.
 */
package com.google.android.gms.maps.model;

/** カメラ位置 */
public final class CameraPosition {

	/** 注視点 */
	public final LatLng target;

	/** ズームレベル */
	public final float zoom;

	/** 傾き (度) */
	public final float tilt;

	/** 向き (度) */
	public final float bearing;

	/**
	 * @param target 注視点
	 * @param zoom ズームレベル
	 * @param tilt 傾き (度)
	 * @param bearing 向き (度)
	 */
	public CameraPosition(final LatLng target, final float zoom, final float tilt, final float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	/** CameraPosition の組み立て */
	public static final class Builder {

		private LatLng target;
		private float zoom;
		private float tilt;
		private float bearing;

		/**
		 * @param location 注視点
		 * @return this
		 */
		public Builder target(final LatLng location) {
			this.target = location;
			return this;
		}

		/**
		 * @param zoom ズームレベル
		 * @return this
		 */
		public Builder zoom(final float zoom) {
			this.zoom = zoom;
			return this;
		}

		/**
		 * @param tilt 傾き (度)
		 * @return this
		 */
		public Builder tilt(final float tilt) {
			this.tilt = tilt;
			return this;
		}

		/**
		 * @param bearing 向き (度)
		 * @return this
		 */
		public Builder bearing(final float bearing) {
			this.bearing = bearing;
			return this;
		}

		/**
		 * @return 設定した値の CameraPosition
		 */
		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt, bearing);
		}
	}
}
