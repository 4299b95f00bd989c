// Stand-in for the MoonRefresh pull-to-refresh library, which no registry here serves.
package applikeysolutions.com.moonrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoonRefresh pull-to-refresh library, which no registry here serves: a container
 * that calls its listener when its content, scrolled to the top, is pulled down far enough, and
 * stays refreshing until setRefreshing() is called.
 */
public class MoonRefresh extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_DP = 64;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public MoonRefresh(Context context) {
        super(context);
    }

    public MoonRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the refresh that the last pull started.
     */
    public void setRefreshing() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pulled(event) && !contentCanScrollUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled(event) && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
        return true;
    }

    private boolean pulled(MotionEvent event) {
        return event.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density;
    }

    private boolean contentCanScrollUp() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(-1);
    }
}
