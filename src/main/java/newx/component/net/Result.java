package newx.component.net;

/** 一次请求的结果: 请求标识, 返回的json和解析后的对象 */
public class Result {
	public String tag;
	public String json;
	public Object data;
}
