package com.braterix.www.sharefly.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file transfer in the history: the peer (to*), the file, its progress (0..100), status
 * (0 running, 1 failed, 2 done) and direct (1 sent by this phone, 2 received).
 */
public class ChatMessage {

    @PrimaryKey(AssignType.BY_MYSELF)
    public String msgId;

    public String toName;

    public String toAvatar;

    public String toIp;

    public String fileName;

    public String filePath;

    public long fileSize;

    public int progress;

    public int status;

    public int direct;

    public long time;

    public long getTime() {
        return time;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Reads the JSON posted on the "upload" event. time is not in it and stays 0. Null or
     * unparsable text gives null.
     */
    public static ChatMessage fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            ChatMessage message = new ChatMessage();
            message.toName = object.optString("toname");
            message.toAvatar = object.optString("toavatar");
            message.toIp = object.optString("toip");
            message.fileName = object.optString("filename");
            message.filePath = object.optString("filepath");
            message.fileSize = object.optLong("filesize");
            message.progress = object.optInt("fileprocess");
            message.msgId = object.optString("msgId");
            message.status = object.optInt("status");
            message.direct = object.optInt("direct");
            return message;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
