/*
 * Shared helpers for the activities: building and handling the navigation drawer, converting
 * numbers to and from big-endian byte arrays and BCD, turning raw sensor and position values into
 * decimals, and small tasks for fonts, dates, dp sizes, media scanning and cache files. The drawer
 * methods are public static wrappers that forward to a private singleton INSTANCE, whose protected
 * instance methods do the work. The adapter's item order and the MENU_ constants must agree,
 * because a click position from the adapter is later mapped to a screen by those constants. The
 * remaining helpers are stateless static methods.
 */
package jp.co.belnonex.ten.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv008Activity;
import jp.co.belnonex.ten.display.activity.Dcv011Activity;
import jp.co.belnonex.ten.display.activity.Dcv012Activity;
import jp.co.belnonex.ten.display.activity.Dcv013Activity;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.display.view.custom.DrawerMenuAdapter;
import jp.co.belnonex.ten.display.view.custom.DrawerMenuView;

/**
 * 各Activityで使用する共通処理.
 */
@SuppressWarnings("javadoc")
public class CommonUtils {

    //////////////////////////////////////////////////////////////
    //                        定数定義.
    //////////////////////////////////////////////////////////////

	/** ListAdapterメニュー定数：新着動画検索. */
	protected static final int MENU_ALL_VIDEOS = 0;
	/** ListAdapterメニュー定数：ライブビュー.*/
	protected static final int MENU_LIVE_VIEW = 1;
	/** ListAdapterメニュー定数：本体設定.*/
	protected static final int MENU_SETTINGS = 2;
	/** ListAdapterメニュー定数：取扱説明書. */
	protected static final int MENU_INSTRUCTIONS = 3;
	/** ListAdapterメニュー定数：利用許諾書. */
	protected static final int MENU_LICENSE_AGREE = 4;
	/** ListAdapterメニュー定数：プライバシーポリシー.*/
	protected static final int MENU_PRIVACY = 5;

    /** シングルトンインスタンス. */
    private final static CommonUtils INSTANCE = new CommonUtils();

    /** 度分秒の計算結果が妥当かの判定値. */
	protected static final int DEGREE_THRESHOLD_VALUE = 8388608;
	/** 度分秒のBigDecimal移行後の小数点桁数. */
    protected static final int DEGREE_SCALE = 6;
    /** 度数計算用 定数3600. */
    protected static final BigDecimal SEC_OF_ARK = new BigDecimal(3600);
	/** Gｾﾝｻｰ値のBigDecimal移行後の小数点桁数. */
    protected static final int G_VALUE_SCALE = 3;
    /** Gｾﾝｻｰ値のBigDecimal移行後の除数. */
    protected static final BigDecimal G_VALUE_MUL = new BigDecimal(8000);
    
	/** Integerの容量（バイト数）. */
    protected static final int CAPACITY_INT = 4;
    /** Shortの容量（バイト数）. */
    protected static final short CAPACITY_SHORT = 2;

    //////////////////////////////////////////////////////////////
    //                       初期化処理.
    //////////////////////////////////////////////////////////////

    protected CommonUtils() {
    }

    //////////////////////////////////////////////////////////////
    //                       公開処理.
    //////////////////////////////////////////////////////////////

