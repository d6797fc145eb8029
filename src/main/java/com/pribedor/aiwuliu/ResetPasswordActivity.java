/*
 * Lets a user reset a forgotten password by phone: a valid mobile number requests an SMS code
 * through the shared MainServerRequest, then the code and the new password, typed twice, are
 * submitted in a second request. The isGetCode flag links the two steps: sendCode sets it only
 * after the server reports success, and check refuses to submit until it is true. A TimeCount
 * countdown blocks the code button for three minutes after a successful send, and each input row's
 * background follows its field's focus. On a successful reset the phone and new password are
 * stored through settings and LoginActivity is opened.
 */
package com.pribedor.aiwuliu;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AbsActivity implements
		OnClickListener {
	/**
	 * Inputs in order: phone number, verification code, new password, and confirmation of the new
	 * password.
	 */
	private EditText editText1, editText2, editText3, editText4;
	private Button get_verify_code;
	private TextView titleText;
	private ImageView backImageView;
	private Button modify_btn;
	private TimeCount timeCount;
	/**
	 * Row containers behind the four inputs; only their backgrounds change, to show which field
	 * has focus.
	 */
	private LinearLayout phone_ll, code_ll, password_ll, confirm_ll;
	/**
	 * True once the server has accepted a code request; check() submits only when it is set.
	 */
	private boolean isGetCode = false;
	/**
	 * Compared against the current time in onClick to decide whether a new code request is
	 * refused.
	 */
	private long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("找回密码");
		backImageView = (ImageView) findViewById(R.id.fanhuiImage);
		backImageView.setOnClickListener(this);
		initWidget();
	}

	private void initWidget() {
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		get_verify_code = (Button) findViewById(R.id.get_verify_code);
		modify_btn = (Button) findViewById(R.id.modify_btn);
		get_verify_code.setOnClickListener(this);
		// 180000 ms total with 1000 ms ticks, so the button shows a seconds countdown for three
		// minutes after a successful send.
		timeCount = new TimeCount(180000, 1000);
		modify_btn.setOnClickListener(this);
		phone_ll = (LinearLayout) findViewById(R.id.phone_ll);
		// Starts the phone row in the selected style before any focus event arrives.
		phone_ll.setBackgroundResource(R.drawable.radius_all_selected);
		code_ll = (LinearLayout) findViewById(R.id.code_ll);
		password_ll = (LinearLayout) findViewById(R.id.password_ll);
		confirm_ll = (LinearLayout) findViewById(R.id.confirm_ll);
		// Each of the four listeners swaps its row between the selected and plain backgrounds as
		// focus enters or leaves its field.
		editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phone_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					phone_ll.setBackgroundResource(R.drawable.radius_all);
				}
				
			}
		});
		editText2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					code_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					code_ll.setBackgroundResource(R.drawable.radius_all);
				}
			}
		});
		editText3.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					password_ll.setBackgroundResource(R.drawable.radius_all);
				}
			}
		});
		editText4.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					confirm_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					confirm_ll.setBackgroundResource(R.drawable.radius_all);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.get_verify_code:
			if (!isMobile(editText1.getText().toString().trim())) {
				showToast("请输入正确的手机号码");
				editText1.requestFocus();
			} else {
				// A repeat request is refused only while a code is outstanding and fewer than 15 *
				// 60 * 1000 = 900000 ms have passed since time; otherwise the flag is cleared, so
				// check() blocks until the new send succeeds.
				if (isGetCode
						&& System.currentTimeMillis() - time < 15 * 60 * 1000) {
					showToast("验证码已经发送");
				} else {
					isGetCode = false;
					sendCode();
				}
			}
			break;
		case R.id.modify_btn:
			check();
			break;
		case R.id.fanhuiImage:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates phone, code, new password and confirmation in that order, stopping at the first
	 * failure with a toast and focus on that field; both passwords are trimmed, so "abc" and "abc
	 * " count as matching.
	 */
	private void check() {
		if (!isMobile(editText1.getText().toString().trim())) {
			showToast("请输入正确的手机号码");
			editText1.requestFocus();
		} else if (editText2.getText().toString().trim().length() == 0) {
			showToast("请输入验证码");
			editText2.requestFocus();
		} else if (editText3.getText().toString().trim().length() == 0) {
			showToast("请输入新密码");
			editText3.requestFocus();
		} else if (!editText4.getText().toString().trim()
				.equals(editText3.getText().toString().trim())) {
			showToast("两次密码不一致请重新输入");
			editText4.requestFocus();
		} else {
			// Even with every field valid, submission waits until sendCode has succeeded.
			if (isGetCode) {
				ReSetPassWord(editText3.getText().toString().trim(),
						editText1.getText().toString().trim(), editText2
								.getText().toString().trim());
			} else {
				showToast("请先获取验证码");
			}

		}

	}

	/**
	 * Registers the reply listener on the shared request object before issuing the reset with the
	 * new password, phone and code.
	 */
	private void ReSetPassWord(final String newpasswd,final String TelePhone,String validateCode) {
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					// Success needs a ret field equal to 0; any other reply shows the server's msg
					// if one is present, and a parse error is only logged.
					if (response.has("ret")
							&& response.getInt("ret") == 0) {
						showToast("密码修改成功");
						// Stores the phone as the user name and the new password, then replaces
						// this screen with LoginActivity.
						settings.saveUserName(TelePhone);
						settings.saveUserPass(newpasswd);
						startActivity(new Intent(ResetPasswordActivity.this,
								LoginActivity.class));
						ResetPasswordActivity.this.finish();
					} else {
						if (response.has("msg")) {
							showToast(response.getString("msg"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String message) {
				showToast("请求失败");
			}
		});
		server.ReSetPassWord(newpasswd, TelePhone, validateCode);
	}

	/**
	 * Disables the button while sending; a non-zero ret, a parse error or a transport failure
	 * re-enables it with retry text, while success locks the phone field, starts the countdown and
	 * sets isGetCode.
	 */
	private void sendCode() {
		get_verify_code.setClickable(false);
		get_verify_code.setText("发送中…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					// ret is read as a string, so a reply without ret throws JSONException and
					// lands in the catch below.
					if (response.getString("ret").equals("0")) {
						editText1.setFocusable(false);
						showToast("发送成功");
						get_verify_code.setBackgroundResource(R.drawable.bg_g);
						timeCount.start();
						isGetCode = true;
					} else {
						showToast(response.getString("msg"));
						get_verify_code.setClickable(true);
						get_verify_code.setText("重新验证");
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					get_verify_code.setClickable(true);
					get_verify_code.setText("重新验证");
				}
			}

			@Override
			public void requestFailure(String message) {
				showToast("发送失败");
				get_verify_code.setClickable(true);
				get_verify_code.setText("重新验证");
			}
		});

		request.SendVerificationCode(editText1.getText().toString()
				.trim());
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its callbacks stop updating this screen's button after
		// destruction.
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Countdown driving the code button: each tick keeps it unclickable and shows whole seconds
	 * left, e.g. 179400 ms shows 179秒; onFinish restores the retry text, the background and
	 * clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			get_verify_code.setText("重新验证");
			get_verify_code.setBackgroundResource(R.drawable.bg_dd);
			get_verify_code.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_verify_code.setClickable(false);
			get_verify_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Accepts exactly 11 ASCII digits starting with 1: 13800138000 passes, while 1380013800 (ten
	 * digits) and 23800138000 fail; callers trim spaces first.
	 */
	public static boolean isMobile(final String mobile) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		p = Pattern.compile("^[1][0-9][0-9]{9}$"); // 验证手机号
		m = p.matcher(mobile);
		b = m.matches();
		return b;
	}
}
