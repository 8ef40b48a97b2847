// Stand-in written for this project: replaces LiteOrm's AssignType (the library is not served here).
// Not the vendor's code.
package com.litesuits.orm.db.enums;

/** How a primary key gets its value. */
public enum AssignType {
    BY_MYSELF,
    AUTO_INCREMENT
}
