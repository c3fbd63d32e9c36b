/*
 * Shows the outcome of a purchase from the Intent extras that PaymentActivity sets: result,
 * format_price and date. On success it fills in the price, a success message and the period value;
 * on failure, or when the result extra is missing, it hides the price and tips and shows a red
 * failure message with an error icon.
 */
package com.mobile.douyin.downloader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.douyin.downloader.R;

public class PaymentResultActivity extends AppCompatActivity {
    /**
     * Set to the shown result each time this screen is built; because it is static, it keeps the
     * last result for the whole process and can be read without an instance.
     */
    public static boolean isOrder = false;

    private void initView() {
        ImageView titleBack = findViewById(R.id.title_back);
        titleBack.setOnClickListener(v -> finish());

        boolean result = getIntent().getBooleanExtra("result", false);

        TextView payment_vip_format_price = findViewById(R.id.payment_vip_format_price);
        TextView payment_vip_tips = findViewById(R.id.payment_vip_tips);
        TextView payment_vip_price = findViewById(R.id.payment_vip_price);
        ImageView payment_icon = findViewById(R.id.payment_icon);

        if (result) {
            isOrder = true;
            String formatPrice = getIntent().getStringExtra("format_price");
            payment_vip_format_price.setText(formatPrice);
            payment_vip_price.setText(getString(R.string.payment_result_success));
            // Defaults to 0 when the extra is absent; the value fills the number in the
            // payment_result_tips format string.
            int day = getIntent().getIntExtra("date", 0);
            payment_vip_tips.setText(String.format(getString(R.string.payment_result_tips), day));
            payment_icon.setVisibility(View.VISIBLE);
        } else {
            isOrder = false;
            payment_vip_format_price.setVisibility(View.GONE);
            payment_vip_tips.setVisibility(View.GONE);
            payment_vip_price.setText(getString(R.string.payment_result_failed));
            payment_vip_price.setTextColor(0xFFFF0000);
            payment_icon.setImageResource(R.drawable.ic_menu_error);
        }

        Button payment_finish = findViewById(R.id.payment_finish);
        payment_finish.setOnClickListener(v -> finish());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);

        initView();
    }
}
