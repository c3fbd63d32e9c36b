/*
 * Displays a list of Ad entries in a RecyclerView, one row per entry inflated from adapter_ads,
 * showing each ad's name, description and icon and opening the ad's app URL when the install view
 * is tapped. The text language is chosen once at construction from a string resource, and every
 * bind picks the matching pair of fields. The list is held by reference, so changes a caller makes
 * to it appear only after the caller notifies the adapter.
 */
package com.mobile.douyin.downloader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.bean.Ad;
import com.mobile.douyin.downloader.view.NetworkImageView;

import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ViewHolder> {
    private final List<Ad> list;
    private final Context context;
    private boolean isEN;

    public AdsAdapter(Context context, List<Ad> list) {
        this.list = list;
        this.context = context;
        // Read once here, so any ad_lang value other than exactly "EN" selects the Cn fields for
        // the life of the adapter.
        isEN = context.getString(R.string.ad_lang).equals("EN");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ad ad = list.get(position);
        // The listener is replaced on every bind so a recycled row always opens the ad now at this
        // position, the one captured as ad.
        holder.install.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // The setPackage call below restricts this VIEW intent to the com.android.vending
                // package, so only that app is asked to open the ad's URL.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(ad.getAppUrl()));
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            }
        });
        if (isEN){
            holder.appName.setText(ad.getAppName());
            holder.description.setText(ad.getDescription());
        }else {
            holder.appName.setText(ad.getAppNameCn());
            holder.description.setText(ad.getDescriptionCn());
        }
        holder.appIcon.setCircle(false);
        holder.appIcon.setImageURL(ad.getAppIcon());
        holder.appIcon.setMode(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ads, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Looks up the four child views once per inflated row so later binds avoid repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView appName;
        private final TextView description;
        private final NetworkImageView appIcon;
        private final TextView install;

        public ViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.app_name);
            description = itemView.findViewById(R.id.app_description);
            appIcon = itemView.findViewById(R.id.app_icon);
            install = itemView.findViewById(R.id.app_install);
        }
    }
}
