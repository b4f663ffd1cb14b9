/*
 * Adds pull-to-refresh and load-more to a ListView, with two plain text rows as header and footer.
 * Touch events measure how far the top is pulled and, on release past the threshold, call
 * onRefresh. Scroll events and footer taps call onLoadMore. The refreshing and loading flags block
 * repeat calls until the listener calls stopRefresh or stopLoadMore, so it must call them when its
 * work ends, whether it succeeded or not.
 */
package com.lansanex.yiboapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more: pulling down at the top calls onRefresh, and
 * reaching the footer (or tapping it) while loading is enabled calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Raw pixels of downward drag, summed over moves, that a release must exceed: 160 refreshes,
     * 150 does not.
     */
    private static final int PULL_DISTANCE = 150;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private float lastY;
    private float pulled;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = label();
        footer = label();
        footer.setText("加载更多");
        footer.setVisibility(GONE);
        footer.setOnClickListener(v -> startLoadMore());
        // The header and footer are not selectable, and they count in the totals onScroll
        // receives, which is why onScroll needs more than two items.
        addHeaderView(wrap(header), null, false);
        addFooterView(wrap(footer), null, false);
        // The list is its own scroll listener; setting another one replaces it and stops automatic
        // load-more.
        setOnScrollListener(this);
    }

    private TextView label() {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        label.setVisibility(GONE);
        return label;
    }

    /** A ListView gives a hidden header or footer its room: the wrapper shrinks to nothing instead. */
    private View wrap(TextView label) {
        FrameLayout wrapper = new FrameLayout(getContext());
        wrapper.addView(label);
        return wrapper;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("加载更多");
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement counts only while the header row is the first visible one. An upward
                // drag lowers pulled and hides the header at zero or below.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0) {
                    pulled += ev.getRawY() - lastY;
                    header.setVisibility(pulled > 0 ? VISIBLE : GONE);
                    header.setText(pulled > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
                }
                break;
            // UP, CANCEL and any other action, such as a second finger, end the pull. Below the
            // threshold the header hides unless a refresh is running.
            default:
                if (pulled > PULL_DISTANCE && !refreshing && listener != null) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    header.setVisibility(GONE);
                }
                pulled = 0;
        }
        // lastY is set after every event, DOWN included, so each move is measured from the
        // previous event.
        lastY = ev.getRawY();
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires on every scroll callback at the end of the list, but the loading flag stops
        // repeat calls until stopLoadMore.
        if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
