/*
 * Shows Subscribe options as tappable rows with one marked selected. A tap rewrites isSelected on
 * every item of the caller's list so that only the tapped row is true. It then hands that row's
 * index to the hosting PaymentActivity through updatePrice and redraws all rows. Binding reads
 * each item's flag to pick highlight or gray colors, and fills in its tips and savings text.
 */
package com.mobile.douyin.downloader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.activity.PaymentActivity;
import com.mobile.douyin.downloader.bean.Subscribe;

import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.ViewHolder> {

    private final List<Subscribe> list;
    private final Context context;
    private final PaymentActivity paymentActivity;

    public SubscribeAdapter(Context context, List<Subscribe> list){
        this.list = list;
        this.context = context;
        // The context passed in must be a PaymentActivity, or this cast throws ClassCastException.
        this.paymentActivity = (PaymentActivity) context;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same as the default, so all rows share one view type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onClick(View v) {
                // The position is read at click time, since the position bound earlier can go
                // stale after recycling. Example with three items, tapping the second: pos is 1,
                // so the loop sets false, true, false.
                int pos = holder.getAdapterPosition();
                int i = 0;
                for (Subscribe subscribe : list) {
                    subscribe.setSelected(i == pos);
                    i++;
                }
                paymentActivity.updatePrice(pos);
                // Refreshes every row so the previously selected one, wherever it is, repaints
                // gray.
                notifyDataSetChanged();
            }

        });
        Subscribe subscribe = list.get(position);
        holder.price.setText(subscribe.getTips());
        // A selected row gets an opaque green tint and price text with gray savings text;
        // otherwise all three are light gray.
        if (subscribe.isSelected()) {
            holder.selectItem.setColorFilter(Color.argb(255, 1, 135, 95));
            holder.price.setTextColor(Color.argb(255, 1, 135, 95));
            holder.discount.setTextColor(Color.argb(255, 128, 128, 128));
        } else {
            holder.selectItem.setColorFilter(Color.argb(255, 204, 204, 204));
            holder.price.setTextColor(Color.argb(255, 204, 204, 204));
            holder.discount.setTextColor(Color.argb(255, 204, 204, 204));
        }
        holder.discount.setText(subscribe.getSavings());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_subscribe, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView price;
        private final TextView discount;
        private final ImageView selectItem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.price = itemView.findViewById(R.id.price);
            this.discount = itemView.findViewById(R.id.discount);
            this.selectItem = itemView.findViewById(R.id.select_item);
        }
    }

}
