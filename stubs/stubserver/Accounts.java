/*
 * Part of the replacement server (see StubServer): logging in and out, the account behind a token,
 * registration with an SMS code, passwords and the avatar. The SMS gateway is a stand-in: it writes
 * each code to the log (System.out) and keeps it in the table "smsCodes" (Telephone, Code, SentAt
 * in milliseconds), where a test reads it.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class Accounts {

	static final long SMS_VALID_MS = 10 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final StubServer s) {
		final Store store = s.store;
		s.add("Login", p -> {
			Map<String, Object> a = store.find("accounts", "Account", p.need("loginName", "请输入手机号"));
			if (a == null || !a.get("Password").equals(p.get("loginPwd"))) {
				throw new StubServer.Refused("手机号或密码错误");
			}
			Map<String, Object> user = Store.shown(a);
			user.put("TokenKey", store.newToken(a));
			return Collections.singletonList(user);
		});
		s.add("IsLogin", p -> Collections.singletonList(Store.shown(p.account())));
		s.add("LoginOut", p -> {
			p.account();
			store.tokens.remove(p.get("tokenKey"));
			return "";
		});
		s.add("GetMyAcount", p -> Collections.singletonList(Store.shown(p.account())));
		s.add("SendVerificationCode", p -> {
			String phone = p.need("telPhone", "请输入手机号");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.table("smsCodes").removeIf(r -> phone.equals(r.get("Telephone")));
			Map<String, Object> sms = new LinkedHashMap<String, Object>();
			sms.put("Telephone", phone);
			sms.put("Code", code);
			sms.put("SentAt", String.valueOf(System.currentTimeMillis()));
			store.insert("smsCodes", sms);
			System.out.println("stub server: SMS to " + phone + ": 您的验证码是" + code + "，10分钟内有效");
			return StubServer.done("发送成功", "");
		});
		s.add("IsVerificationCode", p -> {
			checkCode(store, p.get("telPhone"), p.get("Code"));
			return "";
		});
		s.add("RegisterTruckTeam", p -> {
			Map<String, Object> a = newAccount(store, p.json("strJson"), "2");
			a.put("TruckTeamId", a.get("Id"));
			a.put("TruckTeamName", a.get("ContactMen"));
			a.put("TruckTeamTelephone", a.get("Telephone"));
			return StubServer.done("注册成功，请添加车辆", Collections.singletonList(Store.shown(a)));
		});
		s.add("RegisterCompany", p -> {
			Map<String, Object> a = newAccount(store, p.json("strJson"), "3");
			a.put("CompanyId", a.get("Id"));
			a.put("CompanyName", a.get("Name"));
			a.put("CompanyTelephone", a.get("Telephone"));
			return StubServer.done("注册成功，请登录", Collections.singletonList(Store.shown(a)));
		});
		s.add("ReSetPassWord", p -> {
			String phone = p.need("TelePhone", "请输入手机号");
			checkCode(store, phone, p.get("validateCode"));
			Map<String, Object> a = store.find("accounts", "Account", phone);
			if (a == null) {
				throw new StubServer.Refused("该手机号尚未注册");
			}
			a.put("Password", p.need("newpasswd", "请输入新密码"));
			store.table("smsCodes").removeIf(r -> phone.equals(r.get("Telephone")));
			return StubServer.done("密码修改成功", "");
		});
		s.add("ChangePassWord", p -> {
			Map<String, Object> a = p.account();
			if (!a.get("Password").equals(p.get("oldpasswd"))) {
				throw new StubServer.Refused("原密码错误");
			}
			a.put("Password", p.need("newpasswd", "请输入新密码"));
			return StubServer.done("密码修改成功", "");
		});
		s.add("UpMiniPic", p -> {
			p.account().put("MinPic", p.need("imageUrl", "请上传头像"));
			return "";
		});
		s.add("StubAuditAccount", p -> {
			Map<String, Object> a = store.find("accounts", "Id", p.need("Id", "请指定账号"));
			if (a == null) {
				throw new StubServer.Refused("账号不存在");
			}
			a.put("Audit", p.get("Audit") == null ? "1" : p.get("Audit"));
			return Collections.singletonList(Store.shown(a));
		});
	}

	/** Refuses a code that was not sent to that phone, or was sent more than ten minutes ago. */
	static void checkCode(Store store, String phone, String code) throws StubServer.Refused {
		Map<String, Object> sms = store.find("smsCodes", "Telephone", phone);
		if (sms == null || !sms.get("Code").equals(code)
				|| System.currentTimeMillis() - Store.num(sms.get("SentAt")) > SMS_VALID_MS) {
			throw new StubServer.Refused("验证码错误或已过期");
		}
	}

	/** Refuses a phone that another account than self already logs in with. */
	static void checkPhone(Store store, Object phone, Object self) throws StubServer.Refused {
		Map<String, Object> a = store.find("accounts", "Account", phone);
		if (a != null && !a.get("Id").equals(self)) {
			throw new StubServer.Refused("该手机号已注册");
		}
	}

	/** A new unaudited account of that role from the registration form; it logs in with its phone. */
	private static Map<String, Object> newAccount(Store store, Map<String, Object> form, String role)
			throws StubServer.Refused {
		checkPhone(store, form.get("Telephone"), null);
		Map<String, Object> a = new LinkedHashMap<String, Object>(form);
		a.put("Account", form.get("Telephone"));
		a.put("RoleId", role);
		a.put("Audit", "0");
		a.put("Status", "1");
		a.put("MinPic", "");
		a.put("RegistTime", Store.time());
		return store.insert("accounts", a);
	}
}
