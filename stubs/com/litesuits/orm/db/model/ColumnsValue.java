// Stand-in written for this project: replaces LiteOrm's ColumnsValue (the library is not served here).
// Not the vendor's code.
package com.litesuits.orm.db.model;

/** The columns an UPDATE sets, and the value for each (same order). */
public class ColumnsValue {

    public final String[] columns;

    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }
}
