package com.braterix.www.sharefly.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A member of the group: its ip, name and avatar index (as text). Lists travel as a JSON array
 * of {"ip","name","avatar"} objects.
 */
public class ServerPeopleInfo {
    public String ip;
    public String name;
    public String avatar;

    public ServerPeopleInfo() {
    }

    public ServerPeopleInfo(String ip, String name, String avatar) {
        this.ip = ip;
        this.name = name;
        this.avatar = avatar;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    /** Parses a JSON array of members. null, "" or text that is not such an array give an empty list. */
    public ArrayList<ServerPeopleInfo> parseList(String json) {
        ArrayList<ServerPeopleInfo> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new ServerPeopleInfo(item.optString("ip"), item.optString("name"), item.optString("avatar")));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    /** Same as {@link #parseList(String)}. */
    public ArrayList<ServerPeopleInfo> fromJson(String json) {
        return parseList(json);
    }

    /** Writes the members as a JSON array of {"ip","name","avatar"}. */
    public String serializeList(List<ServerPeopleInfo> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ServerPeopleInfo info : list) {
                JSONObject item = new JSONObject();
                try {
                    item.put("ip", info.ip);
                    item.put("name", info.name);
                    item.put("avatar", info.avatar);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                array.put(item);
            }
        }
        return array.toString();
    }

    /** Same as {@link #serializeList(List)}. */
    public String toJson(List<ServerPeopleInfo> list) {
        return serializeList(list);
    }

    @Override
    public String toString() {
        return "ServerPeopleInfo{ip=" + ip + ", name=" + name + ", avatar=" + avatar + "}";
    }
}
