/*
 * Turns raw sensor angles from OrientationEventListener into VERTICAL, HORIZONTAL or
 * REVERSE_HORIZONTAL, and tells a listener when the device reaches the one orientation it was
 * built for. onOrientationChanged folds each angle to its distance from the nearest of 0 and 180
 * degrees. judgeOrientation then applies a hysteresis band to that distance, starting from the
 * last stored orientation: over 60 to leave VERTICAL, under 30 to leave HORIZONTAL. When the
 * system auto-rotate setting is off, each reading instead locks the activity to its current screen
 * orientation through getScreenOrientation. A notification fires only after at least one reading
 * outside the target has been seen.
 */
package jp.co.belnonex.ten.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 *
 * 端末の向きを感知するハンドラです。
 *
 */
public final class DeviceOrientationEventHandler extends OrientationEventListener {

    /**
     * DeviceOrientationEventハンドラOrientation定義
     *
     * @see OrientationEventListener
     */
    public enum Orientation {
        IGNORE, VERTICAL, HORIZONTAL, REVERSE_HORIZONTAL
    };

    /**
     * 垂直の閾値（変更タイミング）
     */
    private static final int THRESHOLD_VALUE_VERTICAL = 30;

    /**
     * 水平の閾値（変更タイミング）
     */
    private static final int THRESHOLD_VALUE_HORIZONTAL = 60;

    /**
     * 角度定数（90度）
     */
    private static final int DEGREE_90 = 90;

    /**
     * 角度定数（180度）
     */
    private static final int DEGREE_180 = 180;

    /**
     * DeviceOrientationEventリスナーハンドラ
     */
    private final DeviceOrientationEvent listener;

    /**
     * 対象となる向き
     */
    private final Orientation targetOrientation;

    /**
     * 直前の向き
     */
    private Orientation prevOrientation = Orientation.IGNORE;

    /**
     * 向き変更の通知許可フラグ
     */
    private boolean isChangeEnabled = false;
    
    /**
     * コンテキスト
     */
    private final Activity context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param targetOrientation 向き対象
     * @param listener リスナーハンドラ
     */
    public DeviceOrientationEventHandler(final Activity context, final Orientation targetOrientation,
            final DeviceOrientationEvent listener) {
        super(context);
        this.context = context;
        this.targetOrientation = targetOrientation;
        this.listener = listener;
        // The start state is the opposite of the target, so the judgement in judgeOrientation
        // begins outside it. Any target other than VERTICAL, IGNORE included, starts from
        // VERTICAL.
        this.prevOrientation = this.targetOrientation == Orientation.VERTICAL ? Orientation.HORIZONTAL : Orientation.VERTICAL;
    }
    
