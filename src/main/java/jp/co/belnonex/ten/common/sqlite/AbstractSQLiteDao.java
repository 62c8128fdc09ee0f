package jp.co.belnonex.ten.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.common.utils.SettingProperties;

/**
 * Base DAO over SQLiteOpenHelper.<br/>
 * Each operation runs in its own transaction.<br/>
 * 
 * @param <ENTITY> entity type
 */
public abstract class AbstractSQLiteDao<ENTITY extends ISQLiteEntity> extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and recreates every table, so all stored rows are lost.
     */
    private static final int DB_VERSION = 3;
    /**
     * Read once when the class loads. Every DAO subclass opens the same database file under this
     * name.
     */
    private static final String DB_NAME = SettingProperties.getInstance().getString("database.name");
    
    public AbstractSQLiteDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // run create table
        for (String TABLE_CREATE: SQLiteTableCreater.getSqlCreateTables()) {
            // Runs only when the database file does not exist yet. It creates every table from
            // SQLiteTableCreater, not only this DAO's table.
            db.execSQL(TABLE_CREATE);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // run drop table, then recreate
        for (String TABLE_DROP: SQLiteTableCreater.getSqlDropTables()) {
            // Every table is dropped whatever oldVersion and newVersion are, so no data is carried
            // across versions.
            db.execSQL(TABLE_DROP);
        }
        // Recreation must follow the drops, or the create statements would hit tables that still
        // exist.
        onCreate(db);
    }
    
    /**
     * SELECT.
     * @param selection where clause
     * @param selectionArgs where clause arguments
     * @return found records, empty if none
     */
    public final List<ENTITY> select(String selection, String[] selectionArgs) {
        return this.select(selection, selectionArgs, null, null, null);
    }
    
    /**
     * SELECT.
     * @return found records, empty if none
     */
    public final List<ENTITY> selectAll() {
        return this.select(null, null, null, null, null);
    }
    
    /**
     * SELECT.
     * @return found records, empty if none
     */
    public final List<ENTITY> select(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<ENTITY> ret = new ArrayList<ENTITY>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // On any exception the error is logged and the rows read so far are returned. Callers
            // cannot tell a failed read from an empty or partial result.
            db.beginTransaction();
            cursor = db.query(this.getTableName(), null, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                ENTITY entity = this.createQueryResult(cursor);
                ret.add(entity);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                // The database is closed after every call, so each operation opens it again.
                db.close();
            }
        }
        return ret;
    }
    
    /**
     * INSERT.
     * @param entities entities to insert
     * @return row id of the last inserted row.<br/>
     *         0L on failure
     */
    public final long insert(List<ENTITY> entities) {
        long ret = 0L;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            String tableName = this.getTableName();
            for (ENTITY entity : entities) {
                // insertOrThrow turns a constraint violation into an exception, so one failing
                // entity rolls back the whole list. An empty list returns 0L, the same as a
                // failure.
                ret = db.insertOrThrow(tableName, null, this.createContentValues(entity));
            }
            // This is reached only when every statement succeeded. Without it, endTransaction
            // rolls the work back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), ex.getMessage(), ex);
            // The rolled back batch stored nothing, so an earlier row id is not returned.
            ret = 0L;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }
    
    /**
     * INSERT.
     * @param entity entity to insert
     * @return row id of the inserted row.<br/>
     *         0L on failure
     */
    public final long insert(ENTITY entity) {
        long ret = 0L;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // insertOrThrow raises on failure instead of returning -1, so a failure shows up as
            // 0L.
            ret = db.insertOrThrow(this.getTableName(), null, this.createContentValues(entity));
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }
    
    /**
     * UPDATE.
     * @param entity entity holding the columns to set
     * @param whereClause condition selecting the target rows
     * @param whereArgs  condition arguments
     * @return number of updated records
     */
    public final long update(ENTITY entity, String whereClause, String[] whereArgs) {
        long ret = 0L;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // An entity with every field null gives empty values, which update rejects. The error
            // is logged and 0 is returned. A null whereClause updates every row.
            ret = db.update(this.getTableName(), this.createContentValues(entity), whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }
    
    /**
     * DELETE.
     * @param whereClause condition selecting the target rows
     * @param whereArgs  condition arguments
     * @return number of deleted records
     */
    public final long delete(String whereClause, String[] whereArgs) {
        long ret = 0L;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // A null whereClause deletes every row in the table.
            ret = db.delete(this.getTableName(), whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }
    
    /**
     * Creates an entity from the current cursor row.
     * @param cursor
     * @return
     */
    private ENTITY createQueryResult(Cursor cursor) throws Exception {
        // Exceptions from the subclass propagate to the catch in select.
        return this.createResultEntity(cursor);
    }
    
    /**
     * Creates an entity from the current cursor row.
     * @param cursor
     * @return
     */
    protected abstract ENTITY createResultEntity(Cursor cursor);
    
    /**
     * Converts an entity to content values.
     * @param entity
     * @return
     */
    protected abstract ContentValues createContentValues(ENTITY entity);
    
    /**
     * Table name.
     * @return
     */
    protected abstract String getTableName();
}
