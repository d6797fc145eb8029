/*
 * Part of the replacement server (see StubServer): what the app sends to be kept, the pictures it
 * uploads (kept in Store.files and served under /files/) and its bug reports (table "bugs").
 */
package stubserver;

import java.util.Base64;
import java.util.Map;

class Uploads {

	static void register(final StubServer s) {
		final Store store = s.store;
		s.add("UploadFile", p -> {
			byte[] data = Base64.getMimeDecoder().decode(p.need("fileString", "请选择图片"));
			// The app sends every picture as PNG (Bitmap.compress), whatever its fileName.
			String name = "upload" + (store.files.size() + 1) + ".png";
			store.files.put(name, data);
			return StubServer.done("上传成功", s.root() + "files/" + name);
		});
		s.add("AddBug", p -> {
			Map<String, Object> bug = p.json("strJson");
			bug.put("AddTime", Store.time());
			store.insert("bugs", bug);
			System.out.println("stub server: bug report: " + bug.get("Content"));
			return "";
		});
	}
}
