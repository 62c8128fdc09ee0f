package jp.co.belnonex.ten.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Utility for bitmap.
 */
@SuppressWarnings("javadoc")
public final class BitmapUtils {
    //////////////////////////////////////////////////////////////
    //                        定数定義.
    //////////////////////////////////////////////////////////////
	/** tag for logging. */
	private static final String TAG = "BitmapUtils";

    /** サムネイル画像サイズ：幅. */
    private static final int THUMB_WIDTH  = 288;
    /** サムネイル画像サイズ：高さ. */
    private static final int THUMB_HEIGHT = 162;

    /** 拡張子：MP4. */
    public static final String EXTENSION_MP4 = ".mp4";

    /** サムネイル画像のJPEG圧縮率. */
    private static final int QTY_JPEG = 33;
    /** スナップショット画像のJPEG圧縮率. */
    private static final int QTY_JPEG_SNUP_SHOT = 75;

    /** (デフォルト)フォントサイズ. */
    private static final int DEF_FONT_SIZE = 24;

    /** 接尾語：サムネイル画像. */
    public static final String SUFFIX_THUMB = "_thumb.jpg";

    /** 接尾語：スナップショット画像. */
    public static final String SUFFIX_SNUP_SHOT = "_snapshot.jpg";

    //////////////////////////////////////////////////////////////
    //                       初期化処理.
    //////////////////////////////////////////////////////////////

	/**
	 * Constructor for class initialize.
	 */
	private BitmapUtils() {
	}

    //////////////////////////////////////////////////////////////
    //                       公開処理.
    //////////////////////////////////////////////////////////////

    /**
     * 指定された動画ファイルからサムネイルを生成し、サムネイルを画像ファイルに保存する<br/>
     * 処理内容<br/>
     * （１） 指定された動画ファイルからサムネイール画像を生成する<br/>
     * （２） サムネイル画像を画像ファイルに保存する
     * @param videoFilePath 動画ファイルパス
     * @return サムネイル画像のファイルパス, エラーの場合 null
     * @throws IOException 入出力例外
     */
    public static final synchronized String createThumbnail(
            final String videoFilePath) throws IOException {

		// 動画ファイルパスの拡張子を取り替える
		String imagePath = videoFilePath.replace(EXTENSION_MP4, SUFFIX_THUMB);

    	// 拡張子が大写の場合
    	imagePath = imagePath.replace(
    			EXTENSION_MP4.toUpperCase(Locale.getDefault()), SUFFIX_THUMB);
    	// A path without the extension gets the suffix added, so the video is not written over.
    	if (imagePath.equals(videoFilePath)) {
    		imagePath += SUFFIX_THUMB;
    	}

    	// Any exception inside the try, including a null frame reaching compress, is logged and
    	// becomes a null return. A null videoFilePath fails earlier, in the replace calls, and is
    	// thrown to the caller.
    	try {
        	// サムネイル画像を生成する
	        final Bitmap bitmap = getThumbnailBitmap(videoFilePath);
	        // ビットマップオブジェクトをJPEGファイルに保存する
	        return saveBitmapToJpeg(bitmap, imagePath);
    	} catch (Exception e) {
    		// 例外が発生してもログのみ
    		Log.w(TAG, "failed to create thumbnail image.", e);
    	}
		// This is reached only after the catch has logged a failure.
		return null;
    }

    /**
     * 指定された動画ファイルからサムネイールビットマップを生成する.
     * @param videoFilePath 動画ファイルパス
     * @return サムネイールビットマップ
     * @throws Exception 動画像ファイル未作成.
     */
    public static final synchronized Bitmap getThumbnailBitmap(
            final String videoFilePath)
                    throws Exception {

        // MediaMetadataRetrieverで動画ファイルから画像の抽出を行う.
        final Bitmap bm = getBitmap(videoFilePath, 0);
        // The frame is scaled and cropped to exactly 288x162, whatever the source aspect ratio.
        return ThumbnailUtils.extractThumbnail(bm, THUMB_WIDTH, THUMB_HEIGHT);
    }

