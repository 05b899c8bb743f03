// Stand-in for the maker's reporting SDK (com.g.is): the user record parsed from JSON.
package com.g.is;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String userId;
    private String createTime;

    public static UserInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        UserInfo info = new UserInfo();
        info.userId = o.optString("user_id");
        info.createTime = o.optString("create_time");
        return info;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }
}
