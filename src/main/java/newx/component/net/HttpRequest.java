/*
 * Keeps one shared queue of HTTP requests and runs them as AsyncTasks in two lanes, foreground and
 * background, each allowed up to maxConcurrentTasks running tasks. Every public get/post variant
 * packs its arguments and calls startHttpRequest, which returns a random tag and either starts a
 * task at once or queues the request. Each finished or cancelled task passes its slot to the next
 * queued request of its lane through RunNextTask. Foreground tasks drive the shared progress
 * listener and are dropped in bulk by cancel(). When a response fails to parse and Config.entry is
 * set, the batch's first failing task downloads a new Config.IP, rewrites the URIs and retries,
 * while other failing tasks wait for it.
 */
package newx.component.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import newx.app.Config;
import newx.util.HttpUtils;
import newx.util.Upload;
import newx.util.Utils;
import com.mibezo.c.lib.OnProgressListener;

public class HttpRequest
{
    // 给最大任务数赋值（如果小于3.0则只能单线程）
    private final int maxConcurrentTasks = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 1 : 4;
    /**
     * Requests waiting for a free foreground slot, served first-in first-out through offer and
     * poll.
     */
    private Queue<HttpReqObj> foregroundQueue = new LinkedList<HttpReqObj>();
    private Queue<HttpReqObj> backgroundQueue = new LinkedList<HttpReqObj>();
    private OnProgressListener onProgressListener;
    /**
     * Counts occupied slots, not live tasks: it rises only when a request starts directly and
     * falls only when a finishing task finds its queue empty, because a polled request reuses the
     * finishing task's slot.
     */
    private int foregroundTaskCount = 0;
    private int backgroundTaskCount = 0;
    /**
     * Makes showProgress run once per stretch of foreground work, until hideProgress resets it.
     */
    private boolean progressVisible = false;

	/**
	 * Passed to every HttpUtils.httpGet and httpPost call together with the request's tag.
	 */
	private OnUrlConnectionListener onUrlConnectionListener;
	public void setUrlConnectionListener(OnUrlConnectionListener listener)
	{
		onUrlConnectionListener = listener;
	}

	/**
	 * Created eagerly, so every caller shares the same queues, counters and listeners.
	 */
	private static HttpRequest theInstance = new HttpRequest();
	public static HttpRequest getInstance()
	{
		return theInstance;
	}

    public String get(Context context, String uri, Class<?> dataClass, OnHttpRequestListener listener, boolean background)
    {
        // Class-based overloads pass a null Type, so Utils.fromJson later receives the Class.
        return this.get(context, uri, null, dataClass, listener, background);
    }
    public String get(Context context, String uri, Map<String, Object> params, Class<?> dataClass, OnHttpRequestListener listener, boolean background)
    {
        return startHttpRequest(context, uri, params, dataClass, null, listener, 1, background);
    }

    public String post(Context context, String uri, Map<String, Object> params, Class<?> dataClass, OnHttpRequestListener listener, boolean background)
    {
        return startHttpRequest(context, uri, params, dataClass, null, listener, 2, background);
    }

    public String postByteStream(Context context, String uri, byte[] params, Class<?> dataClass, OnHttpRequestListener listener, boolean background)
    {
        Map<String, Object> map = new HashMap<>();
        // The bytes travel as a one-entry map under "stream_params" and go through the same
        // httpMode 2 path as post, so HttpUtils.httpPost decides how they are sent.
        map.put("stream_params", params);
        return startHttpRequest(context, uri, map, dataClass, null, listener, 2, background);
    }

    public String postJson(Context context, String uri, String params, Class<?> dataClass, OnHttpRequestListener listener, boolean background)
    {
        Map<String, Object> map = new HashMap<>();
        // The JSON string is likewise wrapped under "json_params" for HttpUtils.httpPost.
        map.put("json_params", params);
        return startHttpRequest(context, uri, map, dataClass, null, listener, 2, background);
    }

    public String postForm(Context context, String uri, Map<String, Object> params, Class<?> dataClass, OnHttpRequestListener listener, boolean background)
    {
        // httpMode 3 is sent through Upload.postForm rather than HttpUtils.
        return startHttpRequest(context, uri, params, dataClass, null, listener, 3, background);
    }

	/* 下面重载的是#Type方法 */
    public String get(Context context, String uri, Type dataType, OnHttpRequestListener listener, boolean background)
    {
        return this.get(context, uri, null, dataType, listener, background);
    }
    public String get(Context context, String uri, Map<String, Object> params, Type dataType, OnHttpRequestListener listener, boolean background)
    {
        // Type-based overloads mirror the Class ones but pass a null Class, so the Type is used
        // for parsing.
        return startHttpRequest(context, uri, params, null, dataType, listener, 1, background);
    }

