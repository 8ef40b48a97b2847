// Stand-in written for this project: replaces LiteOrm's ConflictAlgorithm (the library is not served here).
// Not the vendor's code.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

/** What an UPDATE does when it hits a constraint; maps to the SQLiteDatabase CONFLICT_ codes. */
public enum ConflictAlgorithm {
    None(SQLiteDatabase.CONFLICT_NONE),
    Replace(SQLiteDatabase.CONFLICT_REPLACE);

    public final int sqliteCode;

    ConflictAlgorithm(int sqliteCode) {
        this.sqliteCode = sqliteCode;
    }
}
