/*
 * Lists Subscribe items as plain text rows, each showing only the item's tips text in the
 * subscribe_desc view of the adapter_subscribe_list layout. Unlike SubscribeAdapter, it has no
 * click handling and never reads or writes the isSelected flag.
 */
package com.mobile.douyin.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.douyin.downloader.R;
import com.mobile.douyin.downloader.activity.PaymentActivity;
import com.mobile.douyin.downloader.bean.Subscribe;

import java.util.List;

public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.ViewHolder> {

    private final List<Subscribe> list;
    private final Context context;
    private final PaymentActivity paymentActivity;

    public SubscribeListAdapter(Context context, List<Subscribe> list){
        this.list = list;
        this.context = context;
        // The context must be a PaymentActivity, or this cast throws ClassCastException.
        this.paymentActivity = (PaymentActivity) context;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Default behaviour, so all rows use one view type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Subscribe subscribe = list.get(position);
        // Only tips is shown; price, discount and savings are not read here.
        holder.desc.setText(subscribe.getTips());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_subscribe_list, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView desc;

        public ViewHolder(View itemView) {
            super(itemView);
            this.desc = itemView.findViewById(R.id.subscribe_desc);
        }
    }

}
