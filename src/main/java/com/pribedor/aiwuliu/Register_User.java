/*
 * Registration screen for a fleet user. The SMS_Code click validates the phone number and requests
 * a code with SendVerificationCode; when the reply's ret is "0" it starts a 180-second countdown
 * and sets isGetCode. The Next click runs check, which validates the fields in order and asks the
 * server to confirm the phone and code with IsVerificationCode. Only a ret of "0" there builds the
 * JSON body that registerUser submits with RegisterTruckTeam, and a success dialog then leads to
 * Register_AddCar. Each step sets its listener on the shared MainServerRequest just before its
 * call, so the steps run as a chain of callbacks.
 */
package com.pribedor.aiwuliu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//注册车队用户
public class Register_User extends AbsActivity implements View.OnClickListener {

	private TextView titleText; // 标题
	private ImageView back;
	private EditText user_name;
	private EditText user_phone;
	private EditText user_idcard;
	private EditText user_pwd;
	private EditText user_pwd2;
	private EditText user_Code;
	private TextView SMS_Code;

	private View Next;

	private String u_name;
	private String u_phone;
	private String u_idcard;
	private String u_pwd;
	private String u_pwd2;
	private String u_Code;
	private boolean isGetCode = false;
	private TimeCount timeCount; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("用户注册");
		back = (ImageView) findViewById(R.id.fanhuiImage);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Register_User.this.finish();
			}
		});
		
		user_name = (EditText) findViewById(R.id.user_Name);
		user_phone = (EditText) findViewById(R.id.user_Phone);
		user_idcard = (EditText) findViewById(R.id.user_IDCard);
		user_pwd = (EditText) findViewById(R.id.user_pwd);
		user_pwd2 = (EditText) findViewById(R.id.user_pwd2);
		user_Code = (EditText) findViewById(R.id.user_Code);
		SMS_Code = (TextView) findViewById(R.id.SMS_Code);
		SMS_Code.setOnClickListener(this);
		
		Next = findViewById(R.id.Next);
		Next.setOnClickListener(this);
		// 180000 ms with 1000 ms ticks gives a three-minute wait before the code can be requested
		// again.
		timeCount = new TimeCount(180000, 1000);//构造CountDownTimer对象
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.SMS_Code:
			// The phone number is read untrimmed, so a trailing space fails isMobileNO.
			u_phone = user_phone.getText().toString();
			if (!isMobileNO(u_phone)) {
				showToast("请输入正确的手机号码");
			} else{
				sendCode();
			}
			break;
		case R.id.Next:
			check();
			break;
		}
	}

	
	private void sendCode() {
		// The button is disabled while the request is in flight. Each failure path below makes it
		// clickable again and sets the label to 重新验证.
		SMS_Code.setClickable(false);
		SMS_Code.setText("发送中…");
		// 获取验证码
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				try {
					// getString throws JSONException when ret is missing, and the catch restores
					// the button.
					if (response.getString("ret").equals("0")) {
						showToast("发送成功");
						SMS_Code.setBackgroundResource(R.drawable.bg_g);
						timeCount.start();
						isGetCode = true;//已获取验证码
					} else {
						showToast(response.getString("msg"));
						SMS_Code.setClickable(true);
						SMS_Code.setText("重新验证");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SMS_Code.setClickable(true);
					SMS_Code.setText("重新验证");
				}
			}

			@Override
			public void requestFailure(String error) {
				showToast("发送失败");
				SMS_Code.setClickable(true);
				SMS_Code.setText("重新验证");
			}
		});
		// Sends the field's current text, the same value just checked as u_phone.
		request.SendVerificationCode(user_phone.getText().toString());//获取验证码
	}

	@Override
	protected void onDestroy() {
		// The countdown is cancelled so its ticks stop touching the views of this activity once it
		// is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			SMS_Code.setText("重新验证");
			SMS_Code.setBackgroundResource(R.drawable.bg_dd);//设置重新获取验证码背景
			SMS_Code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling the button on every tick keeps it unclickable until onFinish.
			SMS_Code.setClickable(false);
			SMS_Code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	/**
	 * 检查字符串
	 */
	private void check() {
		// Fields are read untrimmed. Each check below shows a toast and returns at the first
		// failure, so the order decides which message appears.
		u_name = user_name.getText().toString();
		u_phone = user_phone.getText().toString();
		u_idcard = user_idcard.getText().toString();
		u_pwd = user_pwd.getText().toString();
		u_pwd2 = user_pwd2.getText().toString();
		u_Code = user_Code.getText().toString();
		
		// nameFormat already enforces 2 to 10 characters; it also accepts underscore, which the
		// toast does not mention.
		if (TextUtils.isEmpty(u_name)||!(u_name.length() >= 2 && u_name.length() <= 10)||!nameFormat(u_name)) {
			showToast("名称不符合规范，2-10个中英文字符、数字");
			return;
		}
		if (!isMobileNO(u_phone)) {
			showToast("请输入正确的手机号码");
			return;
		}
		
		if (TextUtils.isEmpty(u_idcard)||!IDCardFormat(u_idcard)) {
			showToast("请输入15或18位有效的身份证号");
			return;
		}
		if (TextUtils.isEmpty(u_pwd)||!passwordFormat(u_pwd)) {
			showToast("密码格式是6-15位英文字符、数字");
			return;
		}
		if (TextUtils.isEmpty(u_pwd2)||!u_pwd.equals(u_pwd2)) {
			showToast("登录密码设置不一致");
			return;
		}
		
		// isGetCode is set only after a successful send and is never cleared, so once one send
		// succeeds, later Next clicks pass this check.
		if (!isGetCode) {
			showToast("请先获取验证码");
			return;
		}
		// Only the length is checked here; whether the code is right is decided by the server
		// reply below.
		if (TextUtils.isEmpty(u_Code)||u_Code.length()!=6) {
			showToast("请输入正确的六位验证码");
			return;
		}
		
		//验证手机号码和验证码
					MainServerRequest request = MainServerRequest.getInstance();
					// Registration happens only inside this callback and only when ret is "0". Any
					// other reply shows the server's msg.
					request.setListener(new MainServerListener() {
						@Override
						public void requestSuccess(JSONObject response) {
							try {
								
									if (response.getString("ret").equals("0")) {
										// 注册
										JSONObject json = new JSONObject();
										// Password takes u_pwd2, which equals u_pwd at this point,
										// and pics is sent as an empty string.
										json.put("ContactMen", u_name);
										json.put("IdentityCard", u_idcard);
										json.put("Telephone", u_phone);
										json.put("Password", u_pwd2);
										json.put("pics", "");
										registerUser(json.toString());
									} else {
										showToast(response.getString("msg"));
									}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void requestFailure(String error) {
							showToast("发送失败");
						}
					});
					request.IsVerificationCode(u_phone, u_Code);
	}

	// 验证名称是否合法
	public static boolean nameFormat(String name) {
		// The character class holds the CJK range 一 to 龥 plus ASCII letters, digits and
		// underscore, between 2 and 10 of them. For example, "ab" passes, while "a" or "a b"
		// fails.
		Pattern pattern = Pattern.compile("^[一-龥A-Za-z0-9_]{2,10}$");
		Matcher mc = pattern.matcher(name);
		return mc.matches();
	}

	// 验证手机号码是否合法
	public static boolean isMobileNO(String mobiles) {
		// Accepts 1 followed by ten digits, the same rule as isMobile in the password screen.
		String regex = "^(1)\\d{10}$";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 验证身份证号是否合法
	public static boolean IDCardFormat(String IDCard) {

		// Null returns false before the matcher is built.
		if (IDCard == null) {
			return false;
		}

		/**
		 * 15或者18位的身份证号
		 */

		String regex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
		// Accepts 14 or 17 digits followed by one digit or letter, so 15 or 18 characters in all.
		// For example, seventeen digits plus X matches, but sixteen digits plus X does not.
		Pattern pattern = Pattern.compile(regex);
		Matcher mc = pattern.matcher(IDCard);
		return mc.matches();
	}
	/**
	 * 验证是否是有效的密码格式
	 */
	private static boolean passwordFormat(String password) {

		//需要的密码字符
		String need = "@A-Za-z0-9!#$%^&*.~";
		// Concatenation gives the class [\@A-Za-z0-9!#$%^&*.~], where \@ matches a literal @, with
		// a length of 6 to 15. For example, "abc123" passes, while "abc 12" fails on the space and
		// "abc12" fails on length.
		Pattern pattern = Pattern.compile("^[\\"+need+"]{6,15}$");
		Matcher mc = pattern.matcher(password);
		return mc.matches();
	}

	private void registerUser(String strJson) {
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {

				try {
					// On success the server's msg is shown. Pressing OK opens Register_AddCar and
					// finishes this screen, so Back does not return to the form.
					if (response != null && response.getString("ret").equals("0")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(Register_User.this);
						builder.setTitle("系统提示").setMessage(response.getString("msg").toString())
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//选择车辆
										Intent intent = new Intent(Register_User.this, Register_AddCar.class);
										startActivity(intent);
										Register_User.this.finish();
										
									}
								}).show();
					} else {
						// Any other ret shows the server's msg prefixed with 注册失败 in a dialog that
						// just closes.
						AlertDialog.Builder builder = new AlertDialog.Builder(Register_User.this)
								.setTitle("系统提示").setMessage("注册失败：" + response.getString("msg"))
								.setPositiveButton("确定", null);
						builder.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String error) {
				// The error text is logged, while the user sees only a generic toast.
				Log.v("注册车主", error);
				showToast("请求失败");
			}
		});
		// The body is the JSON string built in check after the code was confirmed.
		server.RegisterTruckTeam(strJson);
	}

}