    /**
     * 指定された動動画ファイルからビットマップを生成する.
     * @param videoFilePath 動画ファイルパス
     * @param timeUs time in us.
     * @return サムネイールビットマップ
     * @throws Exception 動画ファイル未作成.
     */
    public static final synchronized Bitmap getBitmap(
    		final String videoFilePath, final long timeUs) throws Exception {

        // MediaMetadataRetrieverで動画ファイルから画像の抽出を行う.
        final MediaMetadataRetriever retrieve = new MediaMetadataRetriever();
        Bitmap bm;
        try {
            // An unreadable path throws here, which callers treat as "no image".
            retrieve.setDataSource(videoFilePath);

            // 指定されたtimeUsから動画像のFrameをbitmapとして抽出する.
            bm = retrieve.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            // Some sources give no frame at exactly timeUs, so one retry is made a microsecond later.
            if (bm == null) {
            	bm = retrieve.getFrameAtTime(timeUs + 1, MediaMetadataRetriever.OPTION_CLOSEST);
            }
        } finally {
            // The retriever's decoder is released on every path.
            retrieve.release();
        }

        // This can still be null when both attempts find no frame. Callers then fail when they
        // first touch the bitmap.
        return bm;
    }

    /**
     * ビットマップオブジェクトをJPEGファイルに保存する.
     * @param bitmap Bitmap object.
     * @param saveJpegPath JPEGファイルパス(相対パス)
     * @return 保存したファイルのパス
     * @throws IOException 入出力例外
     */
    public static final synchronized String saveBitmapToJpeg(
            final Bitmap bitmap, final String saveJpegPath) throws IOException {
    	// Thumbnails use quality 33, which is smaller and coarser than the 75 used for snapshots.
    	return saveBitmapToJpeg(bitmap, saveJpegPath, QTY_JPEG);
    }

    /**
     * ビットマップオブジェクトをJPEGファイルに保存する.
     * @param bitmap Bitmap object.
     * @param saveJpegPath JPEGファイルパス(相対パス)
     * @param quality image quality.
     * @return 保存したファイルのパス
     * @throws IOException 入出力例外
     */
    public static final synchronized String saveBitmapToJpeg(
    		final Bitmap bitmap, final String saveJpegPath, final int quality) throws IOException {

        // サムネイルを保存する画像ファイルを開く
        final File file = new File(saveJpegPath);
        // The stream is closed in finally, so the file handle is released even when compress
        // throws. An error from close itself propagates as IOException.
        FileOutputStream output = null;
        try {
            // サムネイルを保存する画像ファイル出力オブジェクトを生成する
            output = new FileOutputStream(file);
            // 画像ファイルと画像オブジェクトを関連ずけ、保存する
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        } finally {
            if (output != null) {
    	        // 画像ファイル出力オブジェクトを閉じる
                output.close();
            }
        }
        // The path is returned as given, so a relative path stays relative.
        return file.getPath();
    }

    /**
     * 指定された動画ファイルパスから１フレームのビットマップを画像ファイルに保存する.
     * （１） 指定された動画ファイルから１フレームの画像を生成する<br/>
     * （２） 画像をJPEGファイルに保存する
     * @param mpeg4Path 画像ファイルパス
     * @param timeUs 取得動画時間Ｕｓ(マイクロ秒単位)
     * @param title データiD
     * @return 生成画像のファイルパス（abs）, エラーの場合 null
     * @throws IOException 入出力例外
     */
    public static final synchronized String createSnapShotByMovie(
            final String mpeg4Path, final long timeUs, final String title) throws IOException {

        // The text is drawn onto the frame before saving, so it becomes part of the JPEG.
        // Snapshots use quality 75 rather than the thumbnail default.
        try {
            // 指定された動画ファイルから１フレームの画像を生成する
        	final Bitmap bitmap = getBitmap(mpeg4Path, timeUs);
            // データIdを画像に書きます
            drawText2Bitmap(bitmap, title);
            // 動画ファイルパスのjpgファイルパス
            String jpgPath = mpeg4Path.replace(EXTENSION_MP4, SUFFIX_SNUP_SHOT);

        	// 拡張子が大写の場合
        	jpgPath = jpgPath.replace(EXTENSION_MP4.toUpperCase(
        			Locale.getDefault()), SUFFIX_SNUP_SHOT);
        	// A path without the extension gets the suffix added, so the video is not written over.
        	if (jpgPath.equals(mpeg4Path)) {
        		jpgPath += SUFFIX_SNUP_SHOT;
        	}
            return saveBitmapToJpeg(bitmap, jpgPath, QTY_JPEG_SNUP_SHOT);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            // Every failure, including a missing frame, ends as null rather than an exception.
            return null;
        }
    }

