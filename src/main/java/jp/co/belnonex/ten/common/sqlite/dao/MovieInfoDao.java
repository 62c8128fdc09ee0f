/*
 * Maps rows of the MOVIE_INFO table to MovieInfoEntity objects and back, and supplies that table's
 * create and drop SQL. The inherited select, insert, update and delete methods call getTableName
 * for the target table. They call createContentValues to turn an entity into column values and
 * createResultEntity once per cursor row when reading. Each of those calls opens the database,
 * runs inside its own transaction and closes it again.
 */
package jp.co.belnonex.ten.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.belnonex.ten.common.sqlite.AbstractSQLiteDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;

/**
 * Movie info DAO.
 */
public class MovieInfoDao  extends AbstractSQLiteDao<MovieInfoEntity> {
    /** table name. */
    private static final String TABLE_NAME = "MOVIE_INFO";
    /** drop table sql. **/
    private static final String DROP_TABLE = "drop table " + TABLE_NAME + ";";
    
    /** constructor.
     * @param context Context
     */
    public MovieInfoDao(Context context) {
        // The base constructor opens the database named by the database.name setting at the base
        // class's schema version, so every DAO shares one database file.
        super(context);
    }
    
    /**
     * Creates an entity from the cursor row.
     * @param cursor result cursor
     * @return Entity
     */
    @Override
    protected MovieInfoEntity createResultEntity(Cursor cursor) {
        // Called by the base select for the current cursor row only, so this method must not move
        // the cursor.
        MovieInfoEntity entity = new MovieInfoEntity();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. Catching
        // it here returns a partly filled entity: the fields read before the missing column are
        // set and the rest stay unset.
        try {
            entity.setSsid(cursor.getString(cursor.getColumnIndexOrThrow("ssid")));
            // The stored integer is narrowed to a byte, so values outside -128..127 wrap; for
            // example 200 is read back as -56.
            entity.setListType((byte) cursor.getInt(cursor.getColumnIndexOrThrow("list_type")));
            entity.setRowId(cursor.getInt(cursor.getColumnIndexOrThrow("row_id")));
            entity.setEventType((byte) cursor.getInt(cursor.getColumnIndexOrThrow("event_type")));
            // detect_date is one of the columns in the table's unique constraint, together with
            // ssid, list_type and picture_name.
            entity.setDetectDate(cursor.getLong(cursor.getColumnIndexOrThrow("detect_date")));
            entity.setTriggerType((byte) cursor.getInt(cursor.getColumnIndexOrThrow("trigger_type")));
            entity.setPictureId((byte) cursor.getInt(cursor.getColumnIndexOrThrow("picture_id")));
            entity.setPictureName(cursor.getString(cursor.getColumnIndexOrThrow("picture_name")));
            entity.setFilePathMovie(cursor.getString(cursor.getColumnIndexOrThrow("file_path_movie")));
            entity.setFilePathThumb(cursor.getString(cursor.getColumnIndexOrThrow("file_path_thumb")));
            entity.setPictureName2(cursor.getString(cursor.getColumnIndexOrThrow("picture_name_2")));
            entity.setFilePathMovie2(cursor.getString(cursor.getColumnIndexOrThrow("file_path_movie_2")));
            entity.setFilePathThumb2(cursor.getString(cursor.getColumnIndexOrThrow("file_path_thumb_2")));
            entity.setEventTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("event_timestamp")));
            entity.setFrameNo(cursor.getInt(cursor.getColumnIndexOrThrow("frame_no")));
            entity.setFileIndex(cursor.getInt(cursor.getColumnIndexOrThrow("file_index")));
            entity.setCheckState(cursor.getInt(cursor.getColumnIndexOrThrow("check_state")));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return entity;
    }
    
    /**
     * Sets the non-null entity values.
     * @param movieInfoEntity entity
     * @return values to write
     */
    @Override
    protected ContentValues createContentValues(MovieInfoEntity movieInfoEntity) {
        // Only non-null fields are put, so an update with an entity that has just checkState set
        // changes only check_state. An insert leaves the omitted columns to SQLite, which stores
        // NULL because the table declares no defaults.
        ContentValues ret = new ContentValues();
        if (movieInfoEntity.getSsid() != null) {
            ret.put("ssid", movieInfoEntity.getSsid());
        }
        if (movieInfoEntity.getListType() != null) {
            ret.put("list_type", movieInfoEntity.getListType());
        }
        if (movieInfoEntity.getRowId() != null) {
            ret.put("row_id", movieInfoEntity.getRowId());
        }
        if (movieInfoEntity.getEventType() != null) {
            ret.put("event_type", movieInfoEntity.getEventType());
        }
        if (movieInfoEntity.getDetectDate() != null) {
            // This value is put as text, but the column is declared integer, so SQLite's integer
            // affinity stores numeric text as an integer.
            ret.put("detect_date", movieInfoEntity.getDetectDate().toString());
        }
        if (movieInfoEntity.getTriggerType() != null) {
            ret.put("trigger_type", movieInfoEntity.getTriggerType());
        }
        if (movieInfoEntity.getPictureId() != null) {
            ret.put("picture_id", movieInfoEntity.getPictureId());
        }
        if (movieInfoEntity.getPictureName() != null) {
            ret.put("picture_name", movieInfoEntity.getPictureName());
        }
        if (movieInfoEntity.getFilePathMovie() != null) {
            ret.put("file_path_movie", movieInfoEntity.getFilePathMovie());
        }
        if (movieInfoEntity.getFilePathThumb() != null) {
            ret.put("file_path_thumb", movieInfoEntity.getFilePathThumb());
        }
        if (movieInfoEntity.getPictureName2() != null) {
            ret.put("picture_name_2", movieInfoEntity.getPictureName2());
        }
        if (movieInfoEntity.getFilePathMovie2() != null) {
            ret.put("file_path_movie_2", movieInfoEntity.getFilePathMovie2());
        }
        if (movieInfoEntity.getFilePathThumb2() != null) {
            ret.put("file_path_thumb_2", movieInfoEntity.getFilePathThumb2());
        }
        if (movieInfoEntity.getEventTimestamp() != null) {
            // The long is put directly, unlike detect_date above, which is converted to text
            // first.
            ret.put("event_timestamp", movieInfoEntity.getEventTimestamp());
        }
        if (movieInfoEntity.getFrameNo() != null) {
            ret.put("frame_no", movieInfoEntity.getFrameNo());
        }
        if (movieInfoEntity.getFileIndex() != null) {
            ret.put("file_index", movieInfoEntity.getFileIndex());
        }
        if (movieInfoEntity.getCheckState() != null) {
            ret.put("check_state", movieInfoEntity.getCheckState());
        }
        return ret;
    }
    
    /**
     * create table sql.
     * @return sql
     */
    public static final String getSqlCreateTable() {
        // The statement ends with two table constraints after the columns, which is why
        // check_state is followed by a comma.
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(TABLE_NAME);
        sql.append('(');
        sql.append("ssid").append(" text").append(',');
        sql.append("list_type").append(" integer").append(',');
        sql.append("row_id").append(" integer").append(',');
        sql.append("event_type").append(" integer").append(',');
        sql.append("detect_date").append(" integer").append(',');
        sql.append("trigger_type").append(" integer").append(',');
        sql.append("picture_id").append(" integer").append(',');
        sql.append("picture_name").append(" text").append(',');
        sql.append("file_path_movie").append(" text").append(',');
        sql.append("file_path_thumb").append(" text").append(',');
        sql.append("picture_name_2").append(" text").append(',');
        sql.append("file_path_movie_2").append(" text").append(',');
        sql.append("file_path_thumb_2").append(" text").append(',');
        sql.append("event_timestamp").append(" integer").append(',');
        sql.append("frame_no").append(" integer").append(',');
        sql.append("file_index").append(" integer").append(',');
        sql.append("check_state").append(" integer").append(',');
        // The composite key makes (ssid, list_type, row_id) unique, so inserting a second row with
        // the same three values makes insertOrThrow fail and the base insert return 0L.
        sql.append("primary key (")
                .append("ssid").append(", ")
                .append("list_type").append(", ")
                .append("row_id")
                .append(")")
                .append(',');
        // This is a second uniqueness rule: two rows with different row_id values still conflict
        // if they share ssid, list_type, detect_date and picture_name.
        sql.append("unique (")
            .append("ssid").append(", ")
            .append("list_type").append(", ")
            .append("detect_date").append(", ")
            .append("picture_name")
            .append(")");
        // This parenthesis closes the column and constraint list opened after the table name.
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
        // Every base query and write method uses this value as its table, so it must match the
        // name used in getSqlCreateTable.
        return TABLE_NAME;
    }
    
}
