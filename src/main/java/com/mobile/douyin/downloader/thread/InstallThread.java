/*
 * Runs a background check request and, on success, stores the returned identity values through
 * InstallHandler. run builds a JSON parameter object with HttpUtil.getJsonParameters, posts it to
 * AppURL.CHECK_URL as the single form field "data", and parses the reply. A result of 0 packs four
 * strings into a Message, and InstallHandler then writes the install flag, uid, access key and
 * access token into AppSetting. The handler is created in the constructor, so it binds to the
 * looper of the thread that constructs InstallThread, not to the worker thread.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallThread extends Thread {

    private final Context mContext;
    public InstallHandler installHandler;

    public InstallThread(Context context) {
        mContext = context;
        installHandler = new InstallHandler(context);
    }

    @Override
    public void run() {
        super.run();
        Message message = installHandler.obtainMessage();

        try {
            JSONObject signJsonObject = HttpUtil.getJsonParameters(mContext);
            HashMap<String, String> params = new HashMap<>();
            params.put("data", signJsonObject.toString());
            String result = HttpUtil.doPost(AppURL.CHECK_URL, params);

            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("result");
            if(status == 0) {
                String uid = jsonObject.getString("uid");
                String points = jsonObject.getString("points");
                String access_key = jsonObject.getString("access_key");
                String access_token = jsonObject.getString("access_token");
                // Order matters: handleMessage reads index 0 as uid, 2 as access key and 3 as
                // access token; points at index 1 is carried but not stored.
                String[] data = new String[]{uid, points, access_key, access_token};
                message.what = 0;
                message.obj = data;
            } else {
                // A non-zero result sends what -1 with no payload, which handleMessage ignores.
                message.what = -1;
            }
            installHandler.sendMessage(message);
        } catch (JSONException e) {
            // A malformed reply or a missing field lands here before any value reaches AppSetting.
            e.printStackTrace();
            message.what = -1;
        }
    }

    public static class InstallHandler extends Handler {

        public Context mContext;

        public InstallHandler(Context context) {
            mContext  = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is acted on; any other code passes through with no effect.
            switch (msg.what) {
                case 0: {
                    String[] data = (String[]) msg.obj;
                    AppSetting.setInstall(mContext, true);
                    AppSetting.setUID(mContext, data[0]);
                    AppSetting.setAccessKey(mContext,data[2]);
                    AppSetting.setAccessToken(mContext,data[3]);
                    break;
                }
            }
        }
    }
}
