// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry serves: a small
// replacement on the real RecyclerView with the members the app calls. A pull down at the top of
// the list asks the listener to refresh; coming to rest at the end of the list asks it for more.
// The adapter is used as given, so its positions are the app's own.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** How far, in dp, the list must be pulled down at its top to refresh. */
    private static final int PULL_TO_REFRESH_DP = 60;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private float pulled;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!canScrollVertically(-1)) {
                    pulled = Math.max(0, pulled + dy);
                } else {
                    pulled = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                float density = getResources().getDisplayMetrics().density;
                if (pulled > PULL_TO_REFRESH_DP * density && pullRefreshEnabled && !refreshing
                        && loadingListener != null) {
                    refreshing = true;
                    loadingListener.onRefresh();
                }
                pulled = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulled = 0;
                break;
        }
        // No header or footer view is shown, and every event still goes on to RecyclerView;
        // XRecyclerView draws a refresh header that follows the pull and a footer while it loads
        // more.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && !loadingMore && !refreshing
                && loadingListener != null && getAdapter() != null && getAdapter().getItemCount() > 0
                && !canScrollVertically(1)) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }
}
