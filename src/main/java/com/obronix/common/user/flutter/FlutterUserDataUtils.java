package com.obronix.common.user.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.NvwaUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the logged-in user as the server sent it (every field, also those the app's model class lacks) for the
 * Flutter side.
 */
public class FlutterUserDataUtils {
    private static volatile String sUserData = "{}";

    /**
     * Keeps the data of originStr (the login answer's body) when it is the user data.
     */
    public static <T extends NvwaUserModel> void mayHandleOriginData(T data, String originStr) {
        try {
            JSONObject user = new JSONObject(originStr).optJSONObject("data");
            if (user != null && user.optLong("uid") == data.uid) {
                sUserData = user.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts bindInfo into the kept user when it is model's user.
     */
    public static void myUpdateBindInfo(NvwaUserModel model, BindInfo[] bindInfo) {
        try {
            JSONObject user = new JSONObject(sUserData);
            if (user.optLong("uid") == model.uid) {
                user.put("bind_info", new JSONArray(NwGson.get().toJson(bindInfo)));
                sUserData = user.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setUserData(String userData) {
        sUserData = userData;
    }
}
