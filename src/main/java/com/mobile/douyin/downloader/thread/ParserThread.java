/*
 * Resolves a shared short video link into its metadata on a background thread and hands the result
 * to MainActivity. run accepts only URLs with one of two fixed https prefixes; for any other URL
 * it returns without sending a message, so the progress bar is never hidden. Depending on
 * AppSetting.getOtherServer, the link is either resolved locally through
 * HttpUtil.parseShortUrlByLocalhost or posted as a signed map to AppURL.PARSER_URL, and both paths
 * are parsed as the same JSON shape. ParserHandler hides the progress bar for every message, then
 * shows the video info on success or an error text otherwise.
 */
package com.mobile.douyin.downloader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.mobile.douyin.downloader.MainActivity;
import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.config.AppURL;
import com.mobile.douyin.downloader.util.HttpUtil;
import com.mobile.douyin.downloader.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserThread extends Thread {

    private final Context mContext;
    private final String  mParseUrl;
    public  ParserHandler parserHandler;

    /**
     * The context must be a MainActivity, because ParserHandler casts it to one for every message.
     */
    public ParserThread(Context context, ProgressBar progressBar, String parseUrl) {
        mContext = context;
        mParseUrl = parseUrl;
        parserHandler = new ParserHandler(context, progressBar);
    }

    @Override
    public void run() {
        super.run();
        Message message = parserHandler.obtainMessage();

        try {
            if(mParseUrl.startsWith("https://v.douyin.com/") || mParseUrl.startsWith("https://www.iesdouyin.com/")) {
                HashMap<String, String> signParams = HttpUtil.getAuthParameters(mContext);
                signParams.put("url", mParseUrl);
                // The map is signed even when local parsing is chosen; it is used only for the
                // remote post.
                String sign = HttpUtil.createSign(AppSetting.getAccessKey(mContext), signParams);
                signParams.put("sign", sign);
                // getOtherServer false selects local parsing; true sends the signed map to the
                // remote parser.
                String result = !AppSetting.getOtherServer(mContext) ? HttpUtil.parseShortUrlByLocalhost(mParseUrl) : HttpUtil.doPost(AppURL.PARSER_URL, signParams);
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("result");
                Logger.log("status===" + status);

                if(status == 0) {
                    // Every field below is required: a missing key, or an image_size or size that
                    // is not an integer, throws JSONException, and the user sees the network error
                    // string instead of partial info.
                    JSONObject data = jsonObject.getJSONObject("info");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("aweme_id", data.getString("aweme_id"));
                    // Integers are turned into strings so the map stays HashMap<String, String>;
                    // for example, image_size 3 is stored as "3".
                    map.put("image_size", data.getInt("image_size") + "");
                    map.put("image_list", data.getString("image_list"));
                    map.put("unique_id", data.getString("unique_id"));
                    map.put("nickname", data.getString("nickname"));
                    map.put("avatar", data.getString("avatar"));
                    map.put("desc", data.getString("desc"));
                    map.put("size", data.getInt("size") + "");
                    map.put("image_url", data.getString("image_url"));
                    map.put("bgm_url", data.getString("bgm_url"));
                    // created_time and created_timestamps both take the reply's created_timestamps
                    // value.
                    map.put("created_time", data.getString("created_timestamps"));
                    map.put("created_timestamps", data.getString("created_timestamps"));
                    map.put("download_url", data.getString("download_url"));
                    map.put("vid", data.getString("vid"));

                    message.what = 0;
                    message.obj = map;
                } else {
                    message.what = -1;
                    // The server's msg becomes the error text; if msg is missing, the catch
                    // replaces it with the localized network error.
                    message.obj = jsonObject.getString("msg");
                }

                parserHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            message.what = -1;
            String errMsg = mContext.getString(R.string.network_unable_download_error);
            message.obj = errMsg;
            parserHandler.sendMessage(message);
        }
    }

    public static class ParserHandler extends Handler {

        private final Context mContext;
        private final ProgressBar mLoadingProgressBar;

        public ParserHandler(Context context, ProgressBar progressBar) {
            mContext  = context;
            mLoadingProgressBar = progressBar;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bar is hidden before the switch so both success and error end the loading state.
            mLoadingProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 0: {
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    MainActivity activity = ((MainActivity)mContext);
                    activity.showVideoInfo(map);
                    break;
                }
                // Any what other than 0 is treated as an error, and obj must then be non-null
                // because toString is called on it.
                default: {
                    MainActivity activity = ((MainActivity)mContext);
                    activity.showParseError(msg.obj.toString());
                    break;
                }
            }
        }
    }
}
