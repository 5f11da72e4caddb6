// Part of the replacement of the app's backend (see Server.java): this area's endpoints.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Accounts: login, registration, SMS codes, passwords, the user's own data, push token, app update. */
public class AccountApi {

	static void register() throws IOException {
		Server.on("users/login_v2", r -> {
			JSONObject u = Server.find("users", "tel", r.p("tel"));
			if (u == null || r.p("pass").isEmpty() || !r.p("pass").equals(u.getString("pass")))
				r.fail("手机号或密码错误");
			else
				r.ok(info(u.getString("id")));
		});
		Server.on("users/regist_v2", r -> {
			String err = Server.find("users", "tel", r.p("tel")) != null ? "该手机号已注册"
					: r.p("pass").isEmpty() ? "请输入密码" : smsError(r);
			if (err != null)
				r.fail(err);
			else
				r.ok(info(newUser(r.p("tel"), r.p("pass"))));
		});
		Server.on("Users/GetVifiCode", r -> {
			if (r.p("tel").isEmpty()) {
				r.fail("请输入手机号");
				return;
			}
			Server.newSmsCode(r.p("tel"));
			r.ok("");
		});
		Server.on("users/find_pass", r -> {
			JSONObject u = Server.find("users", "tel", r.p("tel"));
			String err = u == null ? "该手机号未注册" : r.p("newpass").isEmpty() ? "请输入新密码" : smsError(r);
			if (err != null) {
				r.fail(err);
				return;
			}
			u.put("pass", r.p("newpass"));
			r.ok("");
		});
		Server.on("users/change_pass", r -> {
			JSONObject u = Server.find("users", "id", r.p("uid"));
			if (u == null || !r.p("old_pass").equals(u.getString("pass")))
				r.fail("原密码错误");
			else if (r.p("new_pass").isEmpty())
				r.fail("请输入新密码");
			else {
				u.put("pass", r.p("new_pass"));
				r.ok("");
			}
		});
		Server.on("Users/GetUserInfo", r -> {
			if (Server.find("users", "id", r.p("id")) == null)
				r.fail("用户不存在");
			else
				r.ok(info(r.p("id")));
		});
		Server.on("Users/UpdateHead", r -> {
			JSONObject u = Server.find("users", "id", r.p("uid"));
			if (u == null || r.files.get("file") == null) {
				r.fail(u == null ? "用户不存在" : "请选择头像");
				return;
			}
			u.put("head_img", r.files.get("file"));
			r.ok("");
		});
		Server.on("Users/UpdateUser", r -> {
			JSONObject u = Server.find("users", "id", r.p("id"));
			if (u == null) {
				r.fail("用户不存在");
				return;
			}
			if (!r.p("birthday").isEmpty())
				try {
					u.put("birthday", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(new SimpleDateFormat("yyyy-M-d").parse(r.p("birthday"))));
				} catch (Exception e) {
					r.fail("生日格式错误");
					return;
				}
			if (!r.p("id_card").isEmpty())
				u.put("ID_card", r.p("id_card"));
			for (String k : new String[] { "name", "nick_name", "real_name", "sex" })
				u.put(k, r.p(k));
			r.ok("");
		});
		Server.on("Users/LoginOut", r -> {
			if (Server.find("users", "id", r.p("uid")) == null)
				r.fail("用户不存在");
			else
				r.ok("");
		});
		Server.on("Users/Login", r -> {
			String err = smsError(r);
			if (err != null) {
				r.fail(err);
				return;
			}
			JSONObject u = Server.find("users", "tel", r.p("tel"));
			r.ok(info(u == null ? newUser(r.p("tel"), "") : u.getString("id")));
		});
		// The server can't build the app: the APK it offers is a placeholder file made here at start.
		String apk = Server.seed.getJSONObject("version").getString("apk");
		File placeholder = new File(Server.uploads, apk);
		Files.write(placeholder.toPath(), "placeholder: no APK is built by this test server".getBytes(StandardCharsets.UTF_8));
		Server.on("download/" + apk, r -> {
			r.type = "application/vnd.android.package-archive";
			r.body = Files.readAllBytes(placeholder.toPath());
		});
		Server.on("Users/Andriod_version", r -> {
			JSONObject v = Server.seed.getJSONObject("version");
			if (!newer(v.getString("version"), r.p("version"))) {
				r.fail("已是最新版本");
				return;
			}
			JSONObject o = new JSONObject();
			o.put("Ret", 1);
			o.put("Retdesc", r.base + "download/" + v.getString("apk"));
			o.put("Data", v.getString("version"));
			r.json(o);
		});
		Server.on("Apns/push_token", r -> {
			JSONObject t = Server.find("push_tokens", "uid", r.p("uid"));
			if (t == null) {
				t = new JSONObject();
				t.put("id", Server.newId());
				Server.table("push_tokens").add(t);
			}
			for (String k : new String[] { "uid", "device", "uuid", "token" })
				t.put(k, r.p(k));
			r.ok("");
		});
	}

	static JSONArray info(String uid) {
		JSONArray a = new JSONArray();
		a.add(Server.userInfo(uid));
		return a;
	}

	static String newUser(String tel, String pass) {
		JSONObject u = new JSONObject();
		u.put("id", Server.newId());
		u.put("tel", tel);
		u.put("pass", pass);
		u.put("name", tel);
		for (String k : new String[] { "nick_name", "real_name", "ID_card", "birthday", "head_img" })
			u.put(k, "");
		u.put("sex", "1");
		Server.table("users").add(u);
		return u.getString("id");
	}

	/** null when sms is the code made for tel (the code is then used up), else the message. */
	static String smsError(Server.Req r) {
		String code = Server.smsCodes.get(r.p("tel"));
		if (code == null || !code.equals(r.p("sms")))
			return "验证码错误";
		Server.smsCodes.remove(r.p("tel"));
		return null;
	}

	/** Whether dotted version a is newer than b. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(x, i) - num(y, i);
			if (d != 0)
				return d > 0;
		}
		return false;
	}

	static int num(String[] s, int i) {
		try {
			return Integer.parseInt(s[i].trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
