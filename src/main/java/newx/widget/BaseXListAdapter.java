/*
 * Generic list adapter that stores items and shows one placeholder row when the list is empty;
 * subclasses draw the real rows in getListView. setItems replaces or appends items and refreshes
 * the list. getCount, getItem, isEnabled and getView all branch on the empty case. The placeholder
 * is tagged under Config.empty_key so that a recycled placeholder is never handed to getListView.
 */
package newx.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import newx.app.Config;

public abstract class BaseXListAdapter<T> extends BaseAdapter {
    private List<T> mList;
    private TextView mTextView;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public BaseXListAdapter(Context context) {
        super();
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty list still triggers a refresh; with append false, that leaves the adapter
     * empty.
     */
    public void setItems(List<T> list, boolean append) {
        if (!append)
            mList = new ArrayList<T>();
        if (list != null && list.size() > 0)
            mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        if (mList == null || mList.size() == 0)
            return true;
        return false;
    }

    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mList;
    }

    protected View inflate(int resource, ViewGroup root) {
        return mLayoutInflater.inflate(resource, root);
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, an empty list gives 1 row for the placeholder, and otherwise
        // the item count: 0 items show one row, 3 items show three.
        return mList == null ? 0 : mList.size() == 0 ? 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no backing item, so it reports null.
        return mList == null || mList.size() == 0 ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is tagged "empty". When items return, a recycled placeholder is replaced
        // by null so that the subclass inflates a proper row instead of reusing it.
        if (mList.size() == 0) {
            convertView = getEmptyView();
            convertView.setTag(Config.empty_key, "empty");
        } else {
            convertView = getListView(
                    position,
                    convertView == null || "empty".equals(convertView.getTag(Config.empty_key)) ? null
                            : convertView, parent);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Makes the placeholder row unclickable while every real row stays enabled.
        if (mList == null || mList.size() <= 0)
            return false;
        return true;
    }

    public abstract View getListView(int position, View convertView,
            ViewGroup parent);

    /**
     * Creates one bare TextView on first use and returns the same view for every placeholder row
     * after that.
     */
    public View getEmptyView() {
        if (mTextView == null) {
            mTextView = new TextView(mContext);
        }
        return mTextView;
    }
}