    /**
     * ビットマップオブジェクトに文字を書きます.
     * @param bitmap Bitmap object.
     * @param title データID
     */
    public static final synchronized void drawText2Bitmap(
    		final Bitmap bitmap, final String title) {

    	// A null or empty title leaves the bitmap untouched.
    	if (TextUtils.isEmpty(title)) {
    		return;
    	}

		// ビットマップ画像の幅を取得する
		final int width = bitmap.getWidth();

		// フォントサイズは幅より小さいまで、求める
		for (int fontSize = DEF_FONT_SIZE; ; fontSize--) {

			// タイトルの矩形を設定する
			final int indexTitleRect = title.length() * fontSize;

            // 新しいペイントオブジェクトを準備する
            final Paint paint = new Paint();
            // A new Paint is made on each pass because the text size changes each time, starting
            // at 24 and going down by one until the text fits.
            paint.setAntiAlias(true);
            // setColor(WHITE) below replaces this alpha with the color's own, which is also
            // opaque.
            paint.setAlpha(255);
            paint.setColor(Color.WHITE);
            paint.setTextSize(fontSize);

            // フォント値を取得するを準備する
            final Rect titleTextBounds = new Rect(0, 0, indexTitleRect, fontSize);
            // The top metric is negative, since it lies above the baseline. That is why abs() is
            // used when adding it to bottom for the line height.
            final Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            // タイトルのテキストバーを取る.
            paint.getTextBounds(title, 0, title.length(), titleTextBounds);

            // データIDの画像幅、画像高さ
            final int titleTextWidth  = (int) paint.measureText(title);
            final int titleTextHeight = (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom);

            // 画像幅＞データIDの画像幅, 次の処理
            if (titleTextWidth < width) {

            	// データID用の背景色
                final Paint bgPaint = new Paint();
                // setColor resets alpha to the color's own, so setAlpha must come after it.
                // Swapping the two lines would give an opaque black bar.
                bgPaint.setColor(Color.BLACK);
                // 128 out of 255 makes the bar about half transparent.
                bgPaint.setAlpha(128);

                // タイトル表示位置をセットする
                titleTextBounds.set(0,
				        bitmap.getHeight() - titleTextHeight * 2,
				        titleTextWidth + fontSize * 2,
				        bitmap.getHeight() - titleTextHeight + fontSize);

				// 背景と文字を描く.
				final Canvas canvas = new Canvas(bitmap);
				// Suppose a 288x162 bitmap, font size 24, line height 28 and text width 200. The
				// bar is then (0,106)-(248,158), and the text baseline sits at y=134, indented by
				// the font size.
				canvas.drawRect(titleTextBounds, bgPaint);
				canvas.drawText(title, fontSize,
				        bitmap.getHeight() - titleTextHeight, paint);

				// Only the first, largest size that fits is drawn.
				break;
            }
        }
    }
    /**
     * 縦横比を保って出力サイズに収まるサイズを求める.
     * input     : 入力(入力サイズ)
     * ratio    : 出力サイズ
     * return    : 変更後のサイズ
     */
    public static Size getResize(final Size input, final Size ratio) {
        // Fits input inside the ratio box while keeping the aspect ratio. Casts truncate toward
        // zero.
        int width;
        int height;
        // A box width of 0 means "limit by height only". Otherwise the height is limited when the
        // full-width scaled height would overflow the box.
        if (ratio.getWidth() == 0
				|| ratio.getHeight() < input.getHeight()
				* ((double) ratio.getWidth() / input.getWidth())) {

			// For 1920x1080 into a 288x100 box, the scaled height 162 exceeds 100, so this gives
			// 177x100.
			width = (int) (input.getWidth()
					* ((double) ratio.getHeight() / input.getHeight()));
			height =  ratio.getHeight();
		} else {

			// For 1920x1080 into a 288x300 box, the scaled height 162 fits, so this gives 288x162.
			width = ratio.getWidth();
			height = (int) (input.getHeight()
					* ((double) ratio.getWidth() / input.getWidth()));
		}

        return new Size(width, height);
    }

    /**
     * 求めた高さと幅.
     */
    public static class Size {

    	/**
    	 * There are no setters, so a Size does not change after construction.
    	 */
    	private int width;
        private int height;

        /**
         * @return the width
         */
        public int getWidth() {
    		return width;
    	}

    	/**
    	 * @return the height
    	 */
    	public int getHeight() {
    		return height;
    	}

    	public Size(final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }
}
