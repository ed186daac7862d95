/*
 * Maps annotated classes to SQLite tables through reflection. getColumns gives the column list,
 * filtered by the SQLObj version, and table creation, the upgrade copy, queries, inserts and
 * updates all build on it. A query asks for exactly those columns, so cursor index i matches field
 * i. onCreate builds each table with every column, and onUpgrade rebuilds each table that gained
 * columns since the old version. selectObjs turns rows into new instances, and the insert and
 * update methods turn instances into ContentValues, each through a switch on the type TypesTools
 * reports.
 */
package me.syrovio.jklib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.syrovio.jklib.database.annotations.SQLObj;
import me.syrovio.jklib.database.annotations.SQLTable;
import me.syrovio.jklib.tools.TypesTools;

/**
 * SQLite store of annotated classes: each class is a table named by its SQLTable, and each public
 * field annotated with SQLObj is a column. All calls share the helper's one database, which
 * SQLiteDatabase serialises across threads.
 */
public class JLDataBase extends SQLiteOpenHelper {

    /**
     * The annotated classes, one table each; onCreate and onUpgrade go through them in this order.
     */
    private final Class[] tables;

    public JLDataBase(Context context, String name, int version, Class[] tables) {
        super(context, name, null, version);
        this.tables = tables;
    }

    /**
     * Lets subclasses list their tables inside super(...).
     */
    public static Class[] setTables(Class... tables) {
        return tables;
    }

    /**
     * Query settings. version picks the columns read: those added at or before it, or every
     * column for -1. A null where reads every row.
     */
    public static class DBOptions {
        public final int version;
        public final String where;
        public final DBOrder order;

        public DBOptions(int version, String where) {
            this(version, where, null);
        }

        public DBOptions(int version, String where, DBOrder order) {
            this.version = version;
            this.where = where;
            this.order = order;
        }
    }

    public static class DBOrder {
        public final String column;
        public final boolean descending;

        public DBOrder(String column, boolean descending) {
            this.column = column;
            this.descending = descending;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column goes in, so a fresh install starts at the newest schema whatever version it
        // was opened with.
        for (Class table : tables) {
            db.execSQL(getCreateSQL(table));
        }
    }