    public String post(Context context, String uri, Map<String, Object> params, Type dataType, OnHttpRequestListener listener, boolean background)
    {
        return startHttpRequest(context, uri, params, null, dataType, listener, 2, background);
    }

    public String postByteStream(Context context, String uri, byte[] params, Type dataType, OnHttpRequestListener listener, boolean background)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("stream_params", params);
        return startHttpRequest(context, uri, map, null, dataType, listener, 2, background);
    }

    public String postJson(Context context, String uri, String params, Type dataType, OnHttpRequestListener listener, boolean background)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("json_params", params);
        return startHttpRequest(context, uri, map, null, dataType, listener, 2, background);
    }

    public String postForm(Context context, String uri, Map<String, Object> params, Type dataType, OnHttpRequestListener listener, boolean background)
    {
        return startHttpRequest(context, uri, params, null, dataType, listener, 3, background);
    }

    public void setProgressListener(OnProgressListener listener)
    {
        onProgressListener = listener;
    }

    /**
     * 取消所有前台请求。
     */
    public void cancel()
    {
        // 请求队列清空，所有前台任务将拒绝请求
        foregroundQueue.clear();
        // Running foreground tasks are not stopped here; each checks this flag in onPreExecute,
        // requestData and onPostExecute. The cleared queue does not lower foregroundTaskCount,
        // which falls as those running tasks finish.
        inCancelState = true;
    }
    private boolean inCancelState = false;

    private String startHttpRequest(Context context, String uri, Map<String, Object> params, Class<?> dataClass, Type dataType, OnHttpRequestListener listener, int httpMode, boolean background)
    {
        // Any new request, of either lane, lifts the cancel state, so foreground tasks still
        // running from before cancel() will again deliver results.
        inCancelState = false;

        // 生成唯一标识符。作为本次HTTP请求的标签。
        String tag = UUID.randomUUID().toString().replaceAll("-", "");

        // The new HttpReqObj records the current Config.IP as its oldIP, which a later retry
        // replaces in its URI.
        HttpReqObj httpReqObj = new HttpReqObj(context, uri, params, dataClass, dataType, listener, tag, httpMode);

        if (background)
        {
            // Checking the queue first keeps order: a new request never overtakes waiting ones.
            // With a limit of 4 and 4 running, the fifth is queued and started when one finishes.
            if (!backgroundQueue.isEmpty() || backgroundTaskCount >= maxConcurrentTasks)
            {
                backgroundQueue.offer(httpReqObj);
            }
            else
            {
                // The counter rises before the task starts, so onPreExecute sees 1 for the first
                // request of an idle batch and makes it the leader.
                backgroundTaskCount++;
                DoHttpTask(httpReqObj, background);
            }
        }
        else
        {
            if (!foregroundQueue.isEmpty() || foregroundTaskCount >= maxConcurrentTasks)
            {
                foregroundQueue.offer(httpReqObj);
            }
            else
            {
                foregroundTaskCount++;
                DoHttpTask(httpReqObj, background);
            }
        }

        // 返回本次任务的标签对象
        return tag;
    }

    /**
     * Only starts the task; callers own the slot counting.
     */
    private void DoHttpTask(HttpReqObj reqObj, boolean background)
    {
        // 3.0以前的sdk不支持executeOnExecutor
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            new HttpTask(reqObj, background).execute();
        }
        else
        {
            // On 3.0 and later plain execute() runs AsyncTasks one after another, so the thread
            // pool is needed for the lanes to run in parallel.
            new HttpTask(reqObj, background).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * 本批任务的第一个请求任务的UUID。第一个失败的任务负责重新获取IP，其余失败任务等待其结果。
     */
    private String leaderTaskUUID;
    /**
     * 已开始重新获取IP的leader任务UUID
     */
    private String leaderRedoTaskUUID;
    /**
     * 是否获得新getaway地址。（前提是已经设置列表入口）
     */
    private boolean gotIPAddress;
    /**
     * One attempt at one request. onPreExecute checks cancellation, network and progress;
     * doInBackground fetches and parses; onPostExecute delivers or retries. Every path ends in
     * RunNextTask, directly, through onCancelled, or in the retried task that takes over the slot.
     */
    class HttpTask extends AsyncTask<String, Void, Result>
    {
        private HttpReqObj httpReqObj;
        private boolean runAtBackgroundOnly;

        public HttpTask(HttpReqObj reqObj, boolean background)
        {
            httpReqObj = reqObj;
            runAtBackgroundOnly = background;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // 如果已取消且为前台任务，则不启动
            if (inCancelState && !runAtBackgroundOnly)
            {
                cancel(true);
            }
            else
            {
                // 如果是“leader任务”，则记录leader的UUID。注意：同一批任务提交俩，只有最先提交的那个是有效leader。
                if ((foregroundTaskCount == 1 && backgroundTaskCount == 0) || (foregroundTaskCount == 0 && backgroundTaskCount == 1))
                {
                    leaderTaskUUID = httpReqObj.requestObjUUID;
                    // Clearing the redo marker lets each new batch fetch a new address once.
                    leaderRedoTaskUUID = "";
                }
                httpReqObj.myLeaderTaskUUID = leaderTaskUUID;

                // 如果网络不可用则终止
                if (!HttpUtils.checkConnection(httpReqObj.context))
                {
                    // Only the foreground leader shows the toast, so a batch of failing requests
                    // produces one message.
                    if (!runAtBackgroundOnly && httpReqObj.requestObjUUID.equals(httpReqObj.myLeaderTaskUUID))
                    {
                        Toast.makeText(httpReqObj.context, "请检查网络！", Toast.LENGTH_LONG).show();
                    }
                    // Cancelling here skips doInBackground and onPostExecute; onCancelled then
                    // releases the slot.
                    cancel(true);
                }
                else
                {
                    // 前台任务开始时显示进度
                    if (!runAtBackgroundOnly && onProgressListener != null && !progressVisible)
                    {
                        // Set before the call so a second foreground task starting meanwhile does
                        // not show the progress again.
                        progressVisible = true;
                        onProgressListener.showProgress(httpReqObj.context);
                    }
                }
            }
        }

        @Override
        protected Result doInBackground(String[] objects)
        {
            return requestData();
        }

        private Result requestData()
        {
            // 如果已取消且为前台任务，则不请求
            if (inCancelState && !runAtBackgroundOnly)
            {
                // A null result is caught by the cancel check or the null check in onPostExecute,
                // and the listener is not called.
                return null;
            }
            Result r = new Result();
            // The result carries the same tag the caller got back, so listeners can match
            // responses to requests.
            r.tag = httpReqObj.requestObjUUID;
            try
            {
                if (httpReqObj.httpMode == 2)
                {
                    r.json = HttpUtils.httpPost(httpReqObj.uri, httpReqObj.params, onUrlConnectionListener, httpReqObj.requestObjUUID);
                }
                else if (httpReqObj.httpMode == 1)
                {
                    r.json = HttpUtils.httpGet(httpReqObj.uri, httpReqObj.params, onUrlConnectionListener, httpReqObj.requestObjUUID);
                }
                else
                {
                    r.json = Upload.postForm(httpReqObj.uri, httpReqObj.params);
                }
                // Class takes priority over Type; the overloads always set exactly one of them.
                r.data = Utils.fromJson(r.json, httpReqObj.dataClass != null ? httpReqObj.dataClass : httpReqObj.dataType);
            }
            catch (Exception ex)
            {
                // Failures are only logged; r returns with data null, which onPostExecute treats
                // as a failed response.
                Log.e("HttpUtils", "", ex);
            }
            return r;
        }

        @Override
        protected final void onCancelled()
        {
            super.onCancelled();

            // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
            // slot must be passed on here.
            RunNextTask();
        }

        private void RunNextTask()
        {
            // 后台任务从后台队列取下一个，前台任务从前台队列取下一个
            HttpReqObj taskObj = runAtBackgroundOnly ? backgroundQueue.poll() : foregroundQueue.poll();
            if (taskObj != null)
            {
                DoHttpTask(taskObj, runAtBackgroundOnly);
            }
            else
            {
                if (runAtBackgroundOnly)
                {
                    backgroundTaskCount--;
                }
                else
                {
                    foregroundTaskCount--;
                }
            }
            // 如果前台没有任务正在执行，则关闭进度条
            if (!runAtBackgroundOnly && foregroundTaskCount == 0 && !runAtBackgroundOnly && onProgressListener != null && progressVisible)
            {
                progressVisible = false;
                onProgressListener.hideProgress();
            }
        }

        @Override
        protected void onPostExecute(Result result)
        {
            super.onPostExecute(result);

            // While cancelled, foreground results are dropped without calling the listener; the
            // slot is still passed on, as for any finished task.
            if (inCancelState && !runAtBackgroundOnly)
            {
                RunNextTask();
                return;
            }

            // Reached when requestData saw the cancel flag but a newer request lifted it before
            // this callback; the result is dropped silently.
            if (result == null)
            {
                RunNextTask();
                return;
            }
            // 判断是否成功，如果成功则回调
            if (result.data != null)
            {
                httpReqObj.onHttpRequestListener.onRequestFinish(result);

                RunNextTask();
            }
            else if (!Utils.isEmpty(Config.entry) && !httpReqObj.ipReplaced)
            {
                // Only the first failing task of a batch fetches a new address from Config.entry;
                // any later failure with the same leader takes the else branch and waits for
                // gotIPAddress instead of fetching again.
                if (!leaderTaskUUID.equals(leaderRedoTaskUUID))
                {
                    // Marks the fetch as started for this leader, so later failures with the same
                    // leader wait in the else branch.
                    leaderRedoTaskUUID = leaderTaskUUID;
                    // Waiting threads spin until this turns true again at the end of the fetch.
                    gotIPAddress = false;
                    new AsyncTask<String, Void, String>()
                    {
                        @Override
                        protected String doInBackground(String[] objects)
                        {
                            // The whole response body fetched from Config.entry becomes the new
                            // Config.IP.
                            return HttpUtils.downloadToString(Config.entry, null, "");
                        }

                        @Override
                        protected void onPostExecute(String s)
                        {
                            super.onPostExecute(s);

                            if (Utils.isEmpty(s))
                            {
                                // An empty body ends this request with onNoResponse; waiting tasks
                                // are still released below and retry against the unchanged
                                // Config.IP.
                                httpReqObj.onHttpRequestListener.onNoResponse(result.tag);

                                RunNextTask();
                            }
                            else
                            {
                                Config.IP = s;
                                // replaceFirst reads oldIP as a regular expression and swaps only
                                // its first match, so a URI built on the old host A now points at
                                // the new host B.
                                httpReqObj.uri = httpReqObj.uri.replaceFirst(httpReqObj.oldIP, Config.IP);
                                // A request is retried only once; a second failure reaches
                                // onNoResponse.
                                httpReqObj.ipReplaced = true;

                                // The retried task takes over this slot, so RunNextTask is not
                                // called here.
                                DoHttpTask(httpReqObj, runAtBackgroundOnly);

                                // 修改后台列队所有请求
                                if (backgroundQueue != null)
                                {
                                    // Queued requests start against the new address but keep
                                    // ipReplaced false, so each can still retry once.
                                    Iterator<HttpReqObj> iterator = backgroundQueue.iterator();
                                    while (iterator.hasNext())
                                    {
                                        HttpReqObj queued = iterator.next();
                                        queued.uri = queued.uri.replaceFirst(queued.oldIP, Config.IP);
                                    }
                                }
                                // 修改前台列队所有请求
                                if (foregroundQueue != null)
                                {
                                    Iterator<HttpReqObj> iterator = foregroundQueue.iterator();
                                    while (iterator.hasNext())
                                    {
                                        HttpReqObj queued = iterator.next();
                                        queued.uri = queued.uri.replaceFirst(queued.oldIP, Config.IP);
                                    }
                                }
                            }
                            // Set on both outcomes, so waiting threads stop polling once the fetch
                            // has ended.
                            gotIPAddress = true;
                        }
                    }.execute();
                }
                else
                {
                    // 等待
                    new Thread()
                    {
                        @Override
                        public final void run()
                        {
                            // Polls every 100 ms on its own thread, keeping the main thread free.
                            while (!gotIPAddress)
                            {
                                try
                                {
                                    sleep(100);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // If the fetch failed, Config.IP still equals oldIP and the URI is
                            // unchanged; the request is retried once against the same address.
                            httpReqObj.uri = httpReqObj.uri.replaceFirst(httpReqObj.oldIP, Config.IP);
                            httpReqObj.ipReplaced = true;

                            // The task is started on the main thread, where its onPreExecute runs.
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    DoHttpTask(httpReqObj, runAtBackgroundOnly);
                                }
                            });
                        }
                    }.start();
                }
            }
            else
            {
                // Reached when no entry URL is set or the request has already retried: the failure
                // goes to the listener and the slot is passed on.
                httpReqObj.onHttpRequestListener.onNoResponse(result.tag);

                RunNextTask();
            }
        }
    }

    /**
     * Mutable record of one request; uri and ipReplaced change on retry, while oldIP keeps the
     * Config.IP from creation so the host can be found and replaced.
     */
    class HttpReqObj
    {
        public Context context;
        public String uri;
        public Map<String, Object> params;
        public Class<?> dataClass;
        public Type dataType;
        public OnHttpRequestListener onHttpRequestListener;
        public String requestObjUUID;
        public int httpMode;
        /**
         * 记录当前父任务是哪一个。
         */
        public String myLeaderTaskUUID;
        /**
         * 是否已替换IP。
         */
        public boolean ipReplaced = false;
        /**
         * 创建该任务时的IP。
         */
        public String oldIP = Config.IP;

        public HttpReqObj(Context context, String uri, Map<String, Object> params, Class<?> dataClass, Type dataType, OnHttpRequestListener listener, String tag, int httpMode)
        {
            this.context = context;
            this.uri = uri;
            this.params = params;
            this.dataClass = dataClass;
            this.dataType = dataType;
            this.onHttpRequestListener = listener;
            this.requestObjUUID = tag;
            this.httpMode = httpMode;
        }
    }
}
