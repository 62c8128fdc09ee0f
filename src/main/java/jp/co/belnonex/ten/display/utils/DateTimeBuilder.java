package jp.co.belnonex.ten.display.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.belnonex.ten.common.utils.SettingProperties;

/**
 * 日付のユーティリティ
 */
public final class DateTimeBuilder {
    private static final DateTimeBuilder INSTANCE = new DateTimeBuilder();

    /**
     * プライベートコンストラクタ
     */
    private DateTimeBuilder() {
        // The zone is read once from the default_timezone setting when the class loads.
        // TimeZone.getTimeZone returns GMT for an unknown ID.
        timeZone = TimeZone.getTimeZone(SettingProperties.getInstance().getString("default_timezone"));
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static final DateTimeBuilder getInstance() {
        return INSTANCE;
    }

    /** タイムゾーン */
    private TimeZone timeZone;

    /**
     * タイムゾーン取得
     * @return タイムゾーン
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * タイムゾーン設定
     * @param timeZone タイムゾーン
     */
    public void setTimeZone(TimeZone timeZone) {
        // Changes the zone for every later caller of the shared instance.
        this.timeZone = timeZone;
    }

    /**
     * 現在日付
     * @return 現在日付
     */
    public final Date now() {
        return getDate(System.currentTimeMillis());
    }

    /**
     * ミリ秒
     * @param millis ミリ秒
     * @return ミリ秒
     */
    public final long getMillis(long millis){
        // The calendar's zone does not change the instant, so this returns millis unchanged.
        return getDate(millis).getTime();
    }

    /**
     * 日付取得
     * @param millis ミリ秒
     * @return 日付
     */
    public final Date getDate(long millis) {
        return getCal(millis).getTime();
    }

    /**
     * カレンダー
     * @param millis ミリ秒
     * @return カレンダー
     */
    public final Calendar getCal(long millis) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * フォーマット
     * @param format フォーマット
     * @param millis ミリ秒
     * @return 文字列
     */
    public final String format(String format, long millis){
        return format(format, getDate(millis));
    }

    /**
     * フォーマット
     * @param format フォーマット
     * @param calendar カレンダー
     * @return 文字列
     */
    public final String format(String format, Calendar calendar){
        return format(format, calendar.getTime());
    }

    /**
     * フォーマット
     * @param format フォーマット
     * @param date 日付
     * @return 文字列
     */
    public final String format(String format, Date date){
        // SimpleDateFormat is not thread-safe, so one is made per call. The zone decides the
        // wall-clock fields; the locale affects only names.
        SimpleDateFormat simple = new SimpleDateFormat(format, Locale.getDefault());
        simple.setTimeZone(timeZone);
        return simple.format(date);
    }

    /**
     * 今日であるか
     * @param time1 比較対象1
     * @param time2 比較対象2
     * @return 同じ日の場合true
     */
    public final boolean isToday(long time1, long time2){
        // Compares calendar days in the configured zone, not a 24-hour span. 23:59 and 00:01 of
        // the next day give false.
        Calendar cal1 = getCal(time1);
        Calendar cal2 = getCal(time2);
        return isCompareCaledar(cal1, cal2);
    }

    /**
     * 昨日であるか
     * @param time1 比較対象1
     * @param time2 比較対象2
     * @return time1の前日がtime2と同じ日の場合true
     */
    public final boolean isYesterday(long time1, long time2){
        // 比較する為のカレンダーを取得
        Calendar cal1 = getCal(time1);
        Calendar cal2 = getCal(time2);
        // add rolls over months and years, so 1 January minus one day is 31 December of the
        // previous year.
        cal1.add(Calendar.DATE, -1);
        return isCompareCaledar(cal1, cal2);
    }

/** 年月日が一致するか */
private final boolean isCompareCaledar(Calendar a, Calendar b) {
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
            && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
            && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
}
}
