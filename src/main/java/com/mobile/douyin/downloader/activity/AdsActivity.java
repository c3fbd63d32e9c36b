/*
 * Shows a list of ads in a RecyclerView with a progress bar visible while loading. initView builds
 * an adapter over a list the activity owns and then starts an AdsThread given this activity.
 * updateAds replaces that list's contents, hides the progress bar and refreshes the adapter.
 */
package com.mobile.douyin.downloader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.adapter.AdsAdapter;
import com.mobile.douyin.downloader.bean.Ad;
import com.mobile.douyin.downloader.thread.AdsThread;

import java.util.ArrayList;
import java.util.List;

public class AdsActivity extends AppCompatActivity {
    public ProgressBar progressBar;

    private List<Ad> list;

    private AdsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ads);

        initView();
    }

    private void initView() {
        ImageView backImage = findViewById(R.id.title_back);
        backImage.setOnClickListener(view -> finish());

        progressBar = findViewById(R.id.checking_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        RecyclerView adsList = findViewById(R.id.ads_list);
        adsList.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        // The adapter is handed this same list instance, so updateAds must change it in place
        // rather than assign a new list, or the adapter would keep showing the old items.
        adapter = new AdsAdapter(this, list);
        adsList.setAdapter(adapter);

        // Started only after the adapter is attached, so results handed to updateAds always have
        // an adapter to notify.
        new AdsThread(this).start();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateAds(List<Ad> list) {
        this.list.clear();
        this.list.addAll(list);
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
}
