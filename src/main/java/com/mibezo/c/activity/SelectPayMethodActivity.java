/*
 * Collects a payment amount for an order, applies a coupon to it, and starts payment either
 * through Alipay or as cash at the counter. Each edit of the amount field is first normalized by
 * MyTextWatcher. It then either asks the server for a recommended voucher or recomputes the
 * payable sum locally. Server replies and Alipay SDK results all arrive as messages on mHandler,
 * which updates voucher_id and face_value and calls subPrice. The watcher, the handler,
 * onActivityResult and the pay button all share those fields, plus s and isUserDiscount.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.PaymentRequestInfoData;
import com.mibezo.c.data.RecommendedVoucherData;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.alipay.PayResult;
import com.mibezo.c.util.JcUtil;

import java.math.BigDecimal;

public class SelectPayMethodActivity extends Activity implements
		View.OnClickListener {
	private EditText totalMoney;
	private TextView pay_money;
	private TextView coupon_text;
	private CheckBox zhifubao_checkbox;
	private CheckBox cash_checkbox;
	private TextView yuan;
	private TextView original_price;
	/**
	 * Read from the "order_id" intent extra in onCreate; sent with every server request and passed
	 * on to the coupon screen.
	 */
	private String order_id = "";
	/**
	 * Empty means no voucher. It is filled from the recommendation reply or the coupon screen and
	 * sent with the Alipay request.
	 */
	private String voucher_id = "";
	/**
	 * Face value of the chosen voucher as text; subPrice treats an empty value as no discount.
	 */
	private String face_value = "";
	/**
	 * Request code used to recognize the coupon screen's result in onActivityResult.
	 */
	private final int MY_CODE = 21;
	/**
	 * While true, every amount edit asks the server for a recommended voucher. It is cleared when
	 * the coupon screen returns result code 1, after which edits only recompute locally; picking a
	 * coupon sets it back to true.
	 */
	private boolean isUserDiscount = true;

	/**
	 * Created with the activity on the main thread, so messages posted from the payment threads
	 * are handled there.
	 */
	private Handler mHandler = new MyHandler();

	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7077: // 支付宝的请求字串信息
				PaymentRequestInfoData data = (PaymentRequestInfoData) msg.obj;
				pay(data.data.request_string);
				break;
			case 6011: // 我的优惠券
				RecommendedVoucherData rvData = (RecommendedVoucherData) msg.obj;
				// A reply with no data or an empty voucher id counts as no voucher, so both fields
				// are cleared and subPrice shows the plain amount.
				if (rvData.data != null && !"".equals(rvData.data.voucher_id)) {
					face_value = rvData.data.face_value;
					voucher_id = rvData.data.voucher_id;
					yuan.setText("元");
					yuan.setVisibility(View.VISIBLE);
				} else {
					yuan.setText("无可用优惠券");
					yuan.setVisibility(View.VISIBLE);
					face_value = "";
					voucher_id = "";
				}
				// Uses the Editable stored by afterTextChanged, which is saved before the request
				// that produced this reply is sent.
				subPrice(s);
				break;
			case 7004: // 现金支付
				JcUtil.showToast(JccApp.getInstance(), "处理成功");
				break;
			case SDK_PAY_FLAG:

				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(SelectPayMethodActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Static flag set on OrderDetailsActivity just before this screen closes.
					OrderDetailsActivity.isCheckPay = true;
					finish();
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(SelectPayMethodActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(SelectPayMethodActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				JcUtil.getDouble100(totalMoney.getText().toString().trim());
				break;
			case SDK_CHECK_FLAG:

				// msg.obj here is the Boolean posted by check.
				Toast.makeText(SelectPayMethodActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();

				break;
			case 7078:
				// Clears the voucher and the discount labels, then recomputes the sum without a
				// discount.
				yuan.setText("无可用优惠券");
				yuan.setVisibility(View.VISIBLE);
				face_value = "";
				voucher_id = "";
				// 优惠券为空
				coupon_text.setText("");
				original_price.setText("");
				original_price.setVisibility(View.GONE);
				subPrice(s);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_method);
		order_id = getIntent().getStringExtra("order_id");
		init();

	}

	private void init() {
		yuan = (TextView) findViewById(R.id.yuan);
		yuan.setVisibility(View.INVISIBLE);
		pay_money = (TextView) findViewById(R.id.pay_money);
		totalMoney = (EditText) findViewById(R.id.money_edit);
		findViewById(R.id.exclusive_layout).setOnClickListener(this);
		coupon_text = (TextView) findViewById(R.id.coupon_text);
		original_price = (TextView) findViewById(R.id.tv_discount_price);
		// The strike-through marks the original total shown next to the discounted sum.
		original_price.getPaint().setFlags(
				Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		original_price.setVisibility(View.INVISIBLE);
		findViewById(R.id.go_pay).setOnClickListener(this);
		zhifubao_checkbox = (CheckBox) findViewById(R.id.zhifubao_radio_button);
		zhifubao_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking one box unchecks the other, but unchecking never checks the
						// other, so both can end up unchecked; go_pay answers that with a toast.
						if (cash_checkbox.isChecked() && isChecked) {
							cash_checkbox.setChecked(false);
						}
					}
				});
		cash_checkbox = (CheckBox) findViewById(R.id.cash_radio_button);
		cash_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (zhifubao_checkbox.isChecked() && isChecked) {
							zhifubao_checkbox.setChecked(false);
						}

					}
				});
		// Alipay is the default; it is checked after both listeners are attached.
		zhifubao_checkbox.setChecked(true);
		totalMoney.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.exclusive_layout:
			intent = new Intent(SelectPayMethodActivity.this,
					MyDiscountCouponActivity.class);
			intent.putExtra("order_id", order_id);
			startActivityForResult(intent, MY_CODE);
			break;
		case R.id.go_pay:
			if (zhifubao_checkbox.isChecked() && !cash_checkbox.isChecked()) {
				// 跳转至支付宝
				if ("".equals(totalMoney.getText().toString().trim())) {
					JcUtil.showToast(JccApp.getInstance(), "请输入金额");
				} else {
					// The amount in yuan times 100, e.g. "12.5" gives 1250.0, passed as a string
					// through getIntentStr. This is the amount as typed, before any voucher; the
					// voucher travels separately as voucher_id.
					Double total = Double.valueOf(totalMoney.getText()
							.toString().trim()) * 100;
					// 点击后发送后台创建订单请求
					HttpHelper.getAlipayPaymentRequestInfo(this, mHandler,
							order_id, JcUtil.getIntentStr(total + "", false),
							voucher_id);

				}
			} else if (!zhifubao_checkbox.isChecked() && cash_checkbox.isChecked()) {
				// 现金支付
				if ("".equals(totalMoney.getText().toString().trim())) {
					JcUtil.showToast(JccApp.getInstance(), "请输入订单金额！");
				} else if (voucher_id == null) {
					JcUtil.showToast(JccApp.getInstance(), "优惠券id获取失败，请重试！");
				} else {

					new AlertDialog.Builder(this)
							.setCancelable(true)
							.setMessage("确定在商家前台使用现金支付？")
							.setNegativeButton("取消",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											dialogInterface.dismiss();
										}
									})
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only the order id is sent for cash payment, not the
											// amount or voucher.
											HttpHelper.postForCash(
													SelectPayMethodActivity.this,
													mHandler, order_id);
										}
									}).show();
				}
			} else if (!zhifubao_checkbox.isChecked() && !cash_checkbox.isChecked()){
				JcUtil.showToast(JccApp.getInstance(), "请选择一种支付方式");
			}
			else {
				JcUtil.showToast(JccApp.getInstance(), "请选择一种支付方式");


			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A coupon was picked, so the discount is recomputed here: 20 minus 5 shows "15.00",
			// while 20 minus 20 or any negative difference shows mustPay, "0.01".
			if (MY_CODE == requestCode) {
				isUserDiscount = true;
				voucher_id = data.getStringExtra("voucher_id");
				face_value = data.getStringExtra("face_value");
				coupon_text.setText("-"
						+ JcUtil.formatZreodecimals(face_value, false));
				yuan.setText("元");
				yuan.setVisibility(View.VISIBLE);
				if (!"".equals(totalMoney.getText().toString())) {
					BigDecimal org = new BigDecimal(
							JcUtil.getDoubleWithOutNumberFormatException(totalMoney
									.getText().toString()));
					BigDecimal dis = new BigDecimal(
							JcUtil.formatZreodecimals(face_value, false));
					if ((org.subtract(dis).doubleValue()) > 0) {
						pay_money.setText(String.format("%1$.2f",
								org.subtract(dis).doubleValue()));

					} else {
						pay_money.setText(mustPay + "");
					}
					original_price.setText(totalMoney.getText().toString()
							+ "元");
					original_price.setVisibility(View.VISIBLE);
				}
			}
		}else if(resultCode == 1){
			// Result code 1 means no coupon was chosen: the voucher is dropped and the typed
			// amount is shown undiscounted, e.g. "8" becomes "8.00".
			isUserDiscount = false;
			face_value = "";
			voucher_id = "";
			coupon_text.setText("");
			yuan.setVisibility(View.GONE);
			original_price.setVisibility(View.GONE);
			if(!"".equals(totalMoney.getText().toString())){
				pay_money.setText(String.format("%1$.2f",
						Double.valueOf(totalMoney.getText().toString())));
			}else {
				pay_money.setText("");
			}
		}
	}

	// 支付宝调用
	public void pay(final String payInfo) {
		// PayTask.pay blocks until the user finishes in the SDK, so it runs on a new thread; its
		// raw result string is posted back as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(SelectPayMethodActivity.this);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在后台线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Smallest payable sum, shown when the voucher covers the whole amount or the field is empty.
	 */
	double mustPay = 0.01;

	/**
	 * With a voucher and non-empty text, shows the total minus the face value, never below
	 * mustPay: 10 − 3 gives "7.00", 3 − 3 gives "0.01", 2 − 3 gives "0.01", and the crossed-out
	 * original total is shown. Without a voucher, shows the amount itself capped at "10000.00", or
	 * "0.01" when the field is empty. Emptiness is tested on s, but the amount is read from
	 * totalMoney.
	 */
	private void subPrice(Editable s) {
		if (!"".equals(face_value) && face_value != null
				&& !"".equals(s.toString())) {
			coupon_text.setText("-"
					+ JcUtil.formatZreodecimals(face_value, false));

			BigDecimal org = new BigDecimal(
					JcUtil.getDoubleWithOutNumberFormatException(totalMoney
							.getText().toString()));
			BigDecimal dis = new BigDecimal(
					JcUtil.formatZreodecimals(face_value, false));
			if (org.subtract(dis).doubleValue() >= 0) {
				pay_money
						.setText(String.format(
								"%1$.2f",
								org.subtract(dis).doubleValue() == 0 ? org
										.subtract(dis).doubleValue() + mustPay
										: org.subtract(dis).doubleValue()));

			} else {
				pay_money.setText(mustPay + "");
			}
			original_price.setText(totalMoney.getText().toString() + "元");
			original_price.setVisibility(View.VISIBLE);
		} else {
			if ("".equals(s.toString())) {
				pay_money.setText(mustPay + "");
			} else if (Double.valueOf(s.toString()) >= 10000) {
				pay_money.setText(String.format("%1$.2f", 10000.00));
			} else {
				pay_money.setText(String.format("%1$.2f",
						Double.valueOf(s.toString())));
			}
		}
	}

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Asks the Alipay SDK on a new thread whether an account exists and posts the Boolean answer
	 * as SDK_CHECK_FLAG.
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(SelectPayMethodActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Last Editable seen by the watcher; the handler reads it when a voucher reply arrives.
	 */
	private Editable s;

	class MyTextWatcher implements android.text.TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps at most two decimals, e.g. "12.345" becomes "12.34" with the cursor at the
			// end. The setText call runs the watcher again on the shortened text.
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					totalMoney.setText(s);
					totalMoney.setSelection(s.length());
				}
			}
			// A lone "." becomes "0." with the cursor after the dot.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				totalMoney.setText(s);
				totalMoney.setSelection(2);
			}
			// A leading zero not followed by a dot cuts the text to "0", e.g. "05" becomes "0".
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					totalMoney.setText(s.subSequence(0, 1));
					totalMoney.setSelection(1);
				}
			} else {
				if (!"".equals(s.toString())) {
					// Values above 10000 are replaced by "10000" with a toast; exactly 10000 is
					// kept.
					if (Double.valueOf(s.toString()) > 10000) {
						totalMoney.setText("10000");
						JcUtil.showToast(SelectPayMethodActivity.this,
								"最大输入金额不能超过10000");
					}
				}

			}

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Stored before the voucher request goes out, so the handler's call to subPrice sees
			// the latest text.
			SelectPayMethodActivity.this.s = s;
			// getDouble100 converts the amount, and the result is sent through getIntentStr as the
			// amount for the voucher lookup.
			double double100 = JcUtil.getDouble100(totalMoney.getText()
					.toString().trim());
			if (isUserDiscount) {
				HttpHelper.getRecommendedVoucher(SelectPayMethodActivity.this,
						mHandler, order_id,
						JcUtil.getIntentStr(double100 + "", false));
			}else {
				subPrice(s);
			}
		}

	}

}
