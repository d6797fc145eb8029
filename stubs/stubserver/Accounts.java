/*
 * Part of the replacement server (see StubServer): logging in and out, and the account behind a
 * token.
 */
package stubserver;

import java.util.Collections;
import java.util.Map;

class Accounts {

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
	}
}
