// Stand-in written for this project: replaces LiteOrm's WhereBuilder (the library is not served here).
// Not the vendor's code.
package com.litesuits.orm.db.assit;

/** The table (by model class) and WHERE clause of an UPDATE; the clause's ? are bound to whereArgs. */
public class WhereBuilder {

    private final Class<?> tableClass;

    private String where;

    private Object[] whereArgs;

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public WhereBuilder where(String where, Object[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
