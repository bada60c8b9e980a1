/*
 * Abstract list view that adds pull-to-refresh through a header and load-more through a footer; a
 * subclass builds both in initView. Touch events drive pullState from DONE through PULL_TO_REFRESH
 * and RELEASE_TO_REFRESH to REFRESHING, sliding the header by a third of the finger's travel.
 * Scroll events trigger load-more at the end of the list. Both paths call OnLoadListener.load and
 * set a busy state: pullState REFRESHING or the loading flag. loadComplete must be called
 * afterwards to clear that state and to add or remove the footer according to hasMore.
 */
package newx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import newx.app.Config;

/**
 * 带下拉刷新、加载更多的列表
 * 
 * @see ListView
 */
public abstract class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The header and footer views and refreshArrowRes must be set by initView. init measures
     * headerView, and updateHeaderState and loadComplete use the rest.
     */
    protected LinearLayout headerView;
    protected ImageView headerViewImage;
    protected ProgressBar headerViewProgress;
    protected TextView headerViewText;
    protected TextView headerViewLastUpdated;
    protected LinearLayout footerView;
    protected ProgressBar footerViewProgress;
    protected TextView footerViewText;

    protected int refreshArrowRes;

    private OnLoadListener onLoadListener;
    private boolean hasMore;// 是否有更多的数据
    private boolean refreshForbidden;// 禁用刷新
    private boolean loading;// 加载中，避免加载的时候加载更多
    /**
     * Measured natural height; the header is hidden by a top padding of minus this value.
     */
    private int headerHeight;// 头布局高度
    private int startY;// 手指触摸点
    /**
     * Copied from onLoadMore only while no load is running; a pull can begin only when it is 0.
     */
    private int firstVisibleItem;// 列表对用的位置
    /**
     * True from the start of a pull at the top until the next ACTION_UP.
     */
    private boolean isTracking;

    private int pullState;// 下拉刷新 释放刷新 刷新中
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    private static final int DONE = 1;

    private RotateAnimation rotateUp;
    private RotateAnimation rotateDown;
    /**
     * Set only when a drag falls back from RELEASE_TO_REFRESH to PULL_TO_REFRESH, so the arrow
     * turns back down only on that transition.
     */
    private boolean needFlip;

    private LayoutInflater layoutInflater;
    /**
     * Records whether the footer is attached, so addFooterView is not called twice.
     */
    private boolean footerAdded;

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Both animations are linear 250 ms half-turns about the arrow's centre. Fill-after keeps
        // the arrow in its rotated position.
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateUp.setDuration(250);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(250);
        rotateDown.setFillAfter(true);

        layoutInflater = LayoutInflater.from(context);
        // initView must assign the views before headerViewImage and headerView are used on the
        // lines below.
        initView(layoutInflater);
        headerViewImage.setMinimumHeight(50);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Measures the header before any layout pass. The height spec is exact when the layout
        // params give a fixed height, for example 120 gives 120. Otherwise it is unspecified, so
        // the header takes its content height.
        int viewWidth = ViewGroup.getChildMeasureSpec(0,
                0 + 0, lp.width);
        int lpHeight = lp.height;
        int viewHeight = 0;
        if (lpHeight > 0) {
            viewHeight = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            viewHeight = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        headerView.measure(viewWidth, viewHeight);
        headerHeight = headerView.getMeasuredHeight();
        // A top padding equal to minus the height pushes the header fully out of view, for example
        // -120 for a 120 px header.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        pullState = DONE;
        addHeaderView(headerView);
        setOnScrollListener(this);
    }

    /**
     * 初始化头部与底部视图
     * 
     * @param layoutInflater
     */
    protected abstract void initView(LayoutInflater layoutInflater);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Every scroll callback goes through onLoadMore, which also records firstVisibleItem for
        // the touch handling.
        onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refresh is forbidden, a load-more is running or a refresh is in progress, touch
        // events go straight to ListView.
        if (!refreshForbidden && !loading && pullState != REFRESHING) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstVisibleItem == 0 && !isTracking) {
                    startY = (int) ev.getY();
                    isTracking = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Tracking can also start during a move, for a drag that began before the list
                // reached its top.
                if (firstVisibleItem == 0 && !isTracking) {
                    startY = (int) ev.getY();
                    isTracking = true;
                }
                // Without a pull started at the top there is no startY to measure from.
                if (!isTracking) {
                    break;
                }
                final int currentY = (int) ev.getY();
                switch (pullState) {
                case DONE:
                    // Any downward travel from startY enters the pull state.
                    if (currentY - startY > 0) {
                        pullState = PULL_TO_REFRESH;
                        updateHeaderState();
                    }
                    break;
                case PULL_TO_REFRESH:
                    // Travel is divided by 3, so with headerHeight 120 the refresh is armed after
                    // a 360 px drag.
                    if ((currentY - startY) / 3 >= headerHeight) {
                        pullState = RELEASE_TO_REFRESH;
                        updateHeaderState();
                    } else if (currentY - startY <= 0) {
                        pullState = DONE;
                        updateHeaderState();
                    }
                    // For a 150 px drag on a 120 px header the padding is -120 + 50 = -70, which
                    // exposes 50 px.
                    headerView.setPadding(0, -1 * headerHeight
                            + (currentY - startY) / 3, 0, 0);
                    break;
                case RELEASE_TO_REFRESH:
                    // Falling back below the threshold while still below startY returns to
                    // PULL_TO_REFRESH, with needFlip set so the arrow turns back.
                    if ((currentY - startY) / 3 < headerHeight
                            && currentY - startY > 0) {
                        pullState = PULL_TO_REFRESH;
                        needFlip = true;
                        updateHeaderState();
                    } else if (currentY - startY <= 0) {
                        pullState = DONE;
                        updateHeaderState();
                    }
                    // The same formula goes positive past the threshold: a 450 px drag on a 120 px
                    // header gives 30 px of space above the header.
                    headerView.setPadding(0, (currentY - startY) / 3
                            - headerHeight, 0, 0);
                    break;
                default:
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting an armed pull starts the refresh with Config.START; lifting an unarmed
                // pull springs the header back.
                switch (pullState) {
                case DONE:
                    break;
                case PULL_TO_REFRESH:
                    pullState = DONE;
                    updateHeaderState();
                    break;
                case RELEASE_TO_REFRESH:
                    pullState = REFRESHING;
                    updateHeaderState();
                    if (onLoadListener != null) {
                        onLoadListener.load(Config.START);
                    }
                    break;
                case REFRESHING:
                    break;
                default:
                    break;
                }
                // Cleared on every lift, so the next pull records a new startY.
                isTracking = false;
                break;
            default:
                break;
            }
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 加载数据完成后调用，根据是否有更多数据添加或移除底部视图
     * 
     * @param hasMore
     *            是否有更多数据
     */
    public void loadComplete(boolean hasMore) {
        // loading tells which operation ended. A finished load-more resets the footer; otherwise a
        // refresh is taken as finished, so the header collapses to DONE and the update time is
        // stamped.
        if (loading) {
            loading = false;
            footerViewProgress.setVisibility(View.INVISIBLE);
            footerViewText.setText("点击刷新");
        } else {
            // pullState must be set before updateHeaderState, which draws from it.
            pullState = DONE;
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
            headerViewLastUpdated.setText("最近更新:" + df.format(new Date()));
            updateHeaderState();
        }
        this.hasMore = hasMore;
        // The footer is added at most once while more data exists and removed when there is none.
        if (this.hasMore) {
            if (!footerAdded) {
                addFooterView(footerView);
                footerAdded = true;
            }
        } else {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /**
     * 设置加载数据监听事件
     * 
     * @param listener
     */
    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /**
     * Unlike forbidRefresh, this overload can re-enable pull-to-refresh by passing false.
     */
    public void setOnLoadListener(OnLoadListener listener,
            boolean refreshforbidden) {
        this.onLoadListener = listener;
        this.refreshForbidden = refreshforbidden;
    }

    /**
     * 禁止下拉刷新
     */
    public void forbidRefresh() {
        this.refreshForbidden = true;
    }

    /**
     * 下拉刷新状态处理
     */
    private void updateHeaderState() {
        // DONE hides the header again with padding -headerHeight and restores the arrow.
        // REFRESHING sets padding 0, so the header sits at its natural height while the progress
        // bar shows.
        switch (pullState) {
        case DONE:
            headerView.setPadding(0, -1 * headerHeight, 0, 0);
            headerViewProgress.setVisibility(View.GONE);
            headerViewImage.clearAnimation();
            headerViewImage.setImageResource(refreshArrowRes);
            headerViewText.setText("下拉刷新");
            headerViewLastUpdated.setVisibility(View.VISIBLE);
            break;
        case PULL_TO_REFRESH:
            headerViewImage.setVisibility(View.VISIBLE);
            headerViewProgress.setVisibility(View.GONE);
            headerViewText.setVisibility(View.VISIBLE);
            headerViewLastUpdated.setVisibility(View.VISIBLE);
            if (needFlip) {
                needFlip = false;
                headerViewImage.clearAnimation();
                headerViewImage.startAnimation(rotateDown);
            }
            headerViewText.setText("下拉刷新");
            break;
        case RELEASE_TO_REFRESH:
            headerViewImage.setVisibility(View.VISIBLE);
            headerViewProgress.setVisibility(View.GONE);
            headerViewText.setVisibility(View.VISIBLE);
            headerViewLastUpdated.setVisibility(View.VISIBLE);
            headerViewImage.clearAnimation();
            headerViewImage.startAnimation(rotateUp);
            headerViewText.setText("松开刷新");
            break;
        case REFRESHING:
            headerView.setPadding(0, 0, 0, 0);
            headerViewProgress.setVisibility(View.VISIBLE);
            headerViewImage.clearAnimation();
            headerViewImage.setVisibility(View.GONE);
            headerViewText.setText("正在刷新...");
            headerViewLastUpdated.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * 加载更多判断处理，并回调接口
     * 
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    public void onLoadMore(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Skipped while any load runs, so at most one request is open; firstVisibleItem keeps its
        // last value during that time.
        if (!loading && pullState != REFRESHING) {
            this.firstVisibleItem = firstVisibleItem;
            // Fires when the last row is in view. With 22 rows in total and 8 visible, that is
            // when the first visible row is 14.
            if (firstVisibleItem == totalItemCount - visibleItemCount && hasMore
                    && onLoadListener != null) {
                loading = true;
                footerViewProgress.setVisibility(View.VISIBLE);
                footerViewText.setText("正在刷新...");
                // The footer is attached whenever hasMore is true, so subtracting 2 for the header
                // and footer leaves the data row count. With 22 rows the listener gets 20 +
                // Config.START.
                onLoadListener.load(totalItemCount - 2 + Config.START);
            }
        }
    }

    /**
     * load receives Config.START for a refresh, or a row-count-based position for load-more;
     * loadComplete must be called when the data is in.
     */
    public interface OnLoadListener {
        public void load(int position);
    }

}