    /**
     * 本端末の設定による端末の自動回転の可否を取得します。
     *
     * Accelerometer_rotationの値は0 or 1 (0:NG/1:OK)で返却される。
     *
     * @param activity
     * @return　OK/NG(true/false)
     */
    private boolean getAccelerometerRotation(final Activity activity) {
        boolean result = false;
        try {
            // Any positive value counts as auto-rotate on. When the setting is absent the
            // exception is printed and the result stays false, which onOrientationChanged treats
            // as rotation locked.
            int rotationStatus = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (rotationStatus > 0) {
                result = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 現在の画面の回転と縦横サイズから、固定する画面向きを取得します。
     *
     * @param activity
     * @return ActivityInfoの画面向き
     */
    private int getScreenOrientation(Activity activity) {
        // The first branch covers screens taller than wide at 0/180, the second covers the rest.
        // Example: 1920x1080 at ROTATION_90 gives LANDSCAPE. A square screen (width == height)
        // takes the second branch. ROTATION_180 maps to reverse portrait.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int screenOrientation = 0;

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Example: 1080x1920 reported at ROTATION_90 fails the test above and yields
            // REVERSE_PORTRAIT, while 1920x1080 at ROTATION_0 yields LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return screenOrientation;
    }

    /**
     * 端末の向き変更が発生します。
     *
     * @param axis orientation[degrees]
     */
    @Override
    public void onOrientationChanged(final int axis) {
        Log.d("Debug", "orientation : " + axis);
        // OrientationEventListener passes ORIENTATION_UNKNOWN (-1) when the device lies close to
        // flat, so such readings leave all state unchanged.
        if (axis < 0) {    // 取得不可
            return;
        }

        // With auto-rotate off, every reading re-locks the activity to the orientation the screen
        // has now and skips the judgement, so prevOrientation and isChangeEnabled keep their
        // values.
        if(!getAccelerometerRotation(this.context)) {
            this.context.setRequestedOrientation(getScreenOrientation(context));
            return;
        }

        boolean isReverseHorizontal = false;
        // Only the reading that leaves VERTICAL can be marked reverse. A HORIZONTAL target reached
        // at an angle below 180 (for example 80) is reported as REVERSE_HORIZONTAL, and one
        // reached at 270 as HORIZONTAL. Later readings, whose prev is HORIZONTAL, report
        // HORIZONTAL.
        if (this.prevOrientation == Orientation.VERTICAL && axis < DEGREE_180) {
            isReverseHorizontal = true;
        }

        boolean isRegularHorizontal = false;
        // True for angles strictly between 90 and 270, where the device is turned past sideways
        // towards upside down.
        int regularHorizontalAxis = DEGREE_180 - axis;
        if (Math.abs(regularHorizontalAxis) < DEGREE_90) {
            isRegularHorizontal = true;
        }

        // Folds the angle to its distance from the nearest of 0 and 180, in the range 0 to 90: 45
        // -> 135 -> 45, 300 -> 120 -> 60, 200 -> 20, 0 -> 180 -> 0.
        regularHorizontalAxis = Math.abs(regularHorizontalAxis);
        if (DEGREE_90 < regularHorizontalAxis) {
            regularHorizontalAxis = DEGREE_180 - regularHorizontalAxis;
            regularHorizontalAxis = Math.abs(regularHorizontalAxis);
        }

        Orientation current = judgeOrientation(this.prevOrientation, regularHorizontalAxis);
        // An upside-down device folds close to 0 (180 -> 0) and is judged VERTICAL, so every
        // reading between 90 and 270 that was judged VERTICAL is turned into HORIZONTAL.
        if (current == Orientation.VERTICAL && isRegularHorizontal) {
            current = Orientation.HORIZONTAL;
        }

        boolean isTarget = false;
        if (this.targetOrientation == current) {
            isTarget = true;
            if (this.targetOrientation == Orientation.HORIZONTAL && isReverseHorizontal) {
                current = Orientation.REVERSE_HORIZONTAL;
            }
        }else {
            // Set once any reading falls outside the target and never cleared. From then on, every
            // reading judged as the target notifies the listener again, not just the first.
            isChangeEnabled = true;
        }

        // 変更
        if (isTarget) {
            if (isChangeEnabled) {
                this.listener.onOrientated(current);
            }
        }

        // Stored even when nothing is notified, so the thresholds keep tracking the device. A
        // reverse landscape is stored as HORIZONTAL, the state judgeOrientation goes on from.
        this.prevOrientation = (current == Orientation.REVERSE_HORIZONTAL) ? Orientation.HORIZONTAL : current;
    }


    /**
     * 向きを判定します。
     *
     * @param prev 直前の方向
     * @param axis ファクタ
     * @return 方向
     */
    private Orientation judgeOrientation(final Orientation prev, final int axis) {


        // Example: from VERTICAL, 70 turns HORIZONTAL and 50 stays VERTICAL. From HORIZONTAL, 25
        // turns VERTICAL and 40 stays HORIZONTAL.
        switch (prev) {
            case VERTICAL:
                if (THRESHOLD_VALUE_HORIZONTAL < axis) {
                    return Orientation.HORIZONTAL;
                } else {
                    return Orientation.VERTICAL;
                }
            case HORIZONTAL:
                if (axis < THRESHOLD_VALUE_VERTICAL) {
                    return Orientation.VERTICAL;
                } else {
                    return Orientation.HORIZONTAL;
                }
            default:
                return Orientation.IGNORE;
        }
    }

    /**
     * DeviceOrientationEventリスナー
     */
    public interface DeviceOrientationEvent {

        /**
         * 端末の向きが変更された時
         *
         * @param orientation 向き
         */
        public void onOrientated(Orientation orientation);
    }
}
