/*
 * Lets a logged-in user set a new password for the phone number in the session, after requesting
 * an SMS verification code. Tapping the send area asks HttpHelper to send an SMS and report back
 * through mHandler. On SEND_SMS the handler fills the code field, hides the send label and starts
 * a 60-second countdown shown in count. While count shows text, send() does nothing, so a new code
 * can be requested only after onFinish clears it. The confirm button validates both password
 * fields and the code, then posts them with the phone and closes on a zero result code.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.Obj;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.Urls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

public class PasswordSetActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;

	private Button btn_ok;
	private EditText confirm_password;
	private EditText account;
	private EditText code;
	private TextView count;
	private String phone;
	private String password;
	private LinearLayout ll_send;
	private String str_code;
	/**
	 * Countdown length in milliseconds; with the 1000 ms interval used below, the label counts
	 * down whole seconds for one minute.
	 */
	private static final int TIMER = 60000;
	private CountDown countDown;
	private TextView send_text;
	private Handler mHandler = new MyHandler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);
		// The phone is the first element of the session's user info; if it is empty, both sending
		// a code and saving are refused with a re-login message.
		phone = Session.getInstance().getUserInfo()[0];
		init();
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.back);
		iv_back.setOnClickListener(this);
		iv_back.setVisibility(View.VISIBLE);

		btn_ok = (Button) findViewById(R.id.ok);
		btn_ok.setOnClickListener(this);
		ll_send = (LinearLayout) findViewById(R.id.send);
		ll_send.setOnClickListener(this);
		count = (TextView) findViewById(R.id.count);
		account = (EditText) findViewById(R.id.account);
		code = (EditText) findViewById(R.id.code);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		send_text = (TextView) findViewById(R.id.send_text);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.send:
			send();
			break;

		case R.id.ok:
			setPassword();
			break;

		}

	}

	/**
	 * Checks run in order and stop at the first failure: missing phone, empty password, mismatch
	 * with the confirmation, the two patterns, then an empty code; only when all pass is the
	 * request sent.
	 */
	private void setPassword() {
		if(TextUtils.isEmpty(phone)){
			JcUtil.showToast(this, "您的登录记录已经失效，请重新登录后再设置密码！");
		}else{
			password = account.getText().toString();
			if (TextUtils.isEmpty(password)) {
				JcUtil.showToast(this, "请输入密码！");
			} else if (!confirm_password.getText().toString().equals(password)) {
				JcUtil.showToast(this, "您输入的两次密码不一致！");
			} else if (!Pattern.matches("^[^\u4E00-\u9FA5]{6,18}$", password)) {
				Toast.makeText(this, "不能输入中文字符！", Toast.LENGTH_SHORT).show();
			} else if (!Pattern.matches("^\\S+[^\u4E00-\u9FA5]{4,17}\\S+$", password)) {

				Toast.makeText(this, "您输入的密码格式不正确！", Toast.LENGTH_SHORT).show();
			} else {
				str_code = code.getText().toString();
				if (TextUtils.isEmpty(str_code)) {
					JcUtil.showToast(this, "请输入验证码");
				} else {
					String url = Urls.post_resetPwd;
					HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
					// The body starts from HttpHelper's token parameters, then adds mobile,
					// password and verify_code.
					RequestParams params = HttpHelper.getTokenParams(true);
					params.addBodyParameter("mobile", phone);
					params.addBodyParameter("password", password);
					params.addBodyParameter("verify_code", str_code);
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							// Only a 200 response is parsed; code 0 in the parsed Obj means
							// success and closes the screen, any other code shows obj.error.
							if (responseInfo.statusCode == 200) {
								Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
								if (obj.code == 0) {
									JcUtil.showToast(PasswordSetActivity.this, "密码设置成功");
									finish();
								} else {
									JcUtil.showToast(PasswordSetActivity.this, obj.error);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The error toast is shown with the application instance as context,
							// not the activity.
							JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(PasswordSetActivity.this, error));
						}
					});

				}

			}
		}
		

	}

	/**
	 * Acts only when count is empty, which is its state after onFinish clears it; while a
	 * countdown is shown, taps are ignored.
	 */
	private void send() {
		String str = count.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			if(TextUtils.isEmpty(phone)){
				JcUtil.showToast(this, "您的登录记录已经失效，请重新登录后再设置密码！");
			}else if(!TextUtils.isEmpty(phone)){
				HttpHelper.sendSMS(true, phone, this,mHandler);
			}
		
		}
	}
	/**
	 * onTick shows whole seconds left, e.g. 45300 ms gives "45s"; onFinish clears count, shows the
	 * send label and restores the background, so send() accepts a new request.
	 */
	class CountDown extends CountDownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			count.setText("");
			send_text.setVisibility(View.VISIBLE);
			ll_send.setBackgroundResource(R.drawable.register_invcode_selector);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {

			count.setText(millisUntilFinished / 1000 + "s");
		}

	}
	// 处理验证码发送结果
			class MyHandler extends Handler {
				/**
				 * For SEND_SMS, msg.obj is cast to a String and placed in the code field, and the
				 * send area switches to its counting state.
				 */
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case HttpHelper.SEND_SMS:
						code.setText((String)msg.obj);
						//获取验证码的背景
						ll_send.setBackgroundResource(R.drawable.register_invcode_send);
						send_text.setVisibility(View.GONE);
						// The timer is created on the first successful send and restarted on later
						// ones.
						if (countDown == null) {
							countDown = new CountDown(TIMER, 1000);
						}
						countDown.start();
						
						break;
					}
				}
			}
}