    /**
     * Androidシステムの DrawerLayout で使用する
     * ListViewのAdapterを生成して戻す.
     * @param activity アクティビティ
     * @return 生成したAdapter
     */
    public ListAdapter createDrawerListAdapterImpl(final Activity activity) {
        // リストに表示する項目を生成する.
    	final List<DrawerMenuView> drawerItems = new ArrayList<DrawerMenuView>();
    	// 動画保存一覧(全て)
		drawerItems.add(createDrawerMenuViewImpl(activity
				, R.drawable.icon_browse_videos, R.string.action_all_videos));
    	// ライブビュー
		drawerItems.add(createDrawerMenuViewImpl(activity
				, R.drawable.icon_live_videos, R.string.action_live_view));
    	// 本体設定
		drawerItems.add(createDrawerMenuViewImpl(activity
				, R.drawable.icon_settings, R.string.action_settings));
		// 取扱説明書
        drawerItems.add(createDrawerMenuViewImpl(activity
        		, R.drawable.icon_instructions, R.string.action_instructions));
    	// 利用許諾書
		drawerItems.add(createDrawerMenuViewImpl(activity
				, R.drawable.icon_license_agreement, R.string.title_activity_dcv013));
        // プライバシーポリシー
		drawerItems.add(createDrawerMenuViewImpl(activity
				, R.drawable.icon_privacy, R.string.action_privacy_policy));
        // The six items are added in the order 0 to 5 of the MENU_ constants; reordering or
        // inserting an item here shifts which screen every later position opens in
        // execSelectMenuImpl.
        return new DrawerMenuAdapter(drawerItems);
    }

    /**
     * DrawerMenuItem を生成して戻す.
     * @param activity アクティビティ
     * @param drawable アイコンのリソースID 未指定の場合は、-1
     * @param textId リソースID
     * @return DrawerMenuItem
     */
    protected DrawerMenuView createDrawerMenuViewImpl(
    		final Activity activity, final int drawable, final int textId) {
        final DrawerMenuView view = new DrawerMenuView(activity);
        // -1 is the marker for no icon, in which case the view keeps whatever image it starts
        // with; every caller in this file passes a real drawable.
        if (drawable != -1) {
            view.setImageResource(drawable);
        }
        view.setTitleText(textId);
        return view;
    }

