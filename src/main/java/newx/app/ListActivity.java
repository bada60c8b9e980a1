/*
 * Activity version of the paged list logic: initListView connects an XListView and adapter, and
 * each page load records begin, builds a ReqObj through prepareReq and sends it with this activity
 * as the context. Replies are matched against httpTaskUUID, the tag of the latest request, before
 * requestFinish converts them and the adapter replaces or appends items.
 */
package newx.app;

import java.util.List;
import java.util.Map;

import newx.component.net.HttpRequest;
import newx.component.net.OnHttpRequestListener;
import newx.component.net.Result;
import newx.widget.BaseXListAdapter;
import newx.widget.XListView;

public abstract class ListActivity<T> extends BaseActivity {
	private BaseXListAdapter<T> adapter;
	private XListView listView;
    private String httpTaskUUID;
    private boolean paged;
    private int begin;
    
	protected void initListView(XListView listView, BaseXListAdapter<T> adapter, boolean request) {
		// The three-argument form treats the list as paged; whether the first page is requested
		// now is left to the caller.
		initListView(listView, adapter, request, true);
	}
	
	protected void initListView(XListView listView, BaseXListAdapter<T> adapter,boolean request, boolean paged) {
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
		if (request)
			request();
	}
	
    protected void setBegin(int begin) {
        this.begin = begin;
    }
    protected int getBegin() {
        return begin;
    }
    
	private String requestPage(boolean noProgressUI, int page) {
        // Set before prepareReq so the subclass can read or rewrite the page through getBegin.
        begin = page;
        ReqObj obj = prepareReq(page);
        return "post".equals(obj.method) ? HttpRequest.getInstance().post(this, obj.url, obj.params, obj.type, onHttpRequestListener, noProgressUI) : HttpRequest.getInstance().get(this, obj.url, obj.params, obj.type, onHttpRequestListener, noProgressUI);
    }
    
	protected void request() {
		httpTaskUUID = requestPage(false, Config.START);
	}
	
	private OnHttpRequestListener onHttpRequestListener = new OnHttpRequestListener() {
		public void onRequestFinish(Result result) {
		    if (result.tag.equals(httpTaskUUID)){
		        List<T> items = requestFinish(result.data);
		        adapter.setItems(items, (begin > Config.START));
		        listView.setDividerHeight(adapter.isEmpty() ? 0 : 1);
		        // Paging continues only when a paged list receives at least COUNT items; a null or
		        // short list, or an unpaged list, ends it.
		        listView.loadComplete(paged?(items == null || items.size() < Config.COUNT ? false : true):false);
		    }
		}
		@Override
		public void onNoResponse(String uuid) {
			if (uuid.equals(httpTaskUUID)){
				// With no response the list keeps its items, hides dividers if empty, and stops
				// loading more.
				listView.setDividerHeight(adapter.isEmpty() ? 0 : 1);
				listView.loadComplete(false);
			}
		}
	};
	
	protected abstract ReqObj prepareReq(int begin);
	protected abstract List<T> requestFinish(Object obj);
	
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
