/*
 * Grid view that serves as its own scroll listener and asks the registered listener for more
 * content when scrolling stops with the last item on screen. hasMore starts true, and the caller
 * turns it off through setHasMore once no more data exists, which stops further requests.
 */
package newx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 宫格型视图，实现向下滚动触发事件，下拉宫格更多内容
 * 
 */
public class PushMoreGridView extends GridView implements AbsListView.OnScrollListener {
	private OnLoadMoreListener loadMoreListener;
	private boolean hasMore = true;

	public PushMoreGridView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PushMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PushMoreGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	/**
	 * 设置加载更多监听事件
	 * 
	 * @param listener
	 */
	public void setOnloadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}
	/**
	 * 设置数据加载完成上最新状态
	 * @param hasMore
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checking only on the change to idle gives one request per scroll gesture, not one per
		// frame. With 20 items it fires when position 19 is the last visible one.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& hasMore) {
			loadMoreListener.loadMore();
		}
	}

}