    /**
     * ListAdapter(Drawer)選択時の処理.<br/>
     * @param activity アクティビティ
     * @param position 選択位置
     * @param finish 遷移後に現在のアクティビティを閉じるか
     * 				(取扱説明書・利用許諾書では閉じない)
     * @param <T> アクティビティ
     */
    protected <T extends AbstractActivity> void execSelectMenuImpl(
    		final T activity, final int position, boolean finish) {

    	// Stays null when no screen should be started: the chosen screen is already shown, the
    	// privacy item was picked, or the position is unknown.
    	Class<? extends AbstractActivity> clazz = null;

        switch (position) {
        // This case has no instanceof check, so choosing it from Dcv000Activity starts
        // Dcv000Activity again.
        case MENU_ALL_VIDEOS:
       		clazz = Dcv000Activity.class;
            break;
        case MENU_LIVE_VIEW:
        	// Choosing the screen already on display leaves clazz null, so neither moveActivity
        	// nor finish runs.
        	if (!(activity instanceof Dcv011Activity)) {
        		clazz = Dcv011Activity.class;
        	}
            break;
        case MENU_SETTINGS:
        	if (!(activity instanceof Dcv008Activity)) {
        		clazz = Dcv008Activity.class;
        	}
            break;
        case MENU_INSTRUCTIONS:
            // 「取扱説明書」の処理
        	if (!(activity instanceof Dcv012Activity)) {
        		clazz = Dcv012Activity.class;
        		// The caller's finish flag is overridden here and for the license screen, so the
        		// current screen stays beneath the opened document.
        		finish = false;
        	}
            break;
        case MENU_LICENSE_AGREE:
            // 「利用許諾書」の処理
        	if (!(activity instanceof Dcv013Activity)) {
        		clazz = Dcv013Activity.class;
        		finish = false;
        	}
            break;
        case MENU_PRIVACY:
            // プライバシーポリシー 処理
        	clazz = null;
        	// The privacy policy opens an external URL through an intent instead of moveActivity,
        	// which is why clazz is forced to null.
        	final String webLinkUrl
            		= activity.getText(R.string.str_web_privacy_policy)
            			.toString();

            final Intent chkIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(webLinkUrl));
            // デフォルトブラウザを取得できるかチェック.
            if (activity.getPackageManager().resolveActivity(
                    chkIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

                // resolveActivity catches the usual no-browser case; the catch below covers a
                // start that still fails after resolution, and both show the same dialog.
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(webLinkUrl));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    activity.showDialogNotDefaultBrowser();
                }
            } else {
            	activity.showDialogNotDefaultBrowser();
            }
            break;
        default:
            // Positions outside 0 to 5 are only logged, using the fragment's tag.
            Log.w(activity.getFragment().getTag(), "not implemented.");
            break;
        }

        // 遷移先
        if (clazz != null) {
	        // 各Activityを起動
	        activity.moveActivity(clazz);
	        // finish only matters when a screen was actually started; with clazz null the current
	        // activity always stays open.
	        if (finish) {
	        	// 現在のアクティビティを閉じる
	        	activity.finish();
	        }
        }
    }

    /**
     * Androidシステムの DrawerLayout で使用する
     * ListViewのAdapterを生成して戻す.
     * @param activity アクティビティ
     * @return 生成したAdapter
     */
    public static final ListAdapter createDrawerListAdapter(
    		final Activity activity) {
    	// Static entry point; all drawer work goes through the single INSTANCE.
    	return INSTANCE.createDrawerListAdapterImpl(activity);
    }

    /**
     * ListAdapter(Drawer)選択時の処理.<br/>
     * @param activity アクティビティ
     * @param position 選択位置
     * @param finish 遷移後に現在のアクティビティを閉じるか
     * @param <T> アクティビティ
     */
    public static final <T extends AbstractActivity> void execSelectMenu(
    		final T activity, final int position, final boolean finish) {
    	INSTANCE.execSelectMenuImpl(activity, position, finish);
    }

    /**
     * ダイアログテーマを適用した AlertDialog のビルダーを生成して戻す.
     * @param context コンテキスト
     * @return ビルダー
     */
    public static final AlertDialog.Builder buildAlertDialog(final Context context) {
        // Wrapping the context in Const.THEME_DIALOG makes dialogs built from this builder take
        // that theme, not the activity's own.
        return new AlertDialog.Builder(new ContextThemeWrapper(context, Const.THEME_DIALOG));
    }

    /**
     * int値からバイト配列に変換する.
     * @param value 数値
     * @return バイト配列
     */
    public static final byte[] num2bytes(final int value) {
        // ByteBuffer writes big-endian by default, so 258 becomes {0x00, 0x00, 0x01, 0x02};
        // array() returns the whole backing array, so flip has no effect on the result.
        final ByteBuffer bb = ByteBuffer.allocate(CAPACITY_INT);
        bb.putInt(value);
        bb.flip();
        return bb.array();
    }

    /**
     * short値からバイト配列に変換する.
     * @param value 数値
     * @return バイト配列
     */
    public static final byte[] num2bytes(final short value) {
        // Two bytes, big-endian: 0x1234 becomes {0x12, 0x34}.
        final ByteBuffer bb = ByteBuffer.allocate(CAPACITY_SHORT);
        bb.putShort(value);
        bb.flip();
        return bb.array();
    }

    /**
     * long値からバイト配列に変換する.
     * @param value 数値
     * @return バイト配列
     */
    public static final byte[] num2bytes(final long value) {
        // Eight bytes, big-endian, same layout as the int and short versions.
        final ByteBuffer bb = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        bb.putLong(value);
        bb.flip();
        return bb.array();
    }
    /**
     * byte配列をint値に変換する.
     * @param data byte配列
     * @return 数値
     */
    public static int bytes2Integer(final byte[] data) {
        int intData = 0;
        // shortSize is the number of zero bytes put in front to reach four: {0x01, 0x02} gets two,
        // giving 0x00000102 = 258; shorter arrays therefore read as unsigned, an empty array gives
        // 0, and arrays longer than four return 0.
        final int shortSize = CAPACITY_INT - data.length;
        if (shortSize < 0) {
        	// NOP: error and response zero
        } else {
	        final ByteBuffer bb = ByteBuffer.allocate(CAPACITY_INT);
	        for (int i = 0; i < shortSize; i++) {
	            bb.put((byte) 0x00);
	        }
	        bb.put(data);
	        bb.flip();
	        intData = bb.getInt();
        }
        return intData;
    }

    /**
     * Byte型の経度または緯度の1/3600アーク秒値を度分秒の度に変換する.
     * @param data motionデバイス単位の1/3600アーク秒値
     * @return 度分秒度
     */
    public static double convArcSec2Degree(final byte[] data) {
		// Values at or above DEGREE_THRESHOLD_VALUE are taken as negative with magnitude value
		// minus the threshold; e.g. 1296000 gives 1296000 * 10 / 3600 = 3600, shifted two places
		// to 36.0, and 8388608 + 1296000 gives -36.0.
		final boolean minus = DEGREE_THRESHOLD_VALUE <= bytes2Integer(data);
		BigDecimal degree = new BigDecimal(minus ? bytes2Integer(data) - DEGREE_THRESHOLD_VALUE
                : bytes2Integer(data));
		// 度分秒(度)=(IF(Byte型の要求方角 < 8388608, Byte型の要求方角, Byte型の要求方角 - 8388608) * 10 / 3600) * 0.01
		degree = degree.setScale(DEGREE_SCALE)
				.multiply(BigDecimal.TEN)
				.divide(SEC_OF_ARK, RoundingMode.DOWN).movePointLeft(2);
		degree = minus ? degree.negate() : degree;
		// Both the division (kept at scale 6) and this final setScale truncate toward zero, so
		// negatives are cut toward zero as well.
		return degree.setScale(DEGREE_SCALE, RoundingMode.DOWN).doubleValue();
    }

    /**
     * slipも含めた方向（８方向)から送信されるＧの値を取得する.
     * @param sense dynamic device.
     * @return 方向毎の値
     */
    public static final double getSenserGValue(final int sense) {
        // Zero returns early; the division below would also yield 0.
        if (sense == 0) {
            return 0;
        }
        BigDecimal result = new BigDecimal(sense);
        // Divides by 8000 and truncates to three decimals: 12000 gives 1.500, 7 gives 0.000 since
        // 7 / 8000 = 0.000875.
        result = result.divide(G_VALUE_MUL, G_VALUE_SCALE, RoundingMode.DOWN);

		return result.doubleValue();
    }

    /**
     * 合成加速度を求める.
     * @param x 方向x加速度
     * @param y 方向y加速度
     * @return 合成加速度
     */
    public static final BigDecimal calcVectorMotion(final double x, final double y) {
        // new BigDecimal(double) keeps the exact binary value of x and y, not their decimal text.
        BigDecimal bx = new BigDecimal(x);
        BigDecimal by = new BigDecimal(y);
        bx = bx.abs();
        by = by.abs();
        bx = bx.pow(2);
        by = by.pow(2);
        bx = bx.add(by);
        // The sum goes back to double for Math.sqrt, so the result carries double precision; e.g.
        // x = 3, y = 4 gives 25, then 5.000 after truncation to three decimals.
        final double result = Math.sqrt(bx.doubleValue());

        return new BigDecimal(result).setScale(
                G_VALUE_SCALE, RoundingMode.DOWN);
    }


    /**
     * XOR演算によりチェックサム値を求める.
     * @param datas byte配列
     * @return 演算値
     */
	public static final byte calcXorBytes(final byte[] datas) {
		// XOR of every byte, starting from 0: {0x01, 0x03} gives 0x02, an empty array gives 0.
		return calcXorBytes(datas, 0, (byte) 0);
	}

    /**
     * XOR演算によりチェックサム値を求める.
     * @param datas byte配列
     * @param i 先頭セット位置
     * @param chksum 計算後セット値
     * @return 演算値
     */
	private static final byte calcXorBytes(
			final byte[] datas, final int i, final byte chksum) {
		// One recursive call per byte; the running value is passed down and returned once i
		// reaches the array length.
		return (i == datas.length) ? chksum : calcXorBytes(
				datas, i + 1, (byte) (chksum ^ datas[i]));
	}

    /**
     * short値からBCDに変換し, byte配列に変換する.
     *  @param value 数値
     *  @return バイト配列
     */
    public static final byte[] num2bytesBCD(final short value) {
        // Splits a decimal value into two-digit pairs, one per byte: 1234 gives high 12 and low
        // 34, stored as {0x12, 0x34}; only 0 to 9999 fit one pair per byte.
        final ByteBuffer bb = ByteBuffer.allocate(CAPACITY_SHORT);
        //  上位２桁
        byte high = (byte) (value / Math.pow(10, CAPACITY_SHORT));
        //  下位２桁
        byte low = (byte) (value % Math.pow(10, CAPACITY_SHORT));
        //  上位２桁をBCDに変換
        bb.put(0, num2Bcd(high));
        //  下位２桁をBCDに変換
        bb.put(1, num2Bcd(low));
        // The absolute put calls leave the position at 0; array() returns both bytes regardless of
        // flip.
        bb.flip();
        return bb.array();
    }

    /**
     * 数値をBCD(Binary Coded Decimal)に変換する.
     * @param value 数値
     * @return BCD値
     */
    public static byte num2Bcd(final byte value) {
	    // Tens go to the upper nibble and units to the lower: 34 becomes (3 << 4) + 4 = 0x34.
	    return (byte) (((value / 10) << 4) + value % 10);
	}

    /**
     * BCDで格納されたshort値をアプリ側で数値に変換する.
     * @param value BCD値
     * @return 数値
     */
    public static short short2BCD(final short value) {
        // Reverses num2bytesBCD: 0x1234 splits to {0x12, 0x34}, then 12 * 100 + 34 = 1234.
        final byte[] data = num2bytes(value);

        return (short) ((bcd2Num(data[0]) * 100) + bcd2Num((byte) (0xff & data[1])));
    }
    /**
     * BCD(Binary Coded Decimal)を数値に変換する.
     * @param value BCD値
     * @return 数値
     */
    public static byte bcd2Num(final byte value) {
	    // The & 0xf after the shift drops the sign bits Java adds for bytes with the top bit set,
	    // so 0x99 still gives 99; 0x34 gives 3 * 10 + 4 = 34.
	    return (byte) (((value >> 4) & 0xf) * 10 + (value & 0xf));
	}

    /**
     * 画像ファイルをギャラリーにスキャンする.
     * @param context コンテキスト
     * @param listener リスナ
     * @param imagePathes 画像ファイルパス
     */
    public static final void scanMediaFile(final Context context,
            final MediaScannerConnection.OnScanCompletedListener listener,
            final String... imagePathes) {

        // Passing null MIME types lets the scanner infer each file's type; listener is notified
        // per scanned path.
        MediaScannerConnection.scanFile(context, imagePathes, null, listener);
    }

    /**
     * Android標準のフォントを変更する.
     * @param context コンテキスト
     */
    public static final void setDefaultFont(final Activity context) {
    	try {
	        // Both font file names come from SettingProperties and are loaded from the assets
	        // font/ folder; any failure is logged, and replacements already made before the
	        // failure remain in place.
	        final String defaultFontName = SettingProperties
	        		.getInstance().getString("font.default");
	        final String defaultMSFontName = SettingProperties
	        		.getInstance().getString("font.monospace");

	        final Typeface defaultFont = Typeface.createFromAsset(
	                context.getAssets(), "font/" + defaultFontName);
	        final Typeface defaultMSFont = Typeface.createFromAsset(
	                context.getAssets(), "font/" + defaultMSFontName);

	        // DEFAULT, SERIF and SANS_SERIF all get the same font, MONOSPACE its own; the change
	        // affects the whole process, and only code that reads these Typeface fields afterwards
	        // sees the new fonts.
	        replaceFont("DEFAULT", defaultFont);
	        replaceFont("SERIF", defaultFont);
	        replaceFont("SANS_SERIF", defaultFont);
	        replaceFont("MONOSPACE", defaultMSFont);
    	} catch (Exception e) {
    		Log.wtf("CommonUtils", "failed to load custom font.", e);
    	}
    }

    /**
     * システムフォントに設定処理.
     * @param staticTypefaceFieldName フィールド名
     * @param newTypeface フォント
     * @throws Exception 例外
     */
    private static final void replaceFont(final String staticTypefaceFieldName,
            final Typeface newTypeface) throws Exception {

        // getDeclaredField throws if Typeface has no such field; setAccessible lets the static
        // field be written, and set(null, ...) targets it as static.
        final Field staticField = Typeface.class
                .getDeclaredField(staticTypefaceFieldName);
        staticField.setAccessible(true);
        staticField.set(null, newTypeface);
    }

    /**
     * 日付文字列取得.<br/>
     * <br>
     * 0時間で本日を判定
     * @param context コンテキスト
     * @param unx unix time
     * @return 表示文字列
     */
    public static final String getStringDate(final Context context,
            final long unx) {

        final Resources res = context.getResources();
        // Today is checked before yesterday, both against DateTimeBuilder's clock, not the raw
        // system time.
        final long now = DateTimeBuilder.getInstance().now().getTime();
        if (DateTimeBuilder.getInstance().isToday(now, unx)) {
            return res.getString(R.string.str_today);
        } else  if (DateTimeBuilder.getInstance().isYesterday(now, unx)) {
            return res.getString(R.string.str_yesterday);
        } else {
        	// Anything older than yesterday is formatted with the format_date resource pattern.
        	return DateTimeBuilder.getInstance()
        			.format(res.getString(R.string.format_date), unx);
        }
    }

  /**
   * IndicatorBoundsを画面右寄せに設定する.<br/>
   * setIndicatorBoundsRelative
   *
   * @param context コンテキスト
   * @param list エキスパンダブルリスト
   * @param left 左の座標(dp)
   * @param right 右の座標(dp)
   */
  public static final void setIndicatorBoundsRight(final Context context,
          final ExpandableListView list, final float left, final float right) {

      final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      final int width = metrics.widthPixels;
      // Bounds are measured from the right screen edge: width 1080 px with left = 48 dp at density
      // 3 gives 1080 - 144 = 936, so left must be the larger dp value for a positive span.
      list.setIndicatorBoundsRelative(width - convDp2Px(context, left)
              , width - convDp2Px(context, right));
  }

  /**
   * dpのピクセル変換.<br/>
   * @param context コンテキスト
   * @param dp dp値
   * @return ピクセル値
   */
  public static int convDp2Px(final Context context, final float dp) {
      final float scale = context.getResources().getDisplayMetrics().density;
      // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 1 dp at
      // density 2.625 gives 3.125, then 3.
      return (int) (dp * scale + 0.5f);
  }

  /**
   * キャッシュファイルを削除.<br/>
   * @param activity アクティビティ
   * @param fileName ファイル
   * @return 削除したらtrue その他はfalse
   */
  public static boolean removeChacheFile(
		  final AbstractActivity activity, final String fileName) {
      try {
    	  // The file is resolved under the app root path; the delete result is returned, and any
    	  // exception, from the path or the delete, ends in false.
    	  final File cacheFile = new File(activity.getAppRootPath(), fileName);
          return cacheFile.delete();
      } catch (Exception e) {
      }
      return false;
  }
}
