/*
 * A login screen with two modes: password, or an SMS verification code, switched by a flip
 * animation. The starting mode comes from Global.isPasswordORCode, and later toggles change only
 * this activity's copy. login checks the phone number and the field for the current mode, then
 * requires the agreement checkbox before calling HttpHelper.login. The send button asks
 * HttpHelper.sendSMS to request a code and passes mHandler. A SEND_SMS reply fills the code field
 * and starts a 60-second countdown, and while it runs the count text blocks another request. An
 * SMS_RECEIVED receiver stays registered while the activity lives and auto-fills any six-digit
 * code from incoming messages.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Logger;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Urls;
import com.mibezo.c.widget.animationcollection.FlipVerticalToAnimation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录 界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and passed as the context to HttpHelper.login.
	 */
	public static LoginActivity instance;
	private String username, password,codeword;
	private EditText account, pwd,et_code,code_password;
	private TextView count;// 验证码倒计时
	private LinearLayout ll_send;
	private TextView send_text,tv_passwordorcode,pass_word_text;
	private LinearLayout ll_phone_a, ll_phone_b,ll_passwordlogin;
	private ImageView checkbox,pass_word_iv;
	/**
	 * The agreement box starts ticked.
	 */
	private boolean check = true;
	/**
	 * This takes Global's value when the field is initialised, which is the same value onCreate
	 * tests below. Only this field changes afterwards.
	 */
	private boolean isPasswordORCode=Global.isPasswordORCode;
	private Handler handler;
	private BroadcastReceiver smsReceiver;
	private IntentFilter smsFilter;
	private String strContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		instance = this;

		account = (EditText) findViewById(R.id.account);
		pwd = (EditText) findViewById(R.id.pwd);
		pass_word_iv=(ImageView)findViewById(R.id.pass_word_iv);
		findViewById(R.id.ok).setOnClickListener(this);
		count = (TextView) findViewById(R.id.count);
		send_text = (TextView) findViewById(R.id.send_text);

		ll_send = (LinearLayout) findViewById(R.id.send);
		ll_send.setOnClickListener(this);

		et_code = (EditText) findViewById(R.id.code);//验证码
		code_password = (EditText) findViewById(R.id.code_password);//密码
		ll_passwordlogin = (LinearLayout)findViewById(R.id.ll_passwordlogin);
		ll_passwordlogin.setOnClickListener(this);
		ll_phone_a = (LinearLayout) findViewById(R.id.ll_phone_a);
		ll_phone_b = (LinearLayout) findViewById(R.id.ll_phone_b);
		findViewById(R.id.phone_clear_iv).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		checkbox = (ImageView) findViewById(R.id.checkbox);
		checkbox.setImageResource(check ? R.drawable.checkbox_select
				: R.drawable.checkbox);
		checkbox.setOnClickListener(this);
		findViewById(R.id.agreement).setOnClickListener(this);
		// Pre-fills the phone field with the stored account (element 0) when there is one.
		String[] userInfo = Session.getInstance().getUserInfo();
		if (!TextUtils.isEmpty(userInfo[0]))
			account.setText(userInfo[0]);
		tv_passwordorcode =(TextView) findViewById(R.id.tv_passwordorcode);
		tv_passwordorcode.setOnClickListener(this);
		tv_passwordorcode.setText(isPasswordORCode?"短信登录":"切换密码登录");
		pass_word_text=(TextView)findViewById(R.id.pass_word_text);
		// Password mode shows only code_password and hides the code field and send button. Code
		// mode does the reverse. The toggle case in onClick repeats the same switch.
		if(Global.isPasswordORCode){
			code_password.setVisibility(View.VISIBLE);
			et_code.setVisibility(View.GONE);
			ll_send.setVisibility(View.GONE);
			code_password.setFocusable(true);
			code_password.setFocusableInTouchMode(true);
			code_password.requestFocus();
			pass_word_text.setText("密码    ");
			pass_word_iv.setImageResource(R.drawable.password_bg);
		}else{
			code_password.setVisibility(View.GONE);
			et_code.setVisibility(View.VISIBLE);
			ll_send.setVisibility(View.VISIBLE);
			pass_word_text.setText("验证码");
			pass_word_iv.setImageResource(R.drawable.verify_bg);
		}
		registerReceiverSms();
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
		case R.id.ok:// 登录
			login();
			break;
		case R.id.phone_clear_iv:
			account.setText("");
			break;
		case R.id.tv_passwordorcode:
			// The root view is flipped onto itself, so the animation is purely visual and does not
			// swap layouts.
			new FlipVerticalToAnimation(findViewById(R.id.root))
			.setFlipToView(findViewById(R.id.root))
			.setInterpolator(new LinearInterpolator()).animate();
			isPasswordORCode=!isPasswordORCode;
			tv_passwordorcode.setText(isPasswordORCode?"切换为验证码登录":"切换为密码登录");
			if(isPasswordORCode){
				code_password.setVisibility(View.VISIBLE);
				et_code.setVisibility(View.GONE);
				ll_send.setVisibility(View.GONE);
				code_password.setFocusable(true);
				code_password.setFocusableInTouchMode(true);
				code_password.requestFocus();
				pass_word_text.setText("密码    ");
				pass_word_iv.setImageResource(R.drawable.password_bg);
			}else{
				code_password.setVisibility(View.GONE);
				et_code.setVisibility(View.VISIBLE);
				ll_send.setVisibility(View.VISIBLE);
				pass_word_text.setText("验证码");
				pass_word_iv.setImageResource(R.drawable.verify_bg);
			}
			break;
			
		case R.id.agreement:
			Intent banner = new Intent(LoginActivity.this,AppUnionBrowseActivity.class);
			banner.putExtra("bannerUri", Urls.AGREEMENTURL);
			banner.putExtra("title","7点钟用户协议");
			startActivity(banner);
			break;
			
		case R.id.checkbox:
			check = !check;
			checkbox.setImageResource(check ? R.drawable.checkbox_select
					: R.drawable.checkbox);
			break;
		}
	}

	private void login() {
		// The phone number is trimmed, but the password and code are sent exactly as typed.
		username = account.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			JcUtil.showToast(this, "请输入手机号码！");
			return;
		}
		if(isPasswordORCode){//密码
			password = code_password.getText().toString();
			if (TextUtils.isEmpty(password)) {
				JcUtil.showToast(this, "请输入密码！");
				return;
			}
		}else if(!isPasswordORCode){//验证码
			codeword = et_code.getText().toString();
			if (TextUtils.isEmpty(codeword)) {
				JcUtil.showToast(this, "请输入验证码！");
				return;
			}
		}

		// The agreement check comes after field validation, so a missing field is reported first.
		// Only the field for the current mode is sent.
		if (!check) {
			JcUtil.showToast(this, "请选择同意服务协议！");
		} else
			HttpHelper.login(instance, username, isPasswordORCode?password:codeword,isPasswordORCode);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPasswordORCode=false;
		// The receiver is always set by onCreate, and unregistering it here stops code auto-fill
		// once the screen is gone.
		if (smsReceiver != null) {
			this.unregisterReceiver(smsReceiver);
		}
	}

	/**
	 * onTick shows the whole seconds left; for example, 59500 ms shows "59s". onFinish clears the
	 * count text, which lets send() run again, and restores the button background.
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

	/**
	 * A 60000 ms timer ticking every 1000 ms gives a 60-second resend lockout.
	 */
	private final int TIMER = 60000;
	private CountDown countDown;
	private Handler mHandler = new MyHandler();

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.SEND_SMS:
				// msg.obj is cast to String and written into the code field before the countdown
				// starts.
				et_code.setText((String) msg.obj);

				ll_send.setBackgroundResource(R.drawable.register_invcode_send);
				send_text.setVisibility(View.GONE);
				// The timer is created once and reused for later sends.
				if (countDown == null)
					countDown = new CountDown(TIMER, 1000);
				countDown.start();
				break;
			}
		}
	}

	private void send() {

		// A non-empty count text means a countdown is still running, so taps during it do nothing.
		String str = count.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			String username = account.getText().toString().trim();
			// An empty phone number only shows a toast. Otherwise the reply comes back through
			// mHandler's SEND_SMS case.
			if (TextUtils.isEmpty(username)) {
				JcUtil.showToast(this, "请输入手机号！");
			} else
				HttpHelper.sendSMS(true, username, this, mHandler);
		}
	}
	private void registerReceiverSms() {
        // It is created on the main thread during onCreate, so et_code is updated on the UI
        // thread. It shows whatever strContent holds when the message is handled, not when it was
        // sent.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                et_code.setText(strContent);
            }
        };
        smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        //设置优先级
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "pdus" holds one raw PDU byte array per message part, and each part is parsed
                // and scanned separately.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[])obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    //短信内容
                    String message = sms.getMessageBody();
                    // 发送短信的手机号码
                    String from = sms.getOriginatingAddress();
                    Logger.d("logo","from     "+from);
                    Time mDate = new Time();
                    long timestamp = sms.getTimestampMillis();
                    mDate.set(timestamp);
                    String time = mDate.format3339(true);
                    Logger.d("logo",from + "  " + time);
                    // The sender and body are posted first, then replaced by the code if one is
                    // found. onReceive and the handler share the main thread, so both messages run
                    // after onReceive returns. Each then reads the final strContent, so the field
                    // ends up showing just the code when a code was found.
                    strContent = from + "   " + message;
                    handler.sendEmptyMessage(1);
                    if(!TextUtils.isEmpty(from)){
                        String code = patternCode(message);
                        if(!TextUtils.isEmpty(code)){
                            strContent = code;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        this.registerReceiver(smsReceiver, smsFilter);
    }
	 // 匹配六位数字验证码
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";;

    /**
     * @param patternContent 验证码短信内容
     */
    private String patternCode(String patternContent) {
        if (TextUtils.isEmpty(patternContent)) {
            return null;
        }
        Pattern p = Pattern.compile(patternCoder);
        Matcher matcher = p.matcher(patternContent);
        // Only the first six-digit run in the body is returned. null means the body was empty or
        // had no match.
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
}
