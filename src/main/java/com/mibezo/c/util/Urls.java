/*
 * Builds the REST API endpoint addresses once by appending paths to a base address. The base comes
 * from the service.url system property if it is set, otherwise from a built-in default. Every
 * field is computed when the class is first loaded, so changing the property or reassigning
 * SERVICE_URL afterwards does not alter the other fields. AGREEMENTURL is the one field not built
 * from SERVICE_URL: it reads service.url again with its own default, strips a trailing "/api" with
 * replaceFirst, and appends "/app_agreement.html". Segments such as {customer_id}, {order_id} and
 * {waiter_id} are literal placeholder text that must be replaced before a request is made.
 */
package com.mibezo.c.util;

/**
 * All fields are public, static, non-final strings. Several share one path:
 * get_customersByCustomerId, post_customers, get_customers and get_customerInfo all resolve to
 * /customers/{customer_id}, and get_waiters equals get_SearchWaiters.
 */
public class Urls {
	// -Dservice.url=http://127.0.0.1:PORT/api points every address here at another server (e.g. the stand-in one)
	static public String SERVICE_URL = System.getProperty("service.url", "https://api.service.example/api");
	/**
	 * Only a copy of SERVICE_URL taken at load time; it has no separate HTTPS setting of its own.
	 */
	static public String SERVICE_URL_HTTPS = SERVICE_URL;
	//Banner 
		static public String get_banner = SERVICE_URL + "/banners/customer"; //取得Banner
		
	//注册
		static public String get_customersByCustomerId = SERVICE_URL
				+ "/customers/{customer_id}";  //取得客户资料
		
		/**
		 * The collection path /customers has no placeholder, so it can be used before any customer
		 * id exists.
		 */
		static public String post_registerCustomers = SERVICE_URL + "/customers"; // 注册
		
		/**
		 * The login path is /customers/token/mobile, while delete_logout targets
		 * /customers/{customer_id}/token.
		 */
		static public String post_login = SERVICE_URL + "/customers/token/mobile"; // 登录
		
		static public String post_verify_codes = SERVICE_URL + "/sms/verify_codes"; // 验证码
		
		/**
		 * Unlike the other /customers paths that change one customer's data, the password reset
		 * path has no customer id in it.
		 */
		static public String post_resetPwd = SERVICE_URL + "/customers/password"; // 重置密码
		
		
	//首页	
	    static public String get_waiters = SERVICE_URL + "/waiters"; // 取得技师列表
		
		/**
		 * Template with a single placeholder: for customer 42 it becomes SERVICE_URL +
		 * "/customers/42/avatar".
		 */
		static public String post_avatar = SERVICE_URL
				+ "/customers/{customer_id}/avatar";  //上传头像
		
		/**
		 * Holds the same string as get_customersByCustomerId, get_customers and get_customerInfo.
		 */
		static public String post_customers = SERVICE_URL
				+ "/customers/{customer_id}";  // 修改客户资料
		
		/**
		 * {waiter_id} must be substituted before this is used, as in every /waiters/{waiter_id}
		 * template below.
		 */
		static public String get_waitersInfo = SERVICE_URL
				+ "/waiters/{waiter_id}"; // 技师详细,
	
		/**
		 * Comments are listed under /orders/comments for a waiter; the count sits in the sibling
		 * path /orders/count.
		 */
		static public String get_waitersComments = SERVICE_URL + "/waiters/{waiter_id}/orders/comments"; // 取得技师评论列表
	
		/**
		 * Holds the same path as getWaiterCount further down.
		 */
		static public String get_waitersCommentsCount = SERVICE_URL + "/waiters/{waiter_id}/orders/count"; // 取得技师评论总数
		
	
	//订单
	     //我的订单列表
	    static public String get_customerOrders =  SERVICE_URL + "/customers/{customer_id}/orders"; //取得客户的订单列表
	    
	
	 // 登出
		static public String delete_logout = SERVICE_URL
				+ "/customers/{customer_id}/token"; // 删除 Token

		
	//我的页面
		static public String get_customers = SERVICE_URL
				+ "/customers/{customer_id}"; // 取得客户资料

		
		
    //发送评论
		static public String get_postOrdersComments = SERVICE_URL+"/customers/{customer_id}/orders/{order_id}/comments"; //发布评论
		
//是否关注 
				static public String get_isfollowing = SERVICE_URL + "/customers/{customer_id}/followings/{waiter_id}";
				
				//设置关注
				static public String post_following =  SERVICE_URL + "/customers/{customer_id}/followings";
				
				//发送预约--- 提交订单
				static public String post_orders = SERVICE_URL + "/customers/{customer_id}/orders";
				
