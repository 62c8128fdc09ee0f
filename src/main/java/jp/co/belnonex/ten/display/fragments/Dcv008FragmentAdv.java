/*
 * Lets the user switch a recording mode on or off and choose a file count from 1 to 100, and shows
 * an estimated recording time and storage size for that count. initialize fetches the result bean
 * and posts work to the main looper. That work looks up the views, fills them from the bean, and
 * only then attaches this fragment as the listener. Switch changes show or hide the related rows,
 * and seek bar changes recompute both estimates. The back action copies the switch state and file
 * count into the bean, hands it over with setResultData and finishes the activity.
 */
package jp.co.belnonex.ten.display.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;

import java.math.BigDecimal;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueAdv;

public class Dcv008FragmentAdv extends AbstractFragment implements
        OnCheckedChangeListener, OnSeekBarChangeListener {

    /**
     * Byte codes compared against the quality read from the bean. A value matching none of them
     * keeps whatever default the surrounding switch started with.
     */
    private class QualityLevel {
        // 高画質
        private static final byte HIGHQUALITY = 0;
        // 標準画質
        private static final byte STANDARDQUALITY = 1;
        // 長時間画質
        private static final byte LONGTIMEQUALITY = 2;
    };

    /**
     * Per-file figures for each quality. Each is divided by PER_MINUTES and multiplied by the file
     * count to give the displayed recording time.
     */
    private static final int HIGH_QUALITY_RECORDING_TIME = 40;
    private static final int NORMAL_QUALITY_RECORDING_TIME = 52;
    private static final int LONG_TIME_QUALITY_RECORDING_TIME = 79;
    /**
     * Bounds for the file count. The seek bar progress is always the count minus one, so count 1
     * is progress 0 and count 100 is progress 99.
     */
    private static final int MAX_ADVENTURE_RECORDING_FILECOUNT = 100;
    private static final int MIN_ADVENTURE_RECORDING_FILECOUNT = 1;
    // 1ファイルあたり約36MB
    private static final float VIDEO_RECORDING_SIZE = 36;
    // 1024MB=1GB
    private static final float PER_GIGABYTE = 1024;
    // 60s=1分
    private static final float PER_MINUTES = 60;

    /** Activity */
    private AbstractActivity activity = null;

    /** ハンドラ */
    private Handler mainLopper = null;
    /** DCV008で管理する情報Bean（冒険録機能） */
    private Dcv008ExtraValueAdv resultDataAdv = null;

    /** 冒険録画モード */
    private Switch swAdvAdventureMode = null;
    /** 冒険録画ファイル数<SEEKBAR> */
    private SeekBar seekAdvFileCount = null;
    /** 冒険録画容量<TEXT> */
    private TextView txtAdvRecordingMemory = null;
    /** 冒険録画時間<TEXT> */
    private TextView txtAdvRecordingTime = null;
    /** layout_adv_memory_allocate<LinearLayout> */
    private LinearLayout layoutAdvMemoryAllocate = null;
    /** layout_adv_memory_label<LinearLayout> */
    private LinearLayout layoutAdvMemoryLabel = null;
    /** layout_adv_note<LinearLayout> */
    private LinearLayout layoutAdvNote = null;
    /** layout_adv_seek_label<LinearLayout> */
    private LinearLayout layoutAdvSeekLabel = null;

    @Override
    protected void initialize() {
        // The handler and activity reference are created only on the first call. Later calls reuse
        // them but still fetch the bean again.
        if (activity == null) {
            mainLopper = new Handler(Looper.getMainLooper());
            activity = (AbstractActivity) getActivity();
        }

        // 結果格納エリアを取得
        resultDataAdv = getExtraValue(
                "EXTRA_VALUE_Dcv008FragmentAdv", Dcv008ExtraValueAdv.class);

        // Defers view lookup to the main thread. Listeners are attached only after the views are
        // filled, so the initial setChecked and setProgress calls cannot reach onCheckedChanged or
        // onProgressChanged while the fields are still being set.
        mainLopper.post(new Runnable() {
            public void run() {
                displayAdventureMode();
                setCallbackHandler();
            }
        });

    }

    @Override
    public int getFragmentId() {
        return R.layout.ften_custom_dcv008_row_child_adventure;
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // The back key saves and closes through the same path as the menu back button. The
        // activity has already been asked to finish when false is returned.
        onClickMenuBack();
        return false;
    }

    @Override
    public void onDestroy() {
        // activity
        this.activity = null;
        // UI
        this.swAdvAdventureMode = null;
        this.seekAdvFileCount = null;
        this.txtAdvRecordingMemory = null;
        this.txtAdvRecordingTime = null;
        this.layoutAdvMemoryAllocate = null;
        this.layoutAdvMemoryLabel = null;
        this.layoutAdvNote = null;
        this.layoutAdvSeekLabel = null;
        // ハンドラ
        this.mainLopper.removeCallbacksAndMessages(null);
        this.mainLopper = null;
        // 結果格納エリア
        this.resultDataAdv = null;

        // The superclass is called only after every field has been released.
        super.onDestroy();
    }

    /**
     * 画面初期表示
     */
    private void displayAdventureMode() {
        this.swAdvAdventureMode = (Switch) this.getActivity().findViewById(R.id.sw_adv_mode);
        this.seekAdvFileCount = (SeekBar) this.getActivity().findViewById(R.id.seek_adventure);
        this.txtAdvRecordingTime = (TextView) this.getActivity().findViewById(R.id.txt_adv_time);
        this.txtAdvRecordingMemory = (TextView) this.getActivity().findViewById(
                R.id.txt_adv_memory);
        this.layoutAdvMemoryAllocate = (LinearLayout) this.getActivity().findViewById(
                R.id.layout_adv_memory_allocate);
        this.layoutAdvMemoryLabel = (LinearLayout) this.getActivity().findViewById(
                R.id.layout_adv_memory_label);
        this.layoutAdvNote = (LinearLayout) this.getActivity().findViewById(R.id.layout_adv_note);
        this.layoutAdvSeekLabel = (LinearLayout) this.getActivity().findViewById(
                R.id.layout_adv_seek_label);

        // 冒険録画モード
        this.swAdvAdventureMode.setChecked(this.resultDataAdv.isSwAdvMode());
        // 冒険録画ファイル数
        // 範囲外の場合画面値を最大面合わせる
        short advRecordingFileCount = this.resultDataAdv.getRecordingFileCount();
        // An out-of-range count is replaced by the maximum, not the nearer bound. For example, a
        // stored 0 or 150 is both shown as 100.
        if (advRecordingFileCount < MIN_ADVENTURE_RECORDING_FILECOUNT
                || advRecordingFileCount > MAX_ADVENTURE_RECORDING_FILECOUNT) {
            advRecordingFileCount = MAX_ADVENTURE_RECORDING_FILECOUNT;
        }
        // 0始まり
        this.seekAdvFileCount.setProgress(advRecordingFileCount - 1);
        // 現在の冒険録画モード状態により冒険録画モード部UI表示制御
        this.setAdventureModeOnOff(this.resultDataAdv.isSwAdvMode());
        // The time figure starts at the high-quality value, so an unknown quality code is
        // estimated as high quality here. displayAdventureRecordingTime starts from standard
        // quality instead.
        byte quality = this.resultDataAdv.getQuality();
        // 画質によって保存する時間
        float qualityRecordingTime = HIGH_QUALITY_RECORDING_TIME / PER_MINUTES;
        switch (quality) {
        case QualityLevel.HIGHQUALITY:
            qualityRecordingTime = HIGH_QUALITY_RECORDING_TIME / PER_MINUTES;
            break;
        case QualityLevel.STANDARDQUALITY:
            qualityRecordingTime = NORMAL_QUALITY_RECORDING_TIME / PER_MINUTES;
            break;
        case QualityLevel.LONGTIMEQUALITY:
            qualityRecordingTime = LONG_TIME_QUALITY_RECORDING_TIME / PER_MINUTES;
        }
        // 冒険録画時間
        this.txtAdvRecordingTime.setText(String.valueOf(calcRecordingTime(qualityRecordingTime,
                advRecordingFileCount).intValue()));

        // 冒険録画容量
        this.txtAdvRecordingMemory.setText(String.valueOf(calcRecordingSize(advRecordingFileCount)));
    }

    /**
     * 冒険録画モードのON/OFF状況により画面UIの表示制御
     * 
     * @param isCheckAdvMode
     *            true:ONの場合、false:OFFの場合
     */
    private void setAdventureModeOnOff(final boolean isCheckAdvMode) {
        // All five parts follow the switch together. GONE also removes them from layout, so the
        // rows below move up when the mode is off.
        this.seekAdvFileCount.setVisibility(isCheckAdvMode ? View.VISIBLE : View.GONE);
        this.layoutAdvMemoryAllocate.setVisibility(isCheckAdvMode ? View.VISIBLE : View.GONE);
        this.layoutAdvMemoryLabel.setVisibility(isCheckAdvMode ? View.VISIBLE : View.GONE);
        this.layoutAdvNote.setVisibility(isCheckAdvMode ? View.VISIBLE : View.GONE);
        this.layoutAdvSeekLabel.setVisibility(isCheckAdvMode ? View.VISIBLE : View.GONE);
    }

    /**
     * 冒険録画時間計算
     * 
     * @param qualityRecordingTime
     *            画質によって保存する時間
     * @return 指定の画質、ファイル数での保存時間
     */
    private BigDecimal calcRecordingTime(final float qualityRecordingTime,
            final short advRecordingFileCount) {
        // ファイル数で保存時間を算出する
        return new BigDecimal(qualityRecordingTime * advRecordingFileCount).setScale(0,
                BigDecimal.ROUND_UP);
    }

    /**
     * 冒険録画容量計算
     * 
     * @param advRecordingFileCount
     *            冒険録画ファイル数
     * @return 冒険録画容量
     */
    private double calcRecordingSize(final short advRecordingFileCount) {
        // 冒険録画ファイル数*1ファイルあたりのサイズ(MB単位)÷1024(GB単位)
        final BigDecimal recordingSize = new BigDecimal(advRecordingFileCount * VIDEO_RECORDING_SIZE
                / PER_GIGABYTE)
                .setScale(2, BigDecimal.ROUND_UP);
        // The size is count × 36 / 1024, rounded up to two decimals. For example, 10 files give
        // 0.3515625, shown as 0.36, and 100 files give 3.515625, shown as 3.52.
        return recordingSize.doubleValue();
    }

    /**
     * 冒険録画時間表示
     * 
     * @param currentQuality
     *            現在の画質
     *
     *
     */
    private void displayAdventureRecordingTime(final byte currentQuality) {

        // 画質によって時間
        float qualityRecordingTime = NORMAL_QUALITY_RECORDING_TIME / PER_MINUTES;
        // Quality comes from the bean, not from a control in this fragment, so only the file count
        // changes between calls.
        switch (currentQuality) {
        case QualityLevel.HIGHQUALITY:
            qualityRecordingTime = HIGH_QUALITY_RECORDING_TIME / PER_MINUTES;
            break;
        case QualityLevel.STANDARDQUALITY:
            qualityRecordingTime = NORMAL_QUALITY_RECORDING_TIME / PER_MINUTES;
            break;
        case QualityLevel.LONGTIMEQUALITY:
            qualityRecordingTime = LONG_TIME_QUALITY_RECORDING_TIME / PER_MINUTES;
            break;
        }
        // Turns the zero-based progress back into a count. The time is the per-file figure ÷ 60 ×
        // count, rounded up to a whole number. For example, standard quality with 10 files gives
        // 52 ÷ 60 × 10 ≈ 8.67, displayed as 9.
        final short advRecordingFileCount = (short) (this.seekAdvFileCount.getProgress() + 1);
        // 冒険録画保存時間
        this.txtAdvRecordingTime.setText(String.valueOf(calcRecordingTime(qualityRecordingTime,
                advRecordingFileCount).intValue()));

        // 冒険録画容量
        this.txtAdvRecordingMemory.setText(String.valueOf(calcRecordingSize(advRecordingFileCount)));
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
        // The id check lets one listener serve several seek bars. Only seek_adventure is handled,
        // and any other id is ignored.
        final int id = seekBar.getId();
        switch (id) {
        case R.id.seek_adventure:
            displayAdventureRecordingTime(this.resultDataAdv.getQuality());
            break;
        default:
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(
            final CompoundButton buttonView, final boolean isChecked) {
        // Visibility follows the switch at once. The bean's mode is written only in
        // onClickMenuBack, so leaving by another route does not store it.
        final int id = buttonView.getId();
        switch (id) {
        case R.id.sw_adv_mode:
            this.setAdventureModeOnOff(isChecked);
            break;
        default:
            break;
        }
    }

    private void setCallbackHandler() {
        // Must run after displayAdventureMode, because both fields are null until the views are
        // looked up there.
        this.swAdvAdventureMode.setOnCheckedChangeListener(this);
        this.seekAdvFileCount.setOnSeekBarChangeListener(this);
    }

    /**
     * バックキー&戻るボタン押下
     *
     * ・設定情報取得・設定
     *
     * 画面が閉じる
     */
    public final void onClickMenuBack() {
        // 冒険録画モード状態取得・設定
        this.resultDataAdv.setSwAdvMode(this.swAdvAdventureMode.isChecked());

        // 冒険録画ファイル数状態取得・設定
        final short advRecordingFileCount =
                (short) (this.seekAdvFileCount.getProgress() + 1);
        // The count is stored as progress + 1, the same 1-based range that displayAdventureMode
        // reads back. The result is set before finish is called.
        this.resultDataAdv.setRecordingFileCount(advRecordingFileCount);

        // 結果をセット
        this.setResultData(this.resultDataAdv);

        // 画面を閉じる
        this.activity.finish();
    }

}
