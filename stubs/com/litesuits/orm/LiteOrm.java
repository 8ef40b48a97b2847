// Stand-in written for this project: a small replacement for the LiteOrm library (not served here),
// doing the storing and querying the app asks for over android.database.sqlite. Not the vendor's code.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.TableInfo;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite database file holding a table per model class (see {@link TableInfo}). A class's table is
 * created on its first use, so querying a class never stored gives an empty list and updating it
 * changes 0 rows. Values are always bound as parameters.
 */
public class LiteOrm {

    private final SQLiteOpenHelper helper;

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /** Inserts the object as a new row (a row with the same primary key is replaced); returns its row id, or -1. */
    public long save(Object object) {
        TableInfo table = TableInfo.of(object.getClass());
        return openTable(table).insertWithOnConflict(table.tableName, null, table.toValues(object),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> List<T> query(Class<T> cls) {
        return query(new QueryBuilder<>(cls));
    }

    public <T> List<T> query(QueryBuilder<T> builder) {
        TableInfo table = TableInfo.of(builder.getQueryClass());
        List<T> result = new ArrayList<>();
        Cursor cursor = openTable(table).query(table.tableName, null, builder.getWhere(),
                toStrings(builder.getWhereArgs()), null, null, null);
        try {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(cursor, builder.getQueryClass()));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** UPDATE table SET columns=values WHERE ...; returns the number of rows changed. */
    public int update(WhereBuilder where, ColumnsValue columnsValue, ConflictAlgorithm conflictAlgorithm) {
        TableInfo table = TableInfo.of(where.getTableClass());
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsValue.columns.length; i++) {
            TableInfo.put(values, columnsValue.columns[i], columnsValue.values[i]);
        }
        return openTable(table).updateWithOnConflict(table.tableName, values, where.getWhere(),
                toStrings(where.getWhereArgs()), code(conflictAlgorithm));
    }

    /** Replaces every column of the row with the object's primary key; returns the number of rows changed. */
    public int update(Object object, ConflictAlgorithm conflictAlgorithm) {
        TableInfo table = TableInfo.of(object.getClass());
        return openTable(table).updateWithOnConflict(table.tableName, table.toValues(object),
                table.primaryKey.getName() + "=?", new String[]{String.valueOf(table.primaryKeyValue(object))},
                code(conflictAlgorithm));
    }

    private SQLiteDatabase openTable(TableInfo table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(table.createTableSql());
        return db;
    }

    private static int code(ConflictAlgorithm conflictAlgorithm) {
        return conflictAlgorithm == null ? SQLiteDatabase.CONFLICT_NONE : conflictAlgorithm.sqliteCode;
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }
}
