/*
 * Part of the replacement server (see StubServer): the parameters of one call, read leniently from
 * the query string (which the client does not URL-encode) and from a POST form. Names match in any
 * case; a missing value, "" and the text "null" all read as null.
 */
package stubserver;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Params {

	private final StubServer server;
	private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	Params(StubServer server, String query, String form) {
		this.server = server;
		read(query, false);
		read(form, true);
	}

	private void read(String text, boolean form) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(decode(pair.substring(0, eq), form).trim(), decode(pair.substring(eq + 1), form));
			}
		}
	}

	/** Percent escapes are decoded where they are whole; a form's '+' is a space, a query's stays. */
	private static String decode(String s, boolean form) {
		if (form) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()
					&& Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The value, or null when it is missing, empty or "null". */
	public String get(String name) {
		String v = values.get(name);
		return v == null || v.trim().isEmpty() || "null".equals(v) ? null : v.trim();
	}

	/** The value; a missing one is refused with msg. */
	public String need(String name, String msg) throws StubServer.Refused {
		String v = get(name);
		if (v == null) {
			throw new StubServer.Refused(msg);
		}
		return v;
	}

	/** The value, with "-1" and a missing value both read as null: the client's "any". */
	public String filter(String name) {
		String v = get(name);
		return "-1".equals(v) ? null : v;
	}

	/** The JSON object that the parameter holds (the client's strJson), as a row of texts. */
	public Map<String, Object> json(String name) throws StubServer.Refused {
		return Store.row(JsonParser.parseString(need(name, "缺少" + name)).getAsJsonObject());
	}

	/** The JSON array of objects that the parameter holds, as rows. */
	public List<Map<String, Object>> jsonRows(String name) throws StubServer.Refused {
		return Store.rows(JsonParser.parseString(need(name, "缺少" + name)).getAsJsonArray());
	}

	/** The account whose login the token parameter names; refused as expired when it is not live. */
	public Map<String, Object> account() throws StubServer.Refused {
		Map<String, Object> a = server.store.accountOfToken(get("tokenKey"));
		if (a == null) {
			throw new StubServer.Refused(StubServer.RET_LOGIN_EXPIRED, "登录已失效，请重新登录", null);
		}
		return a;
	}
}
