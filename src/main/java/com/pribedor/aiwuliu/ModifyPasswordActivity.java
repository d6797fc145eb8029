/*
 * Screen for changing the logged-in user's password. onCreate sets the title and back button, then
 * initWidget binds the fields, wires the click handlers and makes each input's surrounding row
 * show a selected background while it has focus. The verify-code button checks the phone number
 * and then starts a 60-second countdown that keeps the button disabled. The modify button runs
 * check, which validates the old password, the new password and its confirmation before
 * ChangePassWord sends them with the stored token through the shared MainServerRequest instance.
 * The reply arrives on a listener that shows a toast on success, or closes the screen when
 * isLoginTimeOut reports an expired login.
 */
package com.pribedor.aiwuliu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends AbsActivity implements View.OnClickListener{
	private TextView titleText; // 标题
	private ImageView backImageView;
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private EditText old_password_et;
	private LinearLayout old_password_ll;
	private LinearLayout phone_ll;
	private LinearLayout code_ll;
	private LinearLayout password_ll;
	private LinearLayout confirm_ll;
	private Button get_verify_code;
	private Button modify_btn;
	private boolean isRequestCode = false;
	private int get_verify_code_length;
	private TimeCount timeCount; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("修改密码");
		backImageView = (ImageView) findViewById(R.id.fanhuiImage);
		backImageView.setOnClickListener(this);
		initWidget();
	}
	private void initWidget() {
		// One timer of 60000 ms ticking every 1000 ms is created here and started by sendCode. The
		// label shows the whole seconds left, so 42500 ms remaining reads 42 秒.
		timeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		old_password_et = (EditText) findViewById(R.id.old_password_et);
		get_verify_code = (Button) findViewById(R.id.get_verify_code);
		modify_btn = (Button) findViewById(R.id.modify_btn);
		get_verify_code.setOnClickListener(this);
		modify_btn.setOnClickListener(this);
		
		phone_ll = ((LinearLayout)findViewById(R.id.phone_ll));
		// The phone row starts in the selected style before any focus event arrives.
		phone_ll.setBackgroundResource(R.drawable.radius_all_selected);
		code_ll = ((LinearLayout)findViewById(R.id.code_ll));
		password_ll = ((LinearLayout)findViewById(R.id.password_ll));
		confirm_ll = ((LinearLayout)findViewById(R.id.confirm_ll));
		old_password_ll = (LinearLayout) findViewById(R.id.old_password_ll);
		
		// Each of these focus listeners swaps its own row between the selected and the plain
		// drawable, so the row of the focused field is the one drawn selected.
		editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					phone_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					// 此处为失去焦点时的处理内容
					phone_ll.setBackgroundResource(R.drawable.radius_all);
				}
			}
		});
		editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// 此处为得到焦点时的处理内容
							code_ll.setBackgroundResource(R.drawable.radius_all_selected);
						} else {
							// 此处为失去焦点时的处理内容
							code_ll.setBackgroundResource(R.drawable.radius_all);
						}
					}
		});
		editText3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					password_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					// 此处为失去焦点时的处理内容
					password_ll.setBackgroundResource(R.drawable.radius_all);
				}
			}
		});
		editText4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					confirm_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					// 此处为失去焦点时的处理内容
					confirm_ll.setBackgroundResource(R.drawable.radius_all);
				}
			}
		});
		old_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					old_password_ll.setBackgroundResource(R.drawable.radius_all_selected);
				} else {
					// 此处为失去焦点时的处理内容
					old_password_ll.setBackgroundResource(R.drawable.radius_all);
				}
			}
		});
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.get_verify_code:
			// The number is trimmed before matching, so leading or trailing spaces do not cause a
			// rejection.
			if(!isMobile(editText1.getText().toString().trim())){
				showToast("请输入正确的手机号码");
				editText1.requestFocus();
			}else {
				sendCode();
			}
			break;
		case R.id.modify_btn:
			check();
			break;
		case R.id.fanhuiImage:
			finish();
			break;
		}
	}
	/**
	 * Checks run in order and stop at the first failure, moving focus to that field. The
	 * comparison uses trimmed text, but ChangePassWord receives the untrimmed text, so a
	 * confirmation of " abc " matches "abc" here and is still sent with its spaces.
	 */
	private void check() {
		if(old_password_et.getText().toString().trim().length()==0){
			showToast("请输入旧密码");
			old_password_et.requestFocus();
		}else if(editText3.getText().toString().trim().length()==0){
			showToast("请输入新密码");
			editText3.requestFocus();
		}else if(!editText4.getText().toString().trim().equals(editText3.getText().toString().trim())){
			showToast("两次密码不一致请重新输入");
			editText4.requestFocus();
		}else {
			ChangePassWord(old_password_et.getText().toString(),editText4.getText().toString(),settings.getTokenKey());
		}
		
	}
	private void sendCode() {
		// Reading the measured width and setting it back pins the button at its current width
		// while the countdown rewrites the label.
		get_verify_code_length = get_verify_code.getWidth();
		get_verify_code.setWidth(get_verify_code_length);
		get_verify_code.setClickable(false);
		timeCount.start();
	}
	private void checkCode() {
		
	}
	private void ChangePassWord(String oldpasswd,String newpasswd,String tokenkey) {
		// MainServerRequest is used through one shared instance, and the listener is set before
		// ChangePassWord is issued so that this request's reply reaches this callback.
		MainServerRequest server = MainServerRequest.getInstance();
		server.setListener(new MainServerListener() {

			@SuppressLint("NewApi")
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					// Success needs a non-null response whose ret field is the string "0". Every
					// other reply goes to isLoginTimeOut, and if that returns false nothing is
					// shown.
					if (response != null && response.has("ret") && response.getString("ret").equals("0")) {
						showToast("密码修改成功");
					} else if(isLoginTimeOut(response)){
						//如果登陆失效
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String error) {
				showToast("请求失败");
			}
		});
		server.ChangePassWord(oldpasswd,newpasswd,tokenkey);
	}
	/** 
     * 验证手机格式 
     */  
    public static boolean isMobile(String mobile) {  
        // The pattern accepts 1 followed by exactly ten digits, 11 characters in all. For example,
        // 12345678901 passes, while 1234567890 (ten digits) or 22345678901 fails.
        String telRegex = "^[1][0-9][0-9]{9}$";
        // "[1]"代表第1位为数字1，其后为10位0～9的数字
        return Pattern.compile(telRegex).matcher(mobile).matches();  
    }

    
	/**
	 * The timer is an inner class so its callbacks can update get_verify_code directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_verify_code.setText("重新验证");
			get_verify_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick disables the button again, so the button stays unclickable for the whole
			// countdown.
			get_verify_code.setClickable(false);
			get_verify_code.setText(millisUntilFinished / 1000 + " 秒");
		}
	}
	
}
