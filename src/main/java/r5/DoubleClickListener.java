package r5;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that calls onDoubleClick when a second click follows within 300 ms.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private long lastClick;

    public abstract void onDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClick != 0 && now - lastClick < 300) {
            lastClick = 0;
            onDoubleClick(v);
        } else {
            lastClick = now;
        }
    }
}