    //上传评论图片
				static public String postOrdersCommentsAlbum = SERVICE_URL +"/customers/{customer_id}/orders/{order_id}/comments/{comment_id}/album";
     //聊天
				static public String get_chatUserInfo = SERVICE_URL + "/chat/userinfo";
				
	///////////////////我的页面/////////////////////////
	   static public String delete_following = SERVICE_URL + "/customers/{customer_id}/followings/{waiter_id}";
				                    ///////
				//获得订单总数
	   static public String getWaiterCount = SERVICE_URL+"/waiters/{waiter_id}/orders/count";
				//获得优惠信息
	   static public String get_promo = SERVICE_URL + "/customers/promos";
	   //创建搜索技师列表
	   static public String get_SearchWaiters= SERVICE_URL + "/waiters";
	   
	   /**
	    * Ends in /followings/count; with a customer id filled in, it sits beside the /followings
	    * collection used by post_following.
	    */
	   static public String get_following_count = SERVICE_URL + "/customers/{customer_id}/followings/count";//关注数量
	   
	   //上报技师
	   static public String post_report_js_info=SERVICE_URL + "/waiters/{waiter_id}/report";
	   

	//上传当前的位置信息
	   static public String post_geo = SERVICE_URL + "/customers/{customer_id}/geo";
	
//error log	   
	   static public String post_applog =SERVICE_URL + "/customers/applog";  
	
	//心跳
	   static public String post_heartbeat =SERVICE_URL + "/customers/{customer_id}/heartbeat";
	   
	 //删除订单
	   static public String delete_order = SERVICE_URL + "/customers/{customer_id}/orders/{order_id}";
	   
	   //取消预约
	   static public String cancel_order = SERVICE_URL + "/customers/{customer_id}/orders/{order_id}/booked_state";
	   
	   //评论举报
	   static public String postCommentReport=SERVICE_URL+"/waiters/{waiter_id}/orders/{order_id}/comments/{comment_id}/report";
	   
	   //获得客户信息
	   static public String get_customerInfo = SERVICE_URL + "/customers/{customer_id}";
	   
	////////////订单信息里面的/////////////////
	   static public String get_orderInfo = SERVICE_URL + "/customers/{customer_id}/orders/{order_id}";
	   
	   /////////城市列表////////////////
	   static public String get_city_list = SERVICE_URL + "/area/cities";
	   
	   /////////////优惠券详情 / 商户详情////////////
	   static public String get_coupons_info = SERVICE_URL + "/merchants/coupons/{coupon_id}";
	   /**
	    * {merchant_id} is the only placeholder here, while get_coupons_info uses {coupon_id} under
	    * /merchants/coupons instead.
	    */
	   static public String get_merchants_detail_info =  SERVICE_URL + "/merchants/{merchant_id}";
	   //商户优惠券列表
	   static public String get_merchants_coupons = SERVICE_URL + "/merchants/coupons";
	   
	 //////////////自动补齐///////////////
	   static public String get_auto_search = SERVICE_URL + "/autocomplete/customer";
	   ////////////区域列表///////
	   static public String get_Districts = SERVICE_URL + "/area/districts";
	   ////////////协议/////////////
	   static public String AGREEMENTURL = System.getProperty("service.url", "http://api.service.example/api").replaceFirst("/api$", "") + "/app_agreement.html";
	   //////////////客服账号////////////////////////
	   static public String get_consult_account = SERVICE_URL + "/chat/consult_account";
	   ////////////////技师类别///////////////
	   static public String get_genres = SERVICE_URL + "/waiters/genres";
	   ////////////////地图点获得///////////////
	   static public String get_map_store = SERVICE_URL + "/merchants/nearby" ;
	   
	   
	   //////////////////代金券///////////////
	   static public String post_vouchers = SERVICE_URL + "/customers/{customer_id}/vouchers";
	   //////////////////查看红包///////////////
	   static public String get_vouchers = SERVICE_URL + "/customers/{customer_id}/vouchers";
	   //////////////////现金支付///////////////
	   static public String post_cash_method = SERVICE_URL + "/customers/{customer_id}/orders/{order_id}/payment/cash";
	   //////////////////alipay///////////////
	   static public String get_alipay_payment_request_string = SERVICE_URL_HTTPS+"/customers/{customer_id}/orders/{order_id}/payment/alipay/payment_request_string";
	   //////////////////红包///////////////
	   static public String get_recommended_voucher = SERVICE_URL+ "/customers/{customer_id}/orders/{order_id}/recommended_voucher";
	   ///////////////解锁红包/////////////////
	   static public String post_unlocked_voucher = SERVICE_URL+"/customers/{customer_id}/vouchers/{voucher_id}";
}
