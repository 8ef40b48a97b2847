// Stand-in written for this project: replaces LiteOrm's QueryBuilder (the library is not served here).
// Not the vendor's code.
package com.litesuits.orm.db.assit;

/** A SELECT of whole rows of one model class, optionally filtered by a WHERE clause with bound ? args. */
public class QueryBuilder<T> {

    private final Class<T> queryClass;

    private String where;

    private Object[] whereArgs;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
