/*
 * Part of the replacement server (see StubServer): its state, in memory. Rows are maps of texts
 * (the client reads every field with getString or getInt, and either works on a text); each table
 * numbers its rows from 1. The reference lists and the first accounts come from data.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** Every table by name: the reference lists of data.json, then what the calls add. */
	public final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	/** The version of the app that the server publishes. */
	public final Map<String, Object> version;
	/** Live tokens, with the Id of the account each one logged in. */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** Files kept by upload, served under /files/. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public Store() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
			JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : data.entrySet()) {
				if (e.getValue().isJsonArray()) {
					tables.put(e.getKey(), rows(e.getValue().getAsJsonArray()));
				}
			}
			version = row(data.getAsJsonObject("version"));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/stubserver/data.json cannot be read", e);
		}
	}

	/** A JSON object read as a row: texts, with nested arrays and objects kept as rows. */
	public static Map<String, Object> row(JsonObject o) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			row.put(e.getKey(), v.isJsonNull() ? null : v.isJsonArray() ? rows(v.getAsJsonArray())
					: v.isJsonObject() ? row(v.getAsJsonObject()) : v.getAsString());
		}
		return row;
	}

	public static List<Map<String, Object>> rows(JsonArray a) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (JsonElement e : a) {
			rows.add(row(e.getAsJsonObject()));
		}
		return rows;
	}

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds row to the table with the next Id, and returns it. */
	public Map<String, Object> insert(String name, Map<String, Object> row) {
		List<Map<String, Object>> t = table(name);
		int id = 0;
		for (Map<String, Object> r : t) {
			id = Math.max(id, Integer.parseInt(String.valueOf(r.get("Id"))));
		}
		row.put("Id", String.valueOf(id + 1));
		t.add(row);
		return row;
	}

	/** The first row of the table whose field has value, or null. */
	public Map<String, Object> find(String name, String field, Object value) {
		for (Map<String, Object> r : table(name)) {
			if (value != null && String.valueOf(value).equals(r.get(field))) {
				return r;
			}
		}
		return null;
	}

	/** The Name of the row with that Id in a reference list, or "". */
	public String name(String table, Object id) {
		Map<String, Object> r = find(table, "Id", id);
		return r == null ? "" : (String) r.get("Name");
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss"; the goods' dates put a 'T' in the place of the space. */
	public static String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The number a text holds; null or any other text counts as 0. */
	public static double num(Object text) {
		try {
			return Double.parseDouble(String.valueOf(text).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Map<String, Object> accountOfToken(String token) {
		return token == null ? null : find("accounts", "Id", tokens.get(token));
	}

	public String newToken(Map<String, Object> account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, (String) account.get("Id"));
		return token;
	}

	/** What the client may read of an account: the row without its password. */
	public static Map<String, Object> shown(Map<String, Object> account) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(account);
		copy.remove("Password");
		return copy;
	}
}
