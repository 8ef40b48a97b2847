package com.braterix.www.sharefly.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A group member remembered in the chat database, keyed by ip.
 */
public class Contact {

    @PrimaryKey(AssignType.BY_MYSELF)
    public String ip;

    public String name;

    public String avatar;
}
