/*
 * Reports a parsed URL and title to AppURL.LOGGER_URL from a background thread and adds the device
 * identifier. run reads device parameters with DeviceInfo.getDeviceAccessKeyParameters, builds the
 * auth map, and adds url, title and the device's ai value under key i. It then signs the map with
 * the stored access key and posts it. The result code goes to a Handler bound to the main looper,
 * whose callback only logs on 0.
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
 * 日志
 */
public class LoggerThread extends Thread {

    private final Context context;
    private final String parseUrl;
    private final String title;
    private final Handler handler;

    public LoggerThread(Context context, String parseUrl, String title) {
        this.context = context;
        this.parseUrl = parseUrl;
        this.title = title;

        // Returning false lets the Handler fall through to its own handleMessage after
        // handler(msg) runs; by default that does nothing.
        Handler.Callback callback = msg -> {
            handler(msg);
            return false;
        };

        handler = new Handler(context.getMainLooper(), callback);
    }

    private void handler(Message msg) {
        switch (msg.what) {
            case 0:
                Logger.log("log ok");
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
            signParams.put("url", parseUrl);
            signParams.put("title", title);
            // If the device parameters lack ai, getString throws, no request is sent, and the
            // catch reports -1.
            signParams.put("i", deviceParameters.getString("ai"));
            String sign = HttpUtil.createSign(AppSetting.getAccessKey(context), signParams);
            signParams.put("sign", sign);

            String result = HttpUtil.doPost(AppURL.LOGGER_URL, signParams);

            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("result");
            Logger.log("status===" + status);
            if(status == 0) {
                message.what = 0;
            } else {
                message.what = -1;
            }
            handler.sendMessage(message);

            String msg = jsonObject.getString("msg");
            Logger.log(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            // A new Message is needed because the first may already be queued when the error comes
            // from reading msg.
            message = handler.obtainMessage();
            message.what = -1;
            handler.sendMessage(message);
        }
    }
}
