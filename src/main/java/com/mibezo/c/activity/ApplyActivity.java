/*
 * Lets a user book a waiter for a date and time, then notifies the waiter through a chat message.
 * onCreate reads the waiter id, remaining minutes and chat user from the intent and shows a
 * default time a few minutes ahead. The DateDialog callback stores the month-day and time and
 * posts message 1, so mHandler rebuilds the displayed text. submit runs doSubmit only after login.
 * doSubmit either asks mHandler (message 2) to show the nickname dialog, or parses the displayed
 * text, posts the order and, on success, sends the chat message and closes.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.OrderIdData;
import com.mibezo.c.dialog.CompleteNickNameDialog;
import com.mibezo.c.dialog.DateDialog;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.LoginManager;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ApplyActivity extends Activity implements View.OnClickListener {

	private String date = "", time = "";
	private String id;
	private String hxuid;
	private int mtime;
	
	/** 预约日期时间 **/
	private TextView chose_date;
	
	Calendar c;
	DateDialog dateDialog; // 自定义的年月日、时分
	
	int now_year, now_month, now_day;
	int now_hour, now_minute;

	private CompleteNickNameDialog nickNameDialog;//补充完整用户信息自定义对话框

	final String TAG = "ApplyActivity";

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply);
		
		c = Calendar.getInstance();
		
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.submit).setVisibility(View.VISIBLE);
		
		id = getIntent().getStringExtra("id"); // waiter id

		mtime = getIntent().getIntExtra("time", 0);
		
		hxuid = getIntent().getStringExtra("chat_username");
		TextView status = (TextView) findViewById(R.id.status);
		TextView timer = (TextView) findViewById(R.id.timer);
		// The remaining-time label appears only for values above 1; otherwise it keeps its layout
		// visibility.
		if (mtime > 1) {
			timer.setVisibility(View.VISIBLE);
			timer.setText("（剩余" + JcUtil.remain(mtime) + "分钟）");
		}
		
		RelativeLayout chose_date_lin = (RelativeLayout) findViewById(R.id.chose_date_lin);
		chose_date_lin.setOnClickListener(this);
		chose_date = (TextView) findViewById(R.id.chose_date);

		now_year = c.get(Calendar.YEAR); // 获取当前年份
		now_month = c.get(Calendar.MONTH) + 1;// 获取当前月份
		now_day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		date = now_year + "-" + now_month + "-" + now_day;

		
		now_hour = c.get(Calendar.HOUR_OF_DAY);// 获取当前日期的小时数
		now_minute = c.get(Calendar.MINUTE);// 获取当前日期的分钟
		// Adds 3 minutes so the default is slightly ahead of now. From minute 57 on it is left
		// unchanged, so 56 becomes 59 and the value never reaches 60; the hour is never advanced.
		if (now_minute < 57) {
			now_minute = now_minute + 3;
		}
		// Pads one-digit minutes, so hour 9 and minute 5 become 9:05; the hour itself is not
		// padded.
		if (now_minute / 10 == 0) {
			time = now_hour + ":" + 0 + now_minute;
		}else {
			time = now_hour + ":" + now_minute;
		}
		
		chose_date.setText(date + " " + time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chose_date_lin://选择预约日期时间
				// A new dialog is built on every tap, replacing the previous reference.
				dateDialog = new DateDialog(ApplyActivity.this, new DateDialog.OnSelectListener() {
					@Override
					public void selectDate(String d, String t) {
						date = d;
						time = t;
						mHandler.sendEmptyMessage(1);
					}
				}, R.style.DialogTheme);
				dateDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 发起预约
	 * 
	 * @param v
	 */
	public void submit(View v) {
		JcUtil.startActivityNeedLogin(ApplyActivity.this,
				new LoginManager.OnLoginListener() {

					@Override
					public void afterLogin() {
						doSubmit();
					}
				});
	}

	String submitTime;

	/**
	 * 如果用户昵称为null或""则弹出补全用户信息的Dialog；否则提交预约申请
	 **/
	private void doSubmit() {
		// When no user is cached, the nickname check is skipped and the date and time checks run
		// instead.
		if (LocalCache.getGlobalUser() != null && (LocalCache.getGlobalUser().nickname == null || "".equals(LocalCache.getGlobalUser().nickname))) {
			mHandler.sendEmptyMessage(2); //补全用户信息
		} else if (TextUtils.isEmpty(date)) {
			JcUtil.showToast(this, "请选择日期！");
			return;
		} else if (TextUtils.isEmpty(time)) {
			JcUtil.showToast(this, "请选择时间！");
			return;
		} else {
			/** 自定义的时间样式 **/
			submitTime = chose_date.getText().toString().trim();
			/**
			 * 时间处理：将yyyy-MM-dd HH:mm格式解析成日期，再取秒级时间戳
			 **/
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// getTime gives milliseconds, normally 13 digits; keeping the first 10 drops the
				// last three and leaves seconds, so 1234567890123 becomes 1234567890.
				submitTime = sdf.parse(submitTime).getTime() + "";
				if (submitTime.length() > 10) {
					submitTime = submitTime.substring(0, 10);
				}

				HttpUtils xu = new HttpUtils(Tools.getUserAgentString());
				final RequestParams params = new RequestParams();
				// Both the token body field and the {customer_id} part of the URL come from the
				// cached global token.
				params.addBodyParameter("token", GlobalCacheUtils.getGlobalToken().token);
				params.addBodyParameter("waiter_id", id);
				params.addBodyParameter("booked_time", submitTime);
				xu.send(HttpRequest.HttpMethod.POST, Urls.post_orders.replace(
						"{customer_id}", GlobalCacheUtils.getGlobalToken().mid),
						 params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// The screen stays open, so the user can book again.
								JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(ApplyActivity.this, arg0));
							}

							@Override
							public void onSuccess(ResponseInfo<String> resp) {
								Gson json = new Gson();
								// The response body is parsed as OrderIdData; code decides
								// success, and data.order_id is read only in the success branch.
								OrderIdData orderidata = json.fromJson(resp.result.toString(), OrderIdData.class);
								// The chat message is sent and the screen closes only for code 0;
								// other codes show the server's reason and the screen stays.
								if (orderidata.code == 0) {
									JcUtil.showToast(ApplyActivity.this,"预约申请提交成功");

									// 获取此会话
									EMConversation conversation = EMChatManager.getInstance().getConversation(hxuid);
									// 消息实体
									EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
									// 消息正文
									TextMessageBody txtBody = new TextMessageBody("发起预约申请！");
									message.addBody(txtBody);
									// These attributes carry the order to the receiver: the order
									// id, the booked time in seconds, and the fixed cmd and state
									// values "1".
									message.setAttribute("orderId", orderidata.data.order_id);
									// substring(0, 10) repeats the cut made before the post, and
									// the resulting 10-digit seconds value fits in an int.
									message.setAttribute("mtime", Integer.valueOf(submitTime.substring(0, 10)).intValue());
									message.setAttribute("cmd", "1");
									message.setAttribute("state", "1");
									// 接收人
									message.setReceipt(hxuid);
									// 把消息加入到此会话对象中
									conversation.addMessage(message);
									// 发送消息
									EMChatManager.getInstance().sendMessage(
											message, new EMCallBack() {
												@Override
												public void onSuccess() {
												}

												@Override
												public void onError(int arg0,
														String arg1) {
												}

												@Override
												public void onProgress(
														int arg0, String arg1) {
												}
											});
									// finish runs right after sendMessage is started, without
									// waiting for its callbacks, which all do nothing.
									finish();
								} else {
									JcUtil.showToast(ApplyActivity.this, HttpHelper.getError(orderidata));
								}
							}
						});
			} catch (ParseException e) {
				// If the displayed text does not parse, nothing is posted and the user sees no
				// message.
				e.printStackTrace();
				return;
			}
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// The chosen value is month-day only; the wheels hold today and the next day, so
					// a month before this one (January picked on 31 December) is in the next year.
					int year = Integer.parseInt(date.split("-")[0]) < now_month ? now_year + 1 : now_year;
					// Rebuilds the text in the year-month-day time form that doSubmit parses back
					// with its yyyy-MM-dd HH:mm pattern.
					chose_date.setText(year + "-" + date +" "+ time);
					if (dateDialog != null && dateDialog.isShowing()) {
						dateDialog.dismiss();
					}
				break;
				case 2:
					// The nickname dialog is built once. Its listener opens SettingActivity only
					// when a cached user has an avatar, and otherwise just closes the dialog.
					if (nickNameDialog == null) {
						nickNameDialog = new CompleteNickNameDialog(ApplyActivity.this,new CompleteNickNameDialog.OnSelectLinstener() {

							@Override
							public void isNeedNotify(Boolean isNotify) {
								if (isNotify) {
									if (LocalCache.getGlobalUser() != null && LocalCache.getGlobalUser().avatar != null) {
										Intent intent = new Intent(ApplyActivity.this, SettingActivity.class);// 补全用户信息
										startActivity(intent);
									} else {
										nickNameDialog.dismiss();// 消除Dialog
									}
								}
							}
						}, R.style.DialogTheme);
					}
					nickNameDialog.show();
				break;
				default:
				break;
			}
		}
	}

	/**
	 * Callbacks and doSubmit post to this handler; field initialisation runs before onCreate, so
	 * it exists by the time any of them run.
	 */
	private Handler mHandler = new MyHandler();
}
