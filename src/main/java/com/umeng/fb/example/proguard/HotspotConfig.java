package com.umeng.fb.example.proguard;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 热点配置对应的Json格式
 *
 */
public class HotspotConfig {
    /**
     * @hotspotName：热点名称
     * @password：热点密码
     * @type：0=FREE（无密码）
     */
    public String hotspotName = "";
    public String password = "";
    /**
     * Type 0 is an open network. In WifiApManager.startHotspot, 1 selects WPA_PSK and 2 selects
     * WPA2_PSK.
     */
    public int type = 0;

    // Json格式字符串转为配置文件
    public HotspotConfig fromJson(String json){
        // Null or unparseable JSON returns a new default config and leaves this one unchanged.
        // Missing keys become "" or 0.
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                hotspotName = jsonObject.optString("hotspotName");
                password = jsonObject.optString("password");
                type = jsonObject.optInt("type");
            } catch (Exception e) {
                return new HotspotConfig();
            }
        }else{
            return new HotspotConfig();
        }

        return this;
    }

    // 配置文件转为Json格式
    public JSONObject toJson(){

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("hotspotName", hotspotName);
            jObject.put("password", password);
            jObject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jObject;
    }

    public HotspotConfig fromUri(String uri){
        // Returns a new default config if type is missing or not a number. A name and password
        // already set on this object are kept. Missing name or password parameters become null.
        if(uri != null){
            try{
                Uri uriObject = Uri.parse(uri);

                hotspotName = uriObject.getQueryParameter("hotspotName");
                password = uriObject.getQueryParameter("password");
                type = Integer.valueOf(uriObject.getQueryParameter("type"));
            }catch (Exception e){
                return new HotspotConfig();
            }
        }else{
            return new HotspotConfig();
        }
        return this;
    }

    /**
     * Starts with "&" so it can be appended to a query. Values are percent-encoded, so a "+" of a
     * Base64 group name comes back from fromUri; for example, "A", "b" and 1 give
     * "&hotspotName=A&password=b&type=1".
     */
    public String toQuery() {
        return "&hotspotName=" + Uri.encode(hotspotName) +
                "&password=" + Uri.encode(password) +
                "&type=" + type;
    }

    public boolean isValid(){
        // Valid needs a name, plus a password unless the type is 0.
        return (!TextUtils.isEmpty(hotspotName)) && ((!TextUtils.isEmpty(password)) || (type == 0));
    }
}
