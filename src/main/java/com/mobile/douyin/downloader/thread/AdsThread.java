/*
 * Fetches a list of promoted apps from a remote endpoint on a background thread and hands the
 * parsed entries to the hosting activity on the main thread. run() builds signed POST parameters
 * from device and auth data, posts them, and packs either the "rows" array or a failure code into
 * a Message. The Handler created in the constructor on the context's main looper delivers that
 * Message to handleResult, which turns each row into an Ad and calls updateAds. The context must
 * be an AdsActivity, because handleResult casts it.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.douyin.downloader.activity.AdsActivity;
import com.mobile.douyin.downloader.bean.Ad;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.util.DeviceInfo;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsThread extends Thread {
    private final Handler handler;
    private final Context context;

    public AdsThread(Context context) {
        this.context = context;
        // Binding to the main looper makes handleResult run on the UI thread; returning false also
        // lets the Handler's own handleMessage run, which does nothing for a plain Handler.
        handler = new Handler(context.getMainLooper(), msg -> {
            handleResult(msg);
            return false;
        });
    }

    private void handleResult(Message msg) {
        // Only what == 0 carries rows; -1 is ignored, so the activity keeps whatever ads it
        // already shows.
        if (msg.what == 0) {
            Logger.log("ok");
            AdsActivity adsActivity = (AdsActivity) context;
            try {
                JSONArray json = (JSONArray) msg.obj;
                int length = json.length();
                List<Ad> ads = new ArrayList<>();
                String appName, appNameCn, appVersion, appIcon, appUrl, description, descriptionCn;
                // Every row needs all seven string keys; one missing key throws JSONException,
                // which drops the whole list so updateAds is not called with a partial list.
                for (int i = 0; i < length; i++) {
                    appName = json.getJSONObject(i).getString("app_name");
                    Logger.log("app name===" + appName);
                    appNameCn = json.getJSONObject(i).getString("app_name_cn");
                    appVersion = json.getJSONObject(i).getString("app_version");
                    appIcon = json.getJSONObject(i).getString("app_icon");
                    appUrl = json.getJSONObject(i).getString("app_url");
                    description = json.getJSONObject(i).getString("description");
                    descriptionCn = json.getJSONObject(i).getString("description_cn");

                    Ad ad = new Ad();
                    ad.setAppName(appName);
                    ad.setAppNameCn(appNameCn);
                    ad.setAppVersion(appVersion);
                    ad.setAppIcon(appIcon);
                    ad.setDescription(description);
                    ad.setDescriptionCn(descriptionCn);
                    ad.setAppUrl(appUrl);
                    ads.add(ad);
                }

                // An empty "rows" array reaches the activity as an empty list.
                adsActivity.updateAds(ads);

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        // Obtaining the Message from this handler sets its target, so sendMessage routes it back
        // to handleResult.
        Message msg = handler.obtainMessage();
        try {
            JSONObject guid = DeviceInfo.getDeviceAccessKeyParameters(context);
            HashMap<String, String> params = HttpUtil.getAuthParameters(context);
            // "i" is added before signing so that it is covered by the signature.
            params.put("i", guid.getString("ai"));
            // The sign is computed over every parameter except itself, so it must be added only
            // after this call.
            String sign = HttpUtil.createSign(AppSetting.getAccessKey(context), params);
            params.put("sign", sign);
            String result = HttpUtil.doPost(AppURL.AD_URL, params);
            JSONObject json = new JSONObject(result);
            // A result of 0 means success; any other code becomes what = -1 with no payload.
            int resultCode = json.getInt("result");
            if (resultCode == 0) {
                msg.what = 0;
                msg.obj = json.getJSONArray("rows");
            } else {
                msg.what = -1;
            }
            handler.sendMessage(msg);

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response or missing field still posts -1, so the handler receives a
            // reply in this case too.
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }
}
