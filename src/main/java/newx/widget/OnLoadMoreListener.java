/*
 * One callback, loadMore, fired when more items should load.
 */
package newx.widget;

public interface OnLoadMoreListener {
	void loadMore();
}
