/*
 * Edits three sensor settings with seek bars. The first is a master sensitivity from 30 to 70,
 * shown as hundredths. The second is a left-right level from 1 to 5, stored multiplied by ten. The
 * third is a forward correction angle from -45 to 45, stored with negatives encoded as values
 * above 100. initialize fetches the bean and posts a runnable that looks up the views, turns each
 * stored value into a seek position and label, then registers listeners. Progress changes refresh
 * only the labels, and the default text resets all three bars. The back action converts the
 * positions back into stored form, writes them to the bean, sets the result and finishes the
 * activity.
 */
package jp.co.belnonex.ten.display.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSen;

public class Dcv008FragmentSen extends AbstractFragment implements OnSeekBarChangeListener,
        OnClickListener {

    /**
     * センサ感度マスターデフォルト値
     */
    private static final int DEFAULT_SENSORMASTER = 50;

    /**
     * センサ感度マスター上限
     */
    private static final int MAX_SENSORMASTER = 70;

    /**
     * センサ感度マスター下限
     */
    private static final int MIN_SENSORMASTER = 30;

    /**
     * センサ左右軸切替デフォルト値
     */
    private static final int SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT = 1;

    /**
     * センサ左右軸最小値
     */
    private static final int MIN_SENSOR_HORIZONTAL_AXIS = 1;

    /**
     * センサ左右軸最大値
     */
    private static final int MAX_SENSOR_HORIZONTAL_AXIS = 5;

    /**
     * センサ前方向補正デフォルト値
     */
    private static final int DEFAULT_DIRECTION_VALUE = 0;

    /**
     * センサ前方向補正最大値
     */
    private static final int MAX_DIRECTION_VALUE = 45;

    /**
     * センサ前方向補正マイナス値
     */
    private static final int SENSOR_MINUS = 100;

    /**
     * センサ前方向補正角度最大値
     */
    private static final int CENTRE_OFFSET_ANGLE_MAX = 45;

    /**
     * センサ前方向補正角度最小値
     */
    private static final int CENTRE_OFFSET_ANGLE_MIN = -45;

    /**
     * 0.01倍
     */
    private static final float PER_HUNDREDTH = 100.0f;

    /**
     * 0.1倍
     */
    private static final float PER_TENTH = 10.0f;

    /** Activity */
    private AbstractActivity activity = null;
    /** ハンドラ */
    private Handler mainLopper = null;

    /** DCV008で管理する情報Bean（センサー感度設定） */
    private Dcv008ExtraValueSen resultDataSen = null;

    /** センサ感度マスター ＜SEEKBAR＞ */
    private SeekBar seekSensorMaster = null;
    /** センサ左右軸切替 ＜SEEKBAR＞ */
    private SeekBar seekSensorHorizontalAxis = null;
    /** センサ前後軸切替 ＜SEEKBAR＞ */
    private SeekBar seekSensorDirection = null;
    /** センサ感度デフォルト ＜TEXT＞ */
    private TextView textSensorSensDefault = null;

    @Override
    protected void initialize() {
        // The handler and activity reference are created only once. The bean is fetched again on
        // every call.
        if (this.activity == null) {
            this.mainLopper = new Handler(Looper.getMainLooper());
            this.activity = (AbstractActivity) getActivity();
        }

        // 結果格納エリアを取得
        this.resultDataSen = getExtraValue(
                "EXTRA_VALUE_Dcv008Fragment", Dcv008ExtraValueSen.class);

        // Views are filled before listeners are registered, so the initial setProgress calls
        // cannot trigger onProgressChanged against fields that are not yet assigned.
        this.mainLopper.post(new Runnable() {
            public void run() {
                //画面表示
                Dcv008FragmentSen.this.displaySensorSensitivity();
                //イベントレシーバー登録
                Dcv008FragmentSen.this.setCallbackHandler();
            }
        });
    }

    private void setCallbackHandler() {
        // A single listener instance serves all three bars, and onProgressChanged tells them apart
        // by view id.
        this.seekSensorMaster.setOnSeekBarChangeListener(this);
        this.seekSensorHorizontalAxis.setOnSeekBarChangeListener(this);
        this.seekSensorDirection.setOnSeekBarChangeListener(this);
        this.textSensorSensDefault.setOnClickListener(this);
    }

    /**
     * 画面初期表示
     */
    private void displaySensorSensitivity() {
        this.seekSensorMaster = (SeekBar) this.getActivity().findViewById(R.id.seek_master);
        this.seekSensorHorizontalAxis = (SeekBar) this.getActivity().findViewById(
                R.id.seek_horizontal_axis);
        this.seekSensorDirection = (SeekBar) this.getActivity().findViewById(R.id.seek_direction);
        this.textSensorSensDefault = (TextView) this.getActivity().findViewById(R.id.text_ss_default);

        //センサ感度マスターを取得した値にセット
        short sensorMaster = this.resultDataSen.getMaster();
        // An out-of-range master falls back to 50. For example, a stored 80 loads as 50 and is
        // labelled 0.5.
        if (sensorMaster < MIN_SENSORMASTER || sensorMaster > MAX_SENSORMASTER) {
            //取得した値が上限・下限外の場合デフォルト値
            sensorMaster = DEFAULT_SENSORMASTER;
        }

        // 設定値を画面から設定された最大、最小値の間のシーク位置に変換
        final int iPos = Dcv008Fragment.getProgress(this.seekSensorMaster,
                sensorMaster, MAX_SENSORMASTER, MIN_SENSORMASTER);
        // The label is given the value directly, because no listener is attached yet to react to
        // the new position.
        this.seekSensorMaster.setProgress(iPos);
        this.displaySeekMasterValue(sensorMaster);

        // センサ左右軸切替
        int dispHorizontalAxis = (int) (this.resultDataSen.getHorizontalAxis() / PER_TENTH);

        // The stored value is divided by 10 and truncated, so 30 and 35 both become 3. A result
        // outside 1..5, such as 0 or 6, becomes 1.
        if (dispHorizontalAxis < MIN_SENSOR_HORIZONTAL_AXIS
                || dispHorizontalAxis > MAX_SENSOR_HORIZONTAL_AXIS) {
            // 設定値が範囲外の場合デフォルト値
            dispHorizontalAxis = SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT;
        }
        // シーク位置は0始まり
        this.seekSensorHorizontalAxis.setProgress(dispHorizontalAxis - 1);
        this.displaySeekLRValue(dispHorizontalAxis);

        //センサ前後軸切替
        short dispDirection = this.getDispDirection(this.resultDataSen.getDirection());
        // Adding 45 maps -45..45 onto positions 0..90. For example, -15 becomes position 30.
        final int directionPos = dispDirection + CENTRE_OFFSET_ANGLE_MAX;
        this.seekSensorDirection.setProgress(directionPos);
        this.displaySeekDirection(directionPos);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
        final int id = seekBar.getId();
        switch (id) {
        case R.id.seek_master:
            // The label is derived through getValue with the same bounds used by getProgress when
            // loading, not from the raw progress. The two helpers must stay paired.
            this.displaySeekMasterValue(Dcv008Fragment.getValue(
                    this.seekSensorMaster, MAX_SENSORMASTER,
                    MIN_SENSORMASTER));
            break;
        case R.id.seek_horizontal_axis:
            // Positions are zero-based, so adding one shows 1..5.
            this.displaySeekLRValue(progress + 1);
            break;
        case R.id.seek_direction:
            // The raw position is passed on, and displaySeekDirection subtracts 45 to show the
            // signed angle.
            this.displaySeekDirection(progress);
            break;
        default:
            break;
        }
    }

    @Override
    public int getFragmentId() {
        return R.layout.ften_custom_dcv008_row_child_sensor;
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        onClickMenuBack();
        return false;
    }

    @Override
    public void onDestroy() {
        // activity
        this.activity = null;

        // ハンドラ
        this.mainLopper.removeCallbacksAndMessages(null);
        this.mainLopper = null;

        // 結果格納エリア
        this.resultDataSen = null;

        // センサ感度マスター
        this.seekSensorMaster = null;
        // センサ左右軸切替
        this.seekSensorHorizontalAxis = null;
        // センサ前後軸切替
        this.seekSensorDirection = null;
        // センサ感度デフォルト
        this.textSensorSensDefault = null;

        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        switch (id) {
        // Only the default text view is registered for clicks, so other ids fall through.
        case R.id.text_ss_default:
            this.onClickDefaultSenSorSensitivity();
            break;
        default:
            break;
        }
    }

    /**
     * 指定の前後軸位置をテキストに表示
     *
     * @param currentDirectionPos
     *            現在の前後軸位置
     */
    private void displaySeekDirection(final int currentDirectionPos) {
        // 値を-45～45の範囲で表示変換
        final int dispDirection = currentDirectionPos - CENTRE_OFFSET_ANGLE_MAX;
        // 前方向補正値TextViewを取得
        final TextView textDirectionValue = (TextView) this.getActivity().findViewById(
                R.id.lbl_direction_value);
        // 計算後の値を表示
        textDirectionValue.setText(String.valueOf(dispDirection));
    }

    /**
     * 感度マスター値を表示する
     *
     * @param masterSeekPos
     *            感度マスター値
     */
    private void displaySeekMasterValue(final int masterSeekPos) {
        // 画面表示値を0.01倍した値で表示する
        final float dispMasterPos = masterSeekPos / PER_HUNDREDTH;
        // 感度マスター値TextViewを取得
        final TextView textMasterValue = (TextView) this.getActivity().findViewById(R.id.lbl_master_value);
        // 計算後の値を表示
        textMasterValue.setText(String.valueOf(dispMasterPos));
    }

    /**
     * 左右軸位置を表示する
     *
     * @param lrSeekPos
     *            左右軸位置
     */
    private void displaySeekLRValue(final int lrSeekPos) {
        // The argument is already 1-based and is shown unchanged.
        // 左右軸切替値TextViewを取得
        final TextView textLRValue = (TextView) this.getActivity().findViewById(R.id.lbl_LR_value);
        // 値を表示
        textLRValue.setText(String.valueOf(lrSeekPos));
    }

    /**
     * 画面表示用にマイナスの符号をつける処理
     *
     * @param value
     *            現在値
     * @return マイナス符号つき計算後の値
     */
    private short getDispDirection(final short value) {
        // Values above 100 encode negative angles. For example, 115 gives -(115 % 100) = -15.
        // Exactly 100 is left as 100 and is then zeroed by the range check below.
        short dispValue = value;
        if (value > SENSOR_MINUS) {
            dispValue = (short) (-(value % SENSOR_MINUS));
        }
        // 値が異常な場合は0で補正する
        if ((dispValue < CENTRE_OFFSET_ANGLE_MIN)
                || (dispValue > CENTRE_OFFSET_ANGLE_MAX)) {
            // Any decoded value outside -45..45 is shown as 0. For example, 146 decodes to -46 and
            // becomes 0.
            dispValue = 0;
        }
        return dispValue;
    }

    /**
     * 実際に渡す値(マイナス値を100以上の値に変換)を返す
     *
     * @param value
     *            現在値
     * @return value
     */
    private short getCorrectDirection(final short value) {
        short correctValue = value;
        // This is the inverse of getDispDirection. For example, -15 gives -(-15 % 100) + 100 =
        // 115. Zero and positive angles pass through unchanged, so every angle in -45..45 survives
        // the round trip.
        if (value < 0) {
            correctValue = (short) (-(value % SENSOR_MINUS) + SENSOR_MINUS);
        }
        return correctValue;
    }

    /**
     * バックキー&戻るボタン押下
     *
     * ・設定情報取得・設定
     * 画面が閉じる
     */
    public final void onClickMenuBack() {
        // センサ感度マスター状態取得・設定
        final short sensorMaster = (short) Dcv008Fragment.getValue(
                this.seekSensorMaster, MAX_SENSORMASTER, MIN_SENSORMASTER);
        // The master is read back through getValue with the same bounds that were used to place
        // the bar.
        this.resultDataSen.setMaster(sensorMaster);

        // センサ左右軸切替・前後軸切替
        short sensorHorizontalAxis = (short) ((this.seekSensorHorizontalAxis
                .getProgress() + 1) * PER_TENTH);
        // A position of 2 is stored as (2 + 1) × 10 = 30, which the loader divides back to 3.
        this.resultDataSen.setHorizontalAxis(sensorHorizontalAxis);

        // Progress minus 45 gives the signed angle. For example, position 30 gives -15, which is
        // stored as 115.
        final short seekSensorDirectionValue = (short) (this.seekSensorDirection.getProgress() - CENTRE_OFFSET_ANGLE_MAX);
        this.resultDataSen.setDirection(this.getCorrectDirection(seekSensorDirectionValue));
        // 結果をセット
        this.setResultData(this.resultDataSen);

        // 画面を閉じる
        this.activity.finish();
    }

    /**
     * センサ感度デフォルト押下
     */
    private void onClickDefaultSenSorSensitivity() {
        //センサ感度マスターをデフォルト値にセット
        int iPos = Dcv008Fragment.getProgress(this.seekSensorMaster,
                DEFAULT_SENSORMASTER, MAX_SENSORMASTER, MIN_SENSORMASTER);
        // Each label is set explicitly after setProgress, so it shows the default whether or not
        // setProgress notifies the listener.
        this.seekSensorMaster.setProgress(iPos);
        this.displaySeekMasterValue(DEFAULT_SENSORMASTER);

        // センサ左右軸切替
        this.seekSensorHorizontalAxis.setProgress(SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT
                - 1);
        this.displaySeekLRValue(SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT);

        // The default angle 0 sits at the middle position 45.
        this.seekSensorDirection.setProgress(DEFAULT_DIRECTION_VALUE
                + CENTRE_OFFSET_ANGLE_MAX);
        this.displaySeekDirection(DEFAULT_DIRECTION_VALUE + CENTRE_OFFSET_ANGLE_MAX);
    }

    /**
     * Touch start and end need no handling, because labels update through onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
