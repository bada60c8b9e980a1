/*
 * Drives a paged list fragment: initListView wires an XListView and adapter, then request or a
 * load-more event calls requestPage, which records the page, asks the subclass's prepareReq for a
 * ReqObj and sends it through HttpRequest. The returned task tag is kept, and the shared listener
 * hands only replies with that tag to requestFinish before updating the adapter and the list's
 * load state. initListView must run before any reply arrives, since the listener uses the list and
 * adapter fields.
 */
package newx.app;

import android.support.v4.app.Fragment;

import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.OnHttpRequestListener;
import newx.component.net.Result;
import newx.widget.BaseXListAdapter;
import newx.widget.XListView;

public abstract class BaseListFragment<T> extends Fragment {
    private BaseXListAdapter<T> adapter;
    private XListView listView;
    /**
     * Tag of the latest request; replies carrying an older tag are dropped, so a slow earlier page
     * cannot overwrite a newer one.
     */
    private String httpTaskUUID;
    private boolean paged;
    private int begin;
    
    private OnHttpRequestListener onHttpRequestListener = new RequestListener();
    
    class RequestListener implements OnHttpRequestListener {
        @Override
        public final void onNoResponse(String uuid) {
            if (uuid.equals(httpTaskUUID)){
                listView.setDividerHeight(adapter.isEmpty() ? 0 : 1);
                listView.loadComplete(false);
            }
        }
        @Override
        public final void onRequestFinish(Result result) {
            if (result.tag.equals(httpTaskUUID)){
                List<T> items = requestFinish(result.data);
                // Items replace the list for the first page and are appended when begin is past
                // START.
                adapter.setItems(items, (begin > Config.START));
                listView.setDividerHeight(adapter.isEmpty() ? 0 : 1);
                // More loading stays enabled only for a paged list whose reply holds at least
                // COUNT items; with COUNT 10, 7 items or a null list end the paging.
                listView.loadComplete(paged?(items == null || items.size() < Config.COUNT ? false : true):false);
            }
        }
    }
    
    protected void initListView(XListView listView, BaseXListAdapter<T> adapter) {
        initListView(listView, adapter, true);
    }
    
    protected void initListView(XListView listView, BaseXListAdapter<T> adapter, boolean paged) {
    	this.paged=paged;
        this.listView = listView;
        this.adapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void load(int page) {
                httpTaskUUID = requestPage(true, page);
            }
        });
        // Sends the first page at once; the four-argument form can defer it.
        request();
    }
    
    protected void initListView(XListView listView, BaseXListAdapter<T> adapter, boolean request, boolean paged) {
        this.paged=paged;
        this.listView = listView;
        this.adapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new XListView.OnLoadListener() {
            @Override
            public void load(int page) {
                httpTaskUUID = requestPage(true, page);
            }
        });
        if (request) {
            request();
        }
    }
    
    protected void setBegin(int begin) {
        this.begin = begin;
    }
    protected int getBegin() {
        return begin;
    }
    
    private String requestPage(boolean noProgressUI, int page) {
        // Set before prepareReq so a subclass reading getBegin there sees the requested page.
        begin = page;
        ReqObj obj = prepareReq(page);
        // Only the exact method string "post" posts; anything else, null included, sends a GET.
        // Load-more requests pass true to suppress the progress UI, the first request false.
        return "post".equals(obj.method) ? HttpRequest.getInstance().post(getActivity(), obj.url, obj.params, obj.type, onHttpRequestListener, noProgressUI) : HttpRequest.getInstance().get(getActivity(), obj.url, obj.params, obj.type, onHttpRequestListener, noProgressUI);
    }
    
    protected void request() {
        httpTaskUUID = requestPage(false, Config.START);
    }
    
    protected abstract ReqObj prepareReq(int page);
    
    protected abstract List<T> requestFinish(Object data);
    
    public class ReqObj{
        public String url;
        public String method;
        public Map<String, Object> params;
		public Class<?> type;
        
		public ReqObj(String url, String method, Map<String, Object> params, Class<?> type) {
            this.url = url;
            this.method = method;
            this.params = params;
            this.type = type;
        }
    }
}
