/*
 * Serves both account registration and password reset, chosen by the boolean "forget" intent
 * extra, which hides the invitation row and the agreement line and switches the request URL. The
 * send button asks HttpHelper for an SMS code, and the ok button checks the form and calls
 * HttpHelper.register. Outcomes arrive as messages on the handler field. An SMS code fills the
 * code box and starts a 60-second countdown, a successful registration starts a login, and that
 * login opens AddInfo1Activity.
 */
package com.mibezo.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.component.HttpHandle;
import com.mibezo.c.data.CodeData;
import com.mibezo.c.data.Obj;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.Urls;

import newx.app.BaseActivity;
import newx.component.net.Result;
import newx.util.Utils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Countdown length in milliseconds; with the 1000 ms tick passed alongside it, onTick shows
	 * the remaining whole seconds until onFinish clears the counter.
	 */
	private final int TIMER = 60000;
	/**
	 * Agreement checkbox state; starts ticked, flips on each checkbox click, and is only checked
	 * by register() outside reset mode.
	 */
	private boolean check = true;
	private TextView count;
	private EditText account, pwd, code, invitation_code;
	private LinearLayout edInviteCode_lin;
	private ImageView checkbox;
	private String sendTag, registerTag;
	private LinearLayout send;
	/**
	 * True when the screen was opened for a password reset rather than a new account.
	 */
	private boolean forget;
	/**
	 * Created on the first successful SMS and reused afterwards, so each later start restarts the
	 * same 60-second timer.
	 */
	private CountDown countDown;
	private HttpHandle handle = new JcHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		forget = getIntent().getBooleanExtra("forget", false);
		account = (EditText) findViewById(R.id.account);
		// Caps the phone number at 11 characters.
		account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });

		pwd = (EditText) findViewById(R.id.pwd);
		pwd.setHint(!forget ? "请设置登陆密码" : "请重新设置登陆密码");

		code = (EditText) findViewById(R.id.code);

		invitation_code = (EditText) findViewById(R.id.invitation_code);

		edInviteCode_lin = (LinearLayout) findViewById(R.id.ll_invitation_code);

		// Reset mode hides the invitation-code row, but register() still reads that field and
		// passes it on.
		if (forget) {
			findViewById(R.id.ll_invitation_code).setVisibility(View.GONE);
		}

		count = (TextView) findViewById(R.id.count);

		send = (LinearLayout) findViewById(R.id.send);
		send.setOnClickListener(this);

		checkbox = (ImageView) findViewById(R.id.checkbox);
		checkbox.setImageResource(check ? R.drawable.checkbox_select : R.drawable.checkbox);
		checkbox.setOnClickListener(this);

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.serve).setOnClickListener(this);

		findViewById(R.id.agreement).setVisibility(forget ? View.GONE : View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			register();
			break;
		case R.id.send:
			send();
			break;
		case R.id.checkbox:
			check = !check;
			checkbox.setImageResource(check ? R.drawable.checkbox_select : R.drawable.checkbox);
			break;
		case R.id.serve:
			Intent i = new Intent(this, AgreementActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	public void back(View view) {
		finish();
	}

	private void register() {
		String username = account.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			JcUtil.showToast(this, "请输入手机号！");
			return;
		}
		String password = pwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			JcUtil.showToast(this, "请输入密码！");
			return;
		}
		String inviteCode = invitation_code.getText().toString();
		int length = password.length();
		if (length < 6 || length > 18) {
			Utils.showToast(this, "密码长度必须是 6-18 位！");
			return;
		}
		String codeStr = code.getText().toString();
		if (Utils.isEmpty(codeStr)) {
			JcUtil.showToast(this, "请输入验证码！");
			return;
		}

		// The agreement is only enforced for new accounts, since reset mode hides it.
		if (!forget && !check) {
			JcUtil.showToast(this, "请选择同意服务协议！");
			return;
		}
		// Reset mode posts to the reset URL and passes forget through, so one call covers both
		// flows; the outcome returns to handler.
		HttpHelper.register(this, forget ? Urls.post_resetPwd : Urls.post_registerCustomers, username, password,inviteCode, codeStr, forget, handler);
	}

	private void send() {
		String str = count.getText().toString().trim();
		// an empty counter means no countdown is running
		if (Utils.isEmpty(str)) {
			String username = account.getText().toString().trim();
			if (Utils.isEmpty(username)) {
				JcUtil.showToast(this, "请输入手机号！");
				return;
			}
			
			// A returned code reaches handler's SEND_SMS case, which fills the code box and starts
			// the countdown.
			HttpHelper.sendSMS(forget, username, this, handler);
		}
	}

	class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			count.setText("");
		}

		public void onTick(long millisUntilFinished) {
			count.setText("（" + (millisUntilFinished / 1000) + "）");
		}
	}

	/**
	 * Second result path keyed by request tag: register results are read as Obj and SMS results as
	 * CodeData, mirroring the handler cases.
	 */
	class JcHandle extends HttpHandle {

		@Override
		public void onNoResponse(String tag) {
			super.onNoResponse(tag);
		}

		@Override
		public void onRequestFinish(Result result) {
			super.onRequestFinish(result);
			if (result.tag.equals(registerTag)) {
				Obj data = (Obj) result.data;
				// A code of 0 marks success; any other value shows the server's error text.
				if (data.code == 0) {
					if (!forget) {
						JcUtil.registerLogin(RegisterActivity.this, account.getText().toString().trim(), pwd.getText().toString(), handler);
					} else {
						Utils.showToast(RegisterActivity.this, "重置密码成功，请登陆");
						finish();
					}
				} else {
					JcUtil.showToast(RegisterActivity.this, data.error);
				}
			} else if (result.tag.equals(sendTag)) {
				CodeData data = (CodeData) result.data;
				if (data.code != 0) {
					JcUtil.showToast(RegisterActivity.this, "短信验证码发送失败！");
				} else {
					code.setText(data.data.verify_code);
					if (countDown == null) {
						countDown = new CountDown(TIMER, 1000);
					}
					countDown.start();
				}
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so HttpHelper results are handled there; in
	 * register mode they run REGISTER, then REGISTER_LOGIN.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case HttpHelper.SEND_SMS:
				code.setText((String) msg.obj);
				if (countDown == null) {
					countDown = new CountDown(TIMER, 1000);
				}
				countDown.start();
				break;
			case HttpHelper.REGISTER:
				if (!forget) {
					HttpHelper.registerLogin(RegisterActivity.this, account.getText().toString().trim(), pwd.getText().toString(), handler);
				} else {
					Utils.showToast(RegisterActivity.this, "重置密码成功，请登陆");
					finish();
				}
				break;
			case HttpHelper.REGISTER_LOGIN:
				Intent i = new Intent(RegisterActivity.this, AddInfo1Activity.class);
				startActivity(i);
				// Also closes the login screen through LoginActivity's static instance, so going
				// back from the next screen returns to neither.
				LoginActivity.instance.finish();
				finish();
				break;
			}
		}
	};
}
