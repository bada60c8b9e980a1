/*
 * Lists a waiter's comments in pages: it fills a pull-to-refresh list through the base list
 * fragment, which calls prepareReq to build each GET request and requestFinish to turn the reply
 * into items. The waiter id and rank come from the fragment arguments and must be set before the
 * view is created, since initListView sends the first request at once.
 */
package com.mibezo.c.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibezo.c.R;
import com.mibezo.c.activity.CommentActivity;
import com.mibezo.c.adapter.CommentListAdapter;
import com.mibezo.c.data.CommentListData;
import com.mibezo.c.model.Comment;
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.JCListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newx.app.BaseListFragment;
import newx.app.Config;
import newx.util.Utils;

public class CommentFragment extends BaseListFragment<Comment> {
    Context context;
    private JCListView listView;
    private CommentListAdapter adapter;
    private String jid;
    private String rank;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        jid = getArguments().getString("jid");
        rank = getArguments().getString("rank");
        context = getActivity();
        
        View view = inflater.inflate(R.layout.x_listview, container, false);
        listView = (JCListView) view;
        adapter = new CommentListAdapter(getActivity());
        
        initListView(listView, adapter);
        return view;
    }

    @Override
    protected ReqObj prepareReq(int begin) {
        // The base class stores the requested page in begin before calling here, so a later load
        // rewrites it as begin/10 + 1, e.g. 20 becomes 3; that value stays above START, so the
        // results are appended.
        setBegin(begin==Config.START ? Config.START : getBegin()/10 + 1);
        String url = Urls.get_waitersComments.replace("{waiter_id}", jid);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("rank", rank);
        params.put("page", getBegin() + "");
        return new ReqObj(url, "get", params, CommentListData.class);
    }

    @Override
    protected List<Comment> requestFinish(Object data) {
        CommentListData obj = (CommentListData) data;
        List<Comment> items = null;
        if (obj.code != 0) {
            Utils.showToast(getActivity(), obj.error);
        } else {
        	((CommentActivity)getActivity()).setStatistics();
            // A reply with no data gives null items, which the base fragment treats as a short
            // page, so loading more stops.
            items = obj.data == null ? null : obj.data.list;
        }
        return items;
    }
}
