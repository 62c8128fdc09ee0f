package jp.co.belnonex.ten.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import jp.co.belnonex.ten.common.sqlite.AbstractSQLiteDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;

/**
 * AppSetting DAO.
 */
public final class AppSettingDao extends AbstractSQLiteDao<AppSettingEntity> {
    
    /** table name. */
    private static final String TABLE_NAME = "APP_SETTING";
    /** drop table sql. **/
    private static final String DROP_TABLE = "drop table " + TABLE_NAME + ";";
    /** condition for the single settings row. */
    private static final String WHERE = "app_id = ?";
    /**
     * Every accessor in this DAO targets the single row whose app_id is 101.
     */
    private static final String[] WHERE_COND = {String.valueOf(AppSettingEntity.APP_ID)};
    
    /** constructor.
     * @param context Context
     */
    public AppSettingDao(Context context) {
        super(context);
    }
    
    /**
     * Creates an entity from the cursor row.
     * @param cursor result cursor
     * @return Entity
     */
    @Override
    protected AppSettingEntity createResultEntity(Cursor cursor) {
        AppSettingEntity entity = new AppSettingEntity();
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. It is
            // caught, so the entity comes back with only the fields read before that column set.
            entity.setAppId(cursor.getInt(cursor.getColumnIndexOrThrow("app_id")));
            entity.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
            entity.setTimezone(cursor.getString(cursor.getColumnIndexOrThrow("timezone")));
            entity.setSpeedUnit(cursor.getInt(cursor.getColumnIndexOrThrow("speed_unit")));
            entity.setRequestListDatetime(cursor.getLong(cursor.getColumnIndexOrThrow("req_list_datetime")));
            // The flags are stored as the text of Boolean.toString. Boolean.valueOf gives false
            // for anything other than "true", including a null column.
            entity.setUndispHowTo(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("undisp_how_to"))));
            entity.setUndispLicense(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("undisp_license"))));
            entity.setTimezoneAuto(Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("timezone_auto"))));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return entity;
    }
    
    /**
     * Update of the speed unit.
     * 
     * @param speedUnit new value
     * @return number of updated records.
     */
    public final long updateSpeedUnit(int speedUnit) {
        AppSettingEntity entity = new AppSettingEntity();
        // Only speed_unit is non-null, so createContentValues writes only that column and the
        // other settings stay as they are. The same holds for each update method below. If the row
        // is absent, 0 is returned and no row is created.
        entity.setSpeedUnit(speedUnit);
        return super.update(entity, WHERE, WHERE_COND);
    }
    
    /**
     * Update of the password.
     * 
     * @param password new value
     * @return number of updated records.
     */
    public final long updatePassword(String password) {
        AppSettingEntity entity = new AppSettingEntity();
        entity.setPassword(password);
        return super.update(entity, WHERE, WHERE_COND);
    }
    
    /**
     * Update of the request list datetime.
     * 
     * @param requestListDatetime new value
     * @return number of updated records.
     */
    public final long updateReqListDatetime(long requestListDatetime) {
        AppSettingEntity entity = new AppSettingEntity();
        entity.setRequestListDatetime(requestListDatetime);
        return super.update(entity, WHERE, WHERE_COND);
    }
    
    /**
     * Update of the timezone.
     * 
     * @param timeZone new value
     * @return number of updated records.
     */
    public final long updateTimezone(String timeZone) {
        AppSettingEntity entity = new AppSettingEntity();
        entity.setTimezone(timeZone);
        return super.update(entity, WHERE, WHERE_COND);
    }
    
    /**
     * Update of the "how to" hidden flag.
     * 
     * @param isUndispHowTo new value
     * @return number of updated records.
     */
    public final long updateDispHowTo(boolean isUndispHowTo) {
        AppSettingEntity entity = new AppSettingEntity();
        entity.setUndispHowTo(isUndispHowTo);
        return super.update(entity, WHERE, WHERE_COND);
    }
    
    /**
     * Update of the license hidden flag.
     * 
     * @param isUndispLicense new value
     * @return number of updated records.
     */
    public final long updateDispLicense(boolean isUndispLicense) {
        AppSettingEntity entity = new AppSettingEntity();
        entity.setUndispLicense(isUndispLicense);
        return super.update(entity, WHERE, WHERE_COND);
    }
    
    /**
     * Update of the automatic timezone flag.
     * 
     * @param isUseTimzoneAuto new value
     * @return number of updated records.
     */
    public final long updateTimezonAuto(boolean isUseTimzoneAuto) {
        AppSettingEntity entity = new AppSettingEntity();
        entity.setTimezoneAuto(isUseTimzoneAuto);
        return super.update(entity, WHERE, WHERE_COND);
    }
    
    /**
     * SELECT.
     * @return the settings entity, null if none
     */
    public final AppSettingEntity select() {
        // The base select also returns an empty list on failure, so null here means either no row
        // or a failed read.
        List<AppSettingEntity> resultEntities = super.select(WHERE, WHERE_COND);
        if (resultEntities.size() == 0) {
            return null;
        }
        // app_id is the primary key, so at most one row can match.
        return resultEntities.get(0);
    }
    
    /**
     * DELETE.
     * @return number of deleted records.
     */
    public final long delete() {
        return super.delete(WHERE, WHERE_COND);
    }
    
    /**
     * Sets the non-null entity values.
     * @param appSettingEntity entity
     * @return values to write
     */
    @Override
    protected ContentValues createContentValues(AppSettingEntity appSettingEntity) {
        // Null fields are skipped, so an update touches only the fields that were set. On insert,
        // the skipped columns are stored as null.
        ContentValues ret = new ContentValues();
        if (appSettingEntity.getAppId() != null) {
            // Numbers are put as strings. The integer affinity of the column converts text such as
            // "101" back to an integer when it is stored.
            ret.put("app_id", appSettingEntity.getAppId().toString());
        }
        if (appSettingEntity.getPassword() != null) {
            ret.put("password", appSettingEntity.getPassword());
        }
        if (appSettingEntity.getTimezone() != null) {
            ret.put("timezone", appSettingEntity.getTimezone());
        }
        if (appSettingEntity.getSpeedUnit() != null) {
            ret.put("speed_unit", appSettingEntity.getSpeedUnit().toString());
        }
        if (appSettingEntity.getRequestListDatetime() != null) {
            ret.put("req_list_datetime", appSettingEntity.getRequestListDatetime().toString());
        }
        if (appSettingEntity.getUndispHowTo() != null) {
            ret.put("undisp_how_to", appSettingEntity.getUndispHowTo().toString());
        }
        if (appSettingEntity.getUndispLicense() != null) {
            ret.put("undisp_license", appSettingEntity.getUndispLicense().toString());
        }
        if (appSettingEntity.getTimezoneAuto() != null) {
            ret.put("timezone_auto", appSettingEntity.getTimezoneAuto().toString());
        }
        return ret;
    }
    
    /**
     * create table sql.
     * @return sql
     */
    public static final String getSqlCreateTable() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(TABLE_NAME);
        sql.append('(');
        // An integer primary key aliases the rowid, so an insert without app_id gets one assigned,
        // and the returned row id equals app_id.
        sql.append("app_id").append(" integer primary key").append(',');
        sql.append("password").append(" text").append(',');
        sql.append("timezone").append(" text").append(',');
        sql.append("speed_unit").append(" integer").append(',');
        sql.append("req_list_datetime").append(" integer").append(',');
        // The boolean flags are text columns holding "true" or "false".
        sql.append("undisp_how_to").append(" text").append(',');
        sql.append("undisp_license").append(" text").append(',');
        sql.append("timezone_auto").append(" text");
        sql.append(')');
        return sql.toString();
    }
    
    /**
     * drop table sql.
     * @return sql
     */
    public static final String getSqlDropTable() {
        return DROP_TABLE;
    }
    
    /**
     * @return table name.
     */
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
