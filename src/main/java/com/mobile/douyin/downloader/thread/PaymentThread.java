/*
 * Sends a purchase record to the server from a background thread and logs whether it was accepted.
 * run signs a map with the stored access key; the map holds the auth parameters, the product
 * details, the order string and the device ai value under i. It then posts the map to
 * AppURL.PAY_URL. The reply's result code goes to a main-looper Handler that only logs on 0, and
 * the reply's msg is logged after that.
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
 * 支付
 */
public class PaymentThread extends Thread {

    private final Context context;
    private final String productDetails;
    private final String order;
    private final Handler handler;

    public PaymentThread(Context context, String productDetails, String order) {
        this.context = context;
        this.productDetails = productDetails;
        this.order = order;

        // Returning false lets the Handler's default handleMessage run after handler(msg).
        Handler.Callback callback = msg -> {
            handler(msg);
            return false;
        };

        handler = new Handler(context.getMainLooper(), callback);
    }

    private void handler(Message msg) {
        switch (msg.what) {
            case 0:
                Logger.log("pay ok");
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
            signParams.put("product", productDetails);
            signParams.put("order", order);
            signParams.put("i", deviceParameters.getString("ai"));
            // The signature covers product, order and i because they are added before this line.
            String sign = HttpUtil.createSign(AppSetting.getAccessKey(context), signParams);
            signParams.put("sign", sign);

            String result = HttpUtil.doPost(AppURL.PAY_URL, signParams);

            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("result");
            Logger.log("status===" + status);
            if(status == 0) {
                message.what = 0;
            } else {
                message.what = -1;
            }
            handler.sendMessage(message);

            // Reading msg after the send means the result code reaches the handler even when msg
            // is missing.
            String msg = jsonObject.getString("msg");
            Logger.log(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            message.what = -1;
            handler.sendMessage(message);
        }
    }
}
