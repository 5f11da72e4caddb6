// Part of the replacement of the app's backend (see Server.java): this area's endpoints.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Community binding, the property pages: adverts, introduction, notices, repairs, suggestions. */
public class PropertyApi {

	static void register() {
		Server.on("ConvenientPropertyAPI/get_community_list", r -> r.ok(Server.table("communities")));
		Server.on("ConvenientPropertyAPI/user_community_validate_v2", r -> {
			JSONObject c = Server.find("communities", "pid", r.p("pid"));
			for (String k : new String[] { "uid", "user_name", "pid", "floor", "floors", "unit", "room" })
				if (r.p(k).isEmpty()) {
					r.fail("请填写完整的房屋信息");
					return;
				}
			if (c == null || Server.find("users", "id", r.p("uid")) == null) {
				r.fail(c == null ? "小区不存在" : "用户不存在");
				return;
			}
			JSONObject b = new JSONObject();
			b.put("id", Server.newId());
			for (String k : new String[] { "uid", "pid", "user_name", "floor", "unit", "floors", "room" })
				b.put(k, r.p(k));
			b.put("com_id", c.getString("pid"));
			b.put("com_name", c.getString("name"));
			b.put("pro_pid", c.getString("pro_pid"));
			b.put("pro_name", c.getString("pro_name"));
			b.put("card_id", "");
			b.put("state", "0");
			// invtcode is sent only from the first-login flow; any code is accepted.
			if (home(r.p("uid")) == null || r.params.containsKey("invtcode"))
				setDefault(b);
			Server.table("bindings").add(b);
			r.ok(b);
		});
		Server.on("ConvenientPropertyAPI/get_bind_com_list", r -> r.ok(Server.where("bindings", "uid", r.p("uid"))));
		Server.on("ConvenientPropertyAPI/set_default_com", r -> {
			JSONObject b = Server.find("bindings", "id", r.p("id"));
			if (b == null || !r.p("uid").equals(b.getString("uid"))) {
				r.fail("小区不存在");
				return;
			}
			setDefault(b);
			r.ok(b);
		});
		Server.on("PropertyAPI/BindID_card", r -> {
			String card = r.p("ID_card");
			JSONObject b = "-1".equals(r.p("id")) ? home(r.p("uid")) : Server.find("bindings", "id", r.p("id"));
			if (card.length() != 15 && card.length() != 18)
				r.fail("身份证号码错误");
			else if (b == null || !r.p("uid").equals(b.getString("uid")))
				r.fail("请先绑定小区");
			else {
				b.put("card_id", card);
				Server.find("users", "id", r.p("uid")).put("ID_card", card);
				r.ok(b);
			}
		});
		Server.on("Advert/get_adverList", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : Server.table("adverts")) {
				JSONObject o = new JSONObject(new HashMap<String, Object>(a));
				if (!"web".equals(o.getString("type")) && !o.getString("content").matches("(?i)https?://.*"))
					o.put("content", r.base + o.getString("content"));
				list.add(o);
			}
			r.ok(list);
		});
		Server.on("Advert/AdViewContent", r -> {
			JSONObject a = Server.find("adverts", "id", r.p("id"));
			if (a == null)
				r.html("广告不存在", "");
			else
				r.html(a.getString("title"), a.getString("content"));
		});
		Server.on("Advert/spview", r -> {
			JSONObject u = Server.find("users", "id", r.p("uid")), b = home(r.p("uid"));
			if (u == null)
				r.html("用户不存在", "请先登录");
			else
				r.html(u.getString("name") + "的智能家庭", b == null ? "尚未绑定小区" : b.getString("com_name") + " "
						+ b.getString("floor") + "栋" + b.getString("unit") + "单元" + b.getString("floors") + "-" + b.getString("room"));
		});
		Server.on("PropertyAPI/get_introduction_pid", r -> {
			JSONObject b = home(r.p("uid")), p = new JSONObject();
			JSONObject c = b == null ? null : Server.find("communities", "pid", b.getString("pid"));
			if (c != null && c.getString("introduction") != null)
				p.put("introduction", c.getString("introduction"));
			r.ok(p);
		});
		Server.on("ConvenientPropertyAPI/get_community_notice_uid", r -> {
			JSONObject b = home(r.p("uid"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject n : b == null ? new ArrayList<JSONObject>() : Server.where("notices", "pid", b.getString("pid"))) {
				JSONObject o = new JSONObject(new HashMap<String, Object>(n));
				String text = o.getString("content");
				o.put("summry", text.length() > 20 ? text.substring(0, 20) + "..." : text);
				o.put("dateDesc", o.getString("createtime").substring(0, 10));
				list.add(o);
			}
			list.sort((x, y) -> y.getString("createtime").compareTo(x.getString("createtime")));
			r.ok(list);
		});
		chats("repairs", "get_fault_repair_list_uid", "fault_repair_apply", "fault_repair_re");
		chats("suggests", "get_pro_suggest_list_uid", "pro_suggest_apply", "pro_suggest_re");
		Server.on("ConvenientPropertyAPI/fault_repair_del", r -> {
			JSONObject c = Server.find("repairs", "chatId", r.p("chatid"));
			if (c == null || !r.p("uid").equals(c.getString("uid")))
				r.fail("只能删除自己的报修");
			else {
				Server.table("repairs").remove(c);
				r.ok("");
			}
		});
	}

	/** The user's default binding, or null. */
	static JSONObject home(String uid) {
		for (JSONObject b : Server.where("bindings", "uid", uid))
			if ("1".equals(b.getString("state")))
				return b;
		return null;
	}

	static void setDefault(JSONObject b) {
		for (JSONObject o : Server.where("bindings", "uid", b.getString("uid")))
			o.put("state", "0");
		b.put("state", "1");
	}

	/** A repair or suggestion thread family: the user's list (key "Date", newest first), a new thread, a reply. */
	static void chats(String table, String list, String apply, String re) {
		Server.on("ConvenientPropertyAPI/" + list, r -> {
			List<JSONObject> mine = Server.where(table, "uid", r.p("uid"));
			Collections.reverse(mine);
			r.ok("Date", mine);
		});
		Server.on("ConvenientPropertyAPI/" + apply, r -> {
			if (r.p("content").isEmpty() || Server.find("users", "id", r.p("uid")) == null) {
				r.fail(r.p("content").isEmpty() ? "请输入内容" : "用户不存在");
				return;
			}
			JSONObject c = new JSONObject();
			c.put("chatId", Server.newId());
			for (String k : new String[] { "uid", "content", "title", "pro_pid", "com_name", "fault_type" })
				c.put(k, r.p(k));
			c.put("create_time", Server.now());
			c.put("img_path", Server.images(r, "img", 0));
			c.put("list", new JSONArray());
			Server.table(table).add(c);
			r.ok(c.getString("chatId"));
		});
		Server.on("ConvenientPropertyAPI/" + re, r -> {
			JSONObject c = Server.find(table, "chatId", r.p("chatid")), u = Server.find("users", "id", r.p("uid"));
			if (c == null || u == null || r.p("content").isEmpty()) {
				r.fail(c == null ? "该条目不存在" : u == null ? "用户不存在" : "请输入内容");
				return;
			}
			JSONObject reply = new JSONObject();
			reply.put("user_type", r.p("uid").equals(c.getString("uid")) ? "0" : "1");
			reply.put("name", u.getString("name"));
			reply.put("content", r.p("content"));
			reply.put("create_time", Server.now());
			c.getJSONArray("list").add(reply);
			r.ok("");
		});
	}
}
