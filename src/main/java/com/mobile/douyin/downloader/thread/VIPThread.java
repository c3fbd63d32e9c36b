/*
 * On its own thread, posts the stored credentials, purchase token, product and device id to the
 * server, signed. A handler on the main looper then writes the VIP flag from the answer. Any
 * answer other than result 0 with vip 1, including a failed request, stores non-VIP.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.util.DeviceInfo;
import com.mobile.douyin.downloader.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app server whether the stored subscription makes the user VIP, and stores the answer.
 */
public class VIPThread extends Thread {
    private final Context context;
    private final String purchaseToken;
    private final String productId;
    private final Handler handler;

    public VIPThread(Context context, String purchaseToken, String productId) {
        this.context = context;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        // The callback runs on the main thread. Returning false lets Handler.handleMessage run as
        // well.
        handler = new Handler(context.getMainLooper(), msg -> {
            AppSetting.setVIP(context, msg.what == 0 && msg.arg1 == 1);
            return false;
        });
    }

    @Override
    public void run() {
        Message message = handler.obtainMessage();
        try {
            HashMap<String, String> signParams = HttpUtil.getAuthParameters(context);
            signParams.put("token", purchaseToken);
            signParams.put("product", productId);
            // A missing "ai" field throws JSONException, which ends as what -1.
            signParams.put("i", DeviceInfo.getDeviceAccessKeyParameters(context).getString("ai"));
            // The sign is built before put runs, so it covers uid, access_token, token, product
            // and i but not itself.
            signParams.put("sign", HttpUtil.createSign(AppSetting.getAccessKey(context), signParams));
            // doPost's error codes and empty answers are not JSON objects, so they also land in
            // the catch.
            JSONObject jsonObject = new JSONObject(HttpUtil.doPost(AppURL.CHECK_VIP_URL, signParams));
            message.what = jsonObject.getInt("result");
            // vip is read only when result is 0; otherwise arg1 stays 0.
            message.arg1 = message.what == 0 ? jsonObject.getInt("vip") : 0;
        } catch (JSONException e) {
            message.what = -1;
        }
        handler.sendMessage(message);
    }
}
