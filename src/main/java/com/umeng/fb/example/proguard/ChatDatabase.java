/*
 * Wraps one LiteOrm cascade database file, chat.db, in an eagerly created singleton that stores
 * contacts and chat messages. Contacts are looked up by the ip column. getPeerInfo turns a stored
 * contact into a ServerPeopleInfo, and saveContact inserts a contact or updates the one with the
 * same ip. Message rows change through column updates on ChatMessage: either one row by msgId or
 * every row whose progress is not 100. Both updates report success only when at least one row
 * changed.
 */
package com.umeng.fb.example.proguard;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.braterix.www.sharefly.application.APP;
import com.braterix.www.sharefly.model.ChatMessage;
import com.braterix.www.sharefly.model.Contact;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.AppLogger;

import java.util.List;

public class ChatDatabase {

    /**
     * Built when the class loads, so APP.getContext() must already return a context before
     * ChatDatabase is first touched.
     */
    private static ChatDatabase instance = new ChatDatabase();

    private static LiteOrm database;

    private ChatDatabase() {
        database = LiteOrm.newCascadeInstance(APP.getContext(), "chat.db");
    }

    public static ChatDatabase getInstance() {
        return instance;
    }

    public <T> long save(T object) {
        return database.save(object);
    }

    public ServerPeopleInfo getPeerInfo(String ip) {
        // These defaults are returned when no contact has this ip: a placeholder name and avatar
        // index "0".
        ServerPeopleInfo peopleInfo = new ServerPeopleInfo(ip, "unknow", "0");
        List<Contact> contacts = queryWhere(Contact.class, "ip", new String[]{ip});
        if (!contacts.isEmpty()) {
            // If several contacts share the ip, only the first match is used.
            peopleInfo.ip = contacts.get(0).ip;
            peopleInfo.name = contacts.get(0).name;
            peopleInfo.avatar = contacts.get(0).avatar;
        }
        AppLogger.error("otherpeople:" + peopleInfo.toString());
        return peopleInfo;
    }

    public <T> List<T> queryAll(Class<T> clazz) {
        return database.query(clazz);
    }

    public <T> List<T> queryWhere(Class<T> clazz, String where, String[] params) {
        // where is a column name joined to "=?", so params must hold exactly one value; for
        // example, "ip" becomes "ip=?".
        QueryBuilder builder = new QueryBuilder(clazz).where(where + "=?", params);
        return database.query(builder);
    }

    public void saveContact(Contact contact){
        // Looking up by ip first means a known peer is updated in place instead of gaining a
        // duplicate row.
        List<Contact> contacts = queryWhere(Contact.class, "ip", new String[]{contact.ip});
        if (!contacts.isEmpty()) {
            updateObject(contact);
        }else {
            save(contact);
        }
    }

    public void saveContacts(List<ServerPeopleInfo> peopleInfoList) {
        for (ServerPeopleInfo peopleInfo : peopleInfoList) {
            Contact contact = new Contact();
            contact.ip = peopleInfo.ip;
            contact.name = peopleInfo.name;
            contact.avatar = peopleInfo.avatar;
            saveContact(contact);
        }
    }

    public boolean updateMessageStatus(String msgId, int status) {
        boolean success = true;
        try {
            // Sets only the status column on rows with this msgId; zero matched rows counts as
            // failure, as does any exception.
            int update = database.update(new WhereBuilder(ChatMessage.class).where("msgId=?", new String[]{msgId}), new ColumnsValue(new String[]{"status"}, new Integer[]{status}), null);
            if (update<=0) {
                success= false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success=false;
        }
        return success;
    }

    public <T> void updateObject(T object) {
        database.update(object, ConflictAlgorithm.Replace);
    }

    public boolean resetUnfinishedStatus() {
        boolean success =true;
        try {
            // Gives every message whose progress is not 100 status 1, which ChatHistoryAdapter
            // shows as failed; returns false when no message was unfinished.
            int update = database.update(new WhereBuilder(ChatMessage.class).where("progress<>?", new Integer[]{100}), new ColumnsValue(new String[]{"status"}, new Integer[]{1}), null);
            if (update<=0) {
                success= false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success=false;
        }
        return success;
    }
}
