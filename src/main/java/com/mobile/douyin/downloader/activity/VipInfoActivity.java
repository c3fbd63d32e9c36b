/*
 * Shows the subscription details screen: an orange-tinted VIP icon and, once a purchase time has
 * been stored, a tip built from the stored billing period, the month after that period and a
 * remind-time value.
 */
package com.mobile.douyin.downloader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.config.AppSetting;
import com.mobile.douyin.downloader.util.DateUtil;

import java.util.Locale;

public class VipInfoActivity extends AppCompatActivity {

    /**
     * remindTime is 7 for periods below 12 and 14 otherwise. For example, a period of 1 fills
     * vip_tips with 1, the year-month from DateUtil.nextMonth(1), and 7. With no stored purchase
     * time, the tips view keeps its layout text.
     */
    private void initView() {
        ImageView titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(view -> finish());

        ImageView vipIcon = findViewById(R.id.vip_icon);
        // Color.argb(255, 255, 102, 0) is opaque orange.
        vipIcon.setColorFilter(Color.argb(255, 255, 102, 0));

        TextView vipTips = findViewById(R.id.vip_tips);
        int period = AppSetting.getPurchasePeriod(this);
        if (AppSetting.getPurchaseTime(this) > 0) {
            String nextPaymentDate = DateUtil.getYearMonth(DateUtil.nextMonth(period));
            int remindTime = period < 12 ? 7 : 14;
            vipTips.setText(String.format(Locale.getDefault(), this.getString(R.string.vip_tips), period, nextPaymentDate, remindTime));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_info);
        initView();
    }
}
