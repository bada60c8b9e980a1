package com.mibezo.c.lib;

/**
 * Http进程ID
 */
public class HttpConstantsID {
	
	/**
	 * HTTP请求ID 优惠码信息
	 */
	public static final int COUPONS_INFO = 6101;
	
	/**
	 * HTTP请求ID商户信息优惠卷列表
	 */
	public static final int MERCHANT_COUPON = 6102;
	
	/**
	 * HTTP请求ID 店铺详细信息
	 */
	public static final int MERCHANTS_DETAIL_INFO = 6110;
	
	/**
	 * HTTP请求ID商户技师列表
	 */
	public static final int MERCHANTS_JS_LIST = 6103;
	
	/**
	 * HTTP请求ID 自动搜索
	 */
	public static final int AUTO_SEARCH = 6104;
	
	/**
	 * HTTP请求ID 搜索技师
	 */
	public static final int SEARCH_WAITER = 6105;    
	
	/**
	 * HTTP请求ID 区域信息
	 */
	public static final int DISTRICT = 6106;
	
	/**
	 * HTTP请求ID 分类
	 */
	public static final int GENRE = 6107;
	
	/**
	 * HTTP请求ID 区域所属店铺地图
	 */
	public static final int STORE_MAP = 6108;
	
	/**
	 * 根据经纬度获取地址
	 */
	public static final int REVERSE_GEO= 6109;
	
	/**
	 * 获取私密码
	 */
	public static final int GET_VOUCHERS = 7001;
	
	/**
	 * 成功的获取私密码
	 */
	public static final int POST_VOUCHERS_SUCCESS = 7003;
	
	/**
	 * 支付现金
	 */
	public static final int POST_CASH = 7004;
}
