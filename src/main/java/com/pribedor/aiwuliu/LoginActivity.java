/*
 * Checks that both fields are filled, sends the login, and on ret 0 stores the login flag, token,
 * user object and role before opening the role's home and closing. The home intent comes from the
 * static home helper, which LancherActivity also uses. When remember is set in settings, the phone
 * and password are stored on success and prefilled on the next visit. Registration first asks
 * which role to register, then opens that role's form.
 */
package com.pribedor.aiwuliu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.aiwuliu.Enterprise.Main;
import com.pribedor.aiwuliu.Enterprise.Register_Enterprise;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with phone number and password. The reply's user and token are stored, and the home of
 * the user's role opens.
 */
public class LoginActivity extends AbsActivity implements View.OnClickListener {

	private EditText phone_et, password_et;

	/** The home of a role: the shipper's (3) or the truck side's (1 and 2). */
	public static Intent home(Context context, int roleId) {
		// Every role other than 3 opens MainActivity. CLEAR_TOP closes any screens above the home
		// if it is already in the task.
		return new Intent(context, roleId == 3 ? Main.class : MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.titleText)).setText("用户登录");
		findViewById(R.id.fanhuiImage).setOnClickListener(this);
		phone_et = (EditText) findViewById(R.id.editText1);
		password_et = (EditText) findViewById(R.id.editText2);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.resetPassword_tv).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		// Credentials are prefilled only when remember is set; login stores them under the same
		// condition.
		if (settings.getIfRemember()) {
			phone_et.setText(settings.getUserName());
			password_et.setText(settings.getUserPass());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhuiImage:
			finish();
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.resetPassword_tv:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.register_btn:
			new AlertDialog.Builder(this).setTitle("角色选择")
					.setItems(new String[] { "我是车主", "我是货主" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is 0 for the first item (vehicle owner) and 1 for the second
							// (shipper).
							startActivity(new Intent(LoginActivity.this,
									which == 0 ? Register_User.class : Register_Enterprise.class));
						}
					}).show();
			break;
		default:
			break;
		}
	}

	private void login() {
		// Input is trimmed, so a field of only spaces counts as empty and no request is sent.
		final String phone = phone_et.getText().toString().trim();
		final String password = password_et.getText().toString().trim();
		if (phone.length() == 0) {
			showToast("请输入手机号");
			return;
		}
		if (password.length() == 0) {
			showToast("请输入密码");
			return;
		}
		showProgressDialog("正在登录…");
		MainServerRequest request = MainServerRequest.getInstance();
		request.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(JSONObject response) {
				removeProgressDialog();
				try {
					// On a nonzero ret the server's msg is shown and nothing is stored.
					if (response.getInt("ret") != 0) {
						showToast(response.getString("msg"));
						return;
					}
					// The user is the first element of result.
					JSONObject user = response.getJSONArray("result").getJSONObject(0);
					// Everything is saved before home is built, because the role is read back from
					// settings.
					settings.saveIsLogin(true);
					settings.saveTokenKey(user.getString("TokenKey"));
					settings.saveUser(user);
					settings.saveRoleId(user.getInt("RoleId"));
					// The entered phone and password are stored only when remember is set.
					if (settings.getIfRemember()) {
						settings.saveUserName(phone);
						settings.saveUserPass(password);
					}
					startActivity(home(LoginActivity.this, settings.getRoleId()));
					finish();
				} catch (JSONException e) {
					// A missing result, TokenKey or RoleId lands here as a general login failure.
					showToast("登录失败");
				}
			}

			@Override
			public void requestFailure(String message) {
				removeProgressDialog();
				showToast("登录失败，请检查网络");
			}
		});
		request.Login(phone, password);
	}
}
