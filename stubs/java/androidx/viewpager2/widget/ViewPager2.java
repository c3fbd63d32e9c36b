// Stand-in for androidx.viewpager2's ViewPager2 (not served here): shows one page of a
// RecyclerView.Adapter at a time and tells its callbacks which page is selected.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private int currentItem;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @SuppressWarnings("unchecked")
    public void setCurrentItem(int item) {
        removeAllViews();
        // An out-of-range item leaves the pager empty with the old index, unlike androidx, which
        // clamps it into range.
        if (item < 0 || item >= adapter.getItemCount()) {
            return;
        }
        currentItem = item;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(item));
        adapter.onBindViewHolder(holder, item);
        addView(holder.itemView);
        for (OnPageChangeCallback callback : callbacks) {
            callback.onPageSelected(item);
        }
    }

    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {
        }
    }
}
