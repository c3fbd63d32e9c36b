/*
 * Submits a renewal order to the server from a background thread and reports the resulting
 * membership value. run signs a map with the stored access key; the map holds the auth parameters,
 * the order JSON string and the device ai value. It posts the map to AppURL.CHECK_RENEW_URL and
 * parses the reply. On result 0 the reply's integer vip goes into arg1 of the Message sent to a
 * main-looper Handler. That Handler's callback only logs, so arg1 is not read in this code.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.util.DeviceInfo;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 续费
 */
public class RenewOrderThread extends Thread {

    private final Context context;
    private final String orderJson;
    private final Handler handler;

    public RenewOrderThread(Context context, String orderJson) {
        this.context = context;
        this.orderJson = orderJson;

        Handler.Callback callback = msg -> {
            handler(msg);
            return false;
        };

        handler = new Handler(context.getMainLooper(), callback);
    }

    private void handler(Message msg) {
        switch (msg.what) {
            case 0:
                Logger.log("renew vip ok");
                break;
        }
    }

    @Override
    public void run() {
        super.run();
        Message message = handler.obtainMessage();

        try {
            JSONObject deviceParameters = DeviceInfo.getDeviceAccessKeyParameters(context);
            HashMap<String, String> signParams = HttpUtil.getAuthParameters(context);
            signParams.put("order", orderJson);
            signParams.put("i", deviceParameters.getString("ai"));
            String sign = HttpUtil.createSign(AppSetting.getAccessKey(context), signParams);
            signParams.put("sign", sign);
            String result = HttpUtil.doPost(AppURL.CHECK_RENEW_URL, signParams);
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("result");
            Logger.log("status===" + status);
            if(status == 0) {
                message.what = 0;
                // vip must be an integer; if it is missing, the send is skipped and the catch
                // delivers this same Message with what -1.
                message.arg1 = jsonObject.getInt("vip");
            } else {
                message.what = -1;
            }
            handler.sendMessage(message);

            // This is read only after delivery, so a missing msg does not change the result
            // already sent.
            String msg = jsonObject.getString("msg");
            Logger.log(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            message.what = -1;
            handler.sendMessage(message);
        }
    }
}