    /**
     * A table that gains columns is rebuilt rather than altered, because SQLite's ALTER TABLE
     * cannot add a column whose default is not constant, such as CURRENT_TIMESTAMP. The old rows
     * are copied with their ids, and the new columns take their defaults.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class table : tables) {
            List<Field> oldColumns = getColumns(table, oldVersion);
            // Only the counts are compared: a table is rebuilt when some of its columns carry a
            // version above oldVersion.
            if (oldColumns.size() == getColumns(table, -1).size()) continue;
            String name = getTableName(table);
            // Only the columns that existed at oldVersion are copied, since the old table has no
            // others; e.g. with id and score at version 1 and a date added at 2, an upgrade from 1
            // copies "id,score" and the date takes its default.
            String columns = TextUtils.join(",", getColumnNames(oldColumns));
            // Renaming first frees the name for the new CREATE TABLE, and the copy then reads from
            // the _old table before it is dropped.
            db.execSQL("ALTER TABLE " + name + " RENAME TO " + name + "_old");
            db.execSQL(getCreateSQL(table));
            db.execSQL("INSERT INTO " + name + " (" + columns + ") SELECT " + columns + " FROM " + name + "_old");
            db.execSQL("DROP TABLE " + name + "_old");
        }
    }

    public <T> ArrayList<T> selectObjs(Class<T> c, DBOptions options) {
        List<Field> fields = getColumns(c, options.version);
        // e.g. column "score" with descending true gives "score DESC"; with no order, SQLite
        // returns rows in no set order.
        String orderBy = options.order == null ? null :
                options.order.column + (options.order.descending ? " DESC" : " ASC");
        // The columns asked for are exactly fields, in order, which lets readColumn use index i
        // for fields.get(i).
        Cursor cursor = getReadableDatabase().query(getTableName(c), getColumnNames(fields),
                options.where, null, null, null, orderBy);
        ArrayList<T> out = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // newInstance needs an accessible no-argument constructor; a failure there or in
                // readColumn is rethrown unchecked.
                T obj = c.newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    readColumn(cursor, i, fields.get(i), obj);
                }
                out.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed even when a reflective failure ends the loop early.
            cursor.close();
        }
        return out;
    }

    public <T> Boolean insertObj(T obj) {
        // Version -1 writes every column.
        return insert(getWritableDatabase(), obj, -1);
    }

    /**
     * Inserts in one transaction. version picks the columns written, as in DBOptions. Returns
     * false if any row failed; the others are still stored.
     */
    public <T> Boolean insertObjs(List<T> objs, int version) {
        SQLiteDatabase db = getWritableDatabase();
        boolean ok = true;
        db.beginTransaction();
        try {
            for (T obj : objs) {
                // A row that db.insert rejects gives false rather than throwing, so the loop goes
                // on.
                ok &= insert(db, obj, version);
            }
            // Reached only if nothing threw in the loop; otherwise endTransaction rolls back every
            // row of this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    /**
     * Writes every non-null column of the row whose primary key matches obj's.
     */
    public <T> Boolean updateObj(T obj) {
        Field key = getPrimary(obj.getClass());
        // Passing false leaves the primary key out of the values, so it is used only to pick the
        // row.
        ContentValues cv = getValues(obj, getColumns(obj.getClass(), -1), false);
        // The key is bound as a text argument; a key that matches no row updates 0 rows and gives
        // false.
        return getWritableDatabase().update(getTableName(obj.getClass()), cv,
                getColumnName(key) + "=?", new String[]{String.valueOf(getValue(key, obj))}) > 0;
    }

    public Boolean updateRaw(Class c, ContentValues cv, String where) {
        // where goes in as is, with no bound arguments; a null where updates every row of the
        // table.
        return getWritableDatabase().update(getTableName(c), cv, where, null) > 0;
    }

    public Boolean deleteRaw(Class c, String where) {
        // A null where deletes every row; the result is true only if at least one row went.
        return getWritableDatabase().delete(getTableName(c), where, null) > 0;
    }

    /**
     * An auto-increment key still at -1 is left to SQLite and the new id is written back into obj;
     * any other key is stored as given. Null fields are left out so their column default applies.
     */
    private boolean insert(SQLiteDatabase db, Object obj, int version) {
        Field key = getPrimary(obj.getClass());
        // The cast needs the key to hold a number; a key of 0 or 5 counts as given and is written
        // as is.
        boolean newKey = key != null && key.getAnnotation(SQLObj.class).isAutoInc()
                && ((Number) getValue(key, obj)).longValue() == -1;
        // When SQLite picks the key, the key column is left out of the values; otherwise it is
        // written like any other.
        ContentValues cv = getValues(obj, getColumns(obj.getClass(), version), !newKey);
        long id = db.insert(getTableName(obj.getClass()), null, cv);
        // db.insert gives -1 when the row is rejected, e.g. for a duplicate key, and obj's key is
        // then left as it was.
        if (id == -1) return false;
        try {
            // The new id is written back in the key's own type, long or int.
            if (newKey && TypesTools.getJavaType(key) == TypesTools.JAVA_TYPES.LONG) key.setLong(obj, id);
            else if (newKey) key.setInt(obj, (int) id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    private static ContentValues getValues(Object obj, List<Field> fields, boolean withKey) {
        ContentValues cv = new ContentValues();
        for (Field field : fields) {
            // Skipping the key lets updates match on it and lets SQLite choose it for
            // auto-increment inserts.
            if (!withKey && field.getAnnotation(SQLObj.class).isPrimary()) continue;
            Object value = getValue(field, obj);
            // Only fields of reference type, such as String or Integer, can be null here;
            // field.get boxes primitives.
            if (value == null) continue;
            String name = getColumnName(field);
            switch (TypesTools.getJavaType(field)) {
                case BOOLEAN:
                    cv.put(name, (Boolean) value);
                    break;
                case BYTE:
                    cv.put(name, (Byte) value);
                    break;
                case SHORT:
                    cv.put(name, (Short) value);
                    break;
                case INTEGER:
                    cv.put(name, (Integer) value);
                    break;
                case LONG:
                    cv.put(name, (Long) value);
                    break;
                case FLOAT:
                    cv.put(name, (Float) value);
                    break;
                case DOUBLE:
                    cv.put(name, (Double) value);
                    break;
                case STRING:
                    cv.put(name, value.toString());
                    break;
            }
        }
        return cv;
    }

    private static void readColumn(Cursor cursor, int i, Field field, Object obj) throws IllegalAccessException {
        switch (TypesTools.getJavaType(field)) {
            case BOOLEAN:
                // Booleans are stored as integers, so any nonzero value reads as true; e.g. 1
                // gives true and 0 false.
                field.setBoolean(obj, cursor.getInt(i) != 0);
                break;
            case BYTE:
                field.setByte(obj, (byte) cursor.getInt(i));
                break;
            case SHORT:
                field.setShort(obj, cursor.getShort(i));
                break;
            case INTEGER:
                field.setInt(obj, cursor.getInt(i));
                break;
            case LONG:
                field.setLong(obj, cursor.getLong(i));
                break;
            case FLOAT:
                field.setFloat(obj, cursor.getFloat(i));
                break;
            case DOUBLE:
                field.setDouble(obj, cursor.getDouble(i));
                break;
            case STRING:
                field.set(obj, cursor.getString(i));
                break;
        }
    }

    private static Object getValue(Field field, Object obj) {
        try {
            // getColumns takes its fields from getFields, so these are public fields.
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The annotated fields added at or before version (a column without a version is there from
     * the start); -1 gives every one.
     */
    private static List<Field> getColumns(Class c, int version) {
        List<Field> columns = new ArrayList<>();
        // getFields lists public fields only, inherited ones included, so an annotated non-public
        // field gets no column.
        for (Field field : c.getFields()) {
            SQLObj col = field.getAnnotation(SQLObj.class);
            // e.g. a column at version 2 is left out for version 1 and kept for version 2, 3 or
            // -1.
            if (col != null && (version == -1 || col.version() <= version)) columns.add(field);
        }
        return columns;
    }

    private static Field getPrimary(Class c) {
        // The first field marked primary is taken; null when none is, which insert reads as no key
        // to fill in.
        for (Field field : getColumns(c, -1)) {
            if (field.getAnnotation(SQLObj.class).isPrimary()) return field;
        }
        return null;
    }

    private static String getTableName(Class c) {
        // The class must carry SQLTable; its name is joined into SQL text as is.
        return ((SQLTable) c.getAnnotation(SQLTable.class)).name();
    }

    private static String getColumnName(Field field) {
        String name = field.getAnnotation(SQLObj.class).name();
        // An empty name in SQLObj means the field's own name is the column name.
        return name.isEmpty() ? field.getName() : name;
    }

    private static String[] getColumnNames(List<Field> fields) {
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) names[i] = getColumnName(fields.get(i));
        return names;
    }

    private static String getCreateSQL(Class table) {
        List<String> defs = new ArrayList<>();
        for (Field field : getColumns(table, -1)) {
            SQLObj col = field.getAnnotation(SQLObj.class);
            String def = getColumnName(field) + " " + getSQLType(field);
            // e.g. an auto-increment key gives "id INTEGER PRIMARY KEY AUTOINCREMENT"; SQLite
            // accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, which getSQLType gives any key
            // that is not a float, double or string.
            if (col.isPrimary()) def += " PRIMARY KEY" + (col.isAutoInc() ? " AUTOINCREMENT" : "");
            // The default text goes into the SQL unquoted, so a text default needs its own quotes
            // while CURRENT_TIMESTAMP goes in bare.
            if (!col.defaultVal().isEmpty()) def += " DEFAULT " + col.defaultVal();
            defs.add(def);
        }
        return "CREATE TABLE " + getTableName(table) + " (" + TextUtils.join(", ", defs) + ")";
    }

    private static String getSQLType(Field field) {
        // Booleans, bytes, shorts, ints and longs all fall to INTEGER here, as SQLite stores them
        // all as integers.
        switch (TypesTools.getJavaType(field)) {
            case FLOAT:
            case DOUBLE:
                return "REAL";
            case STRING:
                return "TEXT";
            default:
                return "INTEGER";
        }
    }
}
