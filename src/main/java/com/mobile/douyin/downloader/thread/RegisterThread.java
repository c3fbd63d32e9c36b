/*
 * Registers the device with the server and stores the identity it gets back. run takes the ai
 * value from DeviceInfo.getDeviceParameters and sends it as i through a private doPost. That
 * doPost adds a millisecond timestamp header and its MD5 hash. A result of 0 with a data object
 * carries uid, access key and access token to a main-looper Handler, which marks the app as
 * installed and saves the three values in AppSetting. Unlike the other request threads, this
 * request carries no sign field.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.util.DeviceInfo;
import com.mobile.douyin.downloader.util.Logger;
import com.mobile.douyin.downloader.util.MD5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterThread extends Thread {

    private final Context context;
    private final Handler handler;

    public RegisterThread(Context context) {
        this.context = context;

        Handler.Callback callback = msg -> {
            handler(msg);
            return false;
        };

        // Bound to the main looper, so the AppSetting writes in handler run on the main thread
        // whatever thread constructed this object.
        handler = new Handler(context.getMainLooper(), callback);
    }

    /**
     * 向指定URL发送POST方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数，请求参数应该直接放在URL里面
     * @return URL 所代表远程资源的响应
     */
    private String doPost(String url, HashMap<String, String> param) {
        StringBuilder result = new StringBuilder();// 返回的结果
        StringBuilder sb = new StringBuilder();// 处理请求的参数
        // A null map sends the bare URL and an empty body. Otherwise pairs are joined as
        // key=value& with only values URL-encoded; for example, {i: "a b"} gives i=a+b.
        if (param != null) {
            for (String key : param.keySet()) {
                Logger.log("key=" + key + " value=" + param.get(key));
                // 把参数名和参数值进行拼接
                String value = param.get(key);
                // UTF-8 is always supported, so the empty catch is not expected to run.
                try {
                    //只对参数进行encode编码，不对key进行编辑
                    sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (Exception e) {
                }
                sb.append("&");
            }
            // The same query string goes both on the URL and, below, into the request body;
            // substring drops the final &. For an empty non-null map the end index is -1, which
            // throws StringIndexOutOfBoundsException.
            url = url + "?" + sb.substring(0, sb.toString().length() - 1);
        }

        long ts = System.currentTimeMillis();
        // xs is the MD5 of the decimal timestamp text; for example, ts 1000 is hashed as the
        // string "1000", and both go out as request headers.
        String xs = MD5.md5(String.valueOf(ts));

        Logger.log("post_url=" + url);
        Logger.log("post_param=" + sb);

        String line;
        URL realUrl;
        OutputStreamWriter osw;// 用来发送请求的流
        BufferedReader in = null;// 用来读取结果的流
        HttpURLConnection connection = null;
        try {
            // 实例化网络对象
            realUrl = new URL(url);
            // 打开和URL之间的连接
            connection = (HttpURLConnection) realUrl.openConnection();
            //设置是否从HttpUrLConnection读入，默认为true;
            connection.setDoInput(true);
            //设置是否向HttpURLConnection输出，如果是post请求，参数要放在http正文内，因此需要设为true,默认是false;
            connection.setDoOutput(true);
            //Post请求不用缓存
            connection.setUseCaches(false);
            //连接超时
            connection.setConnectTimeout(60000);//设置连接超时时间为1分钟
            //读取超时
            connection.setReadTimeout(60000);//设置读取返回时间为1分钟
            //设置请求方法为post或者get
            connection.setRequestMethod("POST");
            connection.setRequestProperty("ts", ts + "");
            connection.setRequestProperty("xs", xs);
            //设置Header
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // 发送请求参数
            connection.connect();
            osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            osw.write(sb.toString());
            // flush输出流的缓冲
            osw.flush();
            osw.close();
            // Only HTTP 200 fills result; any other code returns an empty string, which makes new
            // JSONObject in run throw.
            int code = connection.getResponseCode();
            Logger.log("ResponseCode=" + code);
            if (code == HttpURLConnection.HTTP_OK) {
                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // readLine drops line breaks, so a multi-line body is joined into one string.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
                Logger.log("post_result=" + result);
                in.close();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "-1";
        } catch (ProtocolException e) {
            e.printStackTrace();
            return "-2";
        } catch (IOException e) {
            e.printStackTrace();
            return "-3";
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            try {
                // 断开连接
                if (connection != null) {
                    connection.disconnect();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Indices follow regInfo in run: 0 is uid, 1 is access key and 2 is access token. This layout
     * differs from the four-element array used by the install check.
     */
    private void handler(Message msg) {
        switch (msg.what) {
            case 0: {
                String[] data = (String[]) msg.obj;
                AppSetting.setInstall(context, true);
                AppSetting.setUID(context, data[0]);
                AppSetting.setAccessKey(context, data[1]);
                AppSetting.setAccessToken(context, data[2]);
                break;
            }
        }
    }

    @Override
    public void run() {
        super.run();
        Message message = handler.obtainMessage();

        try {
            // This uses getDeviceParameters rather than the access-key variant that the signed
            // requests use.
            JSONObject deviceParameters = DeviceInfo.getDeviceParameters(context);
            HashMap<String, String> map = new HashMap<>();
            map.put("i", deviceParameters.getString("ai"));
            String result = doPost(AppURL.REGISTER_URL, map);

            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("result");
            if(status == 0) {
                // Here the identity fields are nested under data, not at the top level as in the
                // install check reply.
                JSONObject data = jsonObject.getJSONObject("data");
                String uid = data.getString("uid");
                String access_key = data.getString("access_key");
                String access_token = data.getString("access_token");
                String[] regInfo = new String[]{uid, access_key, access_token};
                message.what = 0;
                message.obj = regInfo;
            } else {
                message.what = -1;
            }
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            message.what = -1;
        }
    }
}
