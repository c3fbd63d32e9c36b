/*
 * Reports a parsed URL and its title to the log endpoint from a background thread and logs the
 * outcome. run starts from HttpUtil.getAuthParameters, adds url and title, signs the whole map
 * with the stored access key, adds the signature and posts to AppURL.LOG_URL. The reply's result
 * becomes what 0 or -1 on a Message for LogHandler, which only logs on success. The reply's msg
 * text is logged afterwards on the worker thread.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志
 */
public class LogThread extends Thread {

    private final Context mContext;
    private final String mParseUrl;
    private final String mTitle;
    public LogHandler logHandler;

    public LogThread(Context context, String parseUrl, String title) {
        mContext = context;
        mParseUrl = parseUrl;
        mTitle = title;
        logHandler = new LogHandler(context);
    }

    @Override
    public void run() {
        super.run();
        Message message = logHandler.obtainMessage();

        try {
            HashMap<String, String> signParams = HttpUtil.getAuthParameters(mContext);
            signParams.put("url", mParseUrl);
            signParams.put("title", mTitle);
            // The sign is computed after url and title are added and before sign itself is put, so
            // it covers every other field; anything added after this line would be unsigned.
            String sign = HttpUtil.createSign(AppSetting.getAccessKey(mContext), signParams);
            signParams.put("sign", sign);

            String result = HttpUtil.doPost(AppURL.LOG_URL, signParams);

            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("result");
            Logger.log("status===" + status);
            if(status == 0) {
                message.what = 0;
            } else {
                message.what = -1;
            }
            logHandler.sendMessage(message);

            // This is read after the message is sent, so a missing msg still throws JSONException
            // and the catch sends a second message with what -1.
            String msg = jsonObject.getString("msg");
            Logger.log(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            // A fresh Message is obtained because the first one may already have been sent, and a
            // Message cannot be sent twice.
            message = logHandler.obtainMessage();
            message.what = -1;
            logHandler.sendMessage(message);
        }
    }

    public static class LogHandler extends Handler {

        private final Context mContext;

        public LogHandler(Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    Logger.log("success");
                    break;
                }
            }
        }
    }
}
