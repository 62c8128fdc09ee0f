/*
 * Progress dialog that shows a message together with either a spinner or a horizontal bar from the
 * dialog_progress layout. Each setter stores its value in a field and updates the views only once
 * the root view exists. onCreate inflates that view and replays the stored values, so settings
 * made before show still take effect.
 */
package jp.co.belnonex.ten.common.display;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.belnonex.ten.R;

public class CustomProgressDialog extends AlertDialog {

    /** プログレススタイル:スピナー */
    public static final int STYLE_SPINNER = 0;
    /** プログレススタイル:横長バー */
    public static final int STYLE_HORIZONTAL = 1;

    /** データセット前のルートView保持 */
    private View mRootView = null;

    /** プログレススタイル */
    private int mProgressStyle = STYLE_SPINNER;

    /** メッセージ */
    private CharSequence mMessage = null;

    /** プログレスMAX値 */
    private int mProgressMax = 0;

    /** プログレス現在値 */
    private int mProgressValue = 0;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ルート要素インフレーション
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // レイアウトリソースからルート要素インスタンスを生成
        mRootView = inflater.inflate(R.layout.dialog_progress, null);
        // インスタンスに設定済みの情報を設定
        setView(mRootView);
        // Replays values set before the view existed. These run before super.onCreate, so the view
        // is set before AlertDialog builds its content.
        setMessage(mMessage);
        setProgressStyle(mProgressStyle);
        setMax(mProgressMax);
        setProgress(mProgressValue);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMessage(CharSequence msg) {
        mMessage = msg;
        if (mRootView != null) {
            // A null message updates only the stored field and leaves the displayed text
            // unchanged.
            if (msg != null) {
                // メッセージ設定
                TextView textView = mRootView.findViewById(R.id.textMessage);
                textView.setText(msg);
            }
        }
    }

    /**
     * プログレススタイル設定
     * @param style STYLE_SPINNER/STYLE_HORIZONTAL
     */
    public void setProgressStyle(int style) {
        mProgressStyle = style;
        if (mRootView != null) {
            // Any value other than STYLE_HORIZONTAL is shown as the spinner.
            if (style == STYLE_HORIZONTAL) {
                mRootView.findViewById(R.id.progressSpinner).setVisibility(View.GONE);
                mRootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.progressSpinner).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * プログレスMAX値
     * @param max MAX値
     */
    public void setMax(int max) {
        // Only the horizontal bar takes the max value; the spinner ignores it.
        mProgressMax = max;
        if (mRootView != null) {
            ProgressBar progressBar = mRootView.findViewById(R.id.progressBar);
            progressBar.setMax(max);
        }
    }

    /**
     * プログレス現在値
     * @param progress 現在値
     */
    public void setProgress(int progress) {
        mProgressValue = progress;
        if (mRootView != null) {
            ProgressBar progressBar = mRootView.findViewById(R.id.progressBar);
            progressBar.setProgress(progress);
        }
    }
}
