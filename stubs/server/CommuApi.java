// Part of the replacement of the app's backend (see Server.java): this area's endpoints.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The community tab: idle goods, free rides, the owners' circle (one per community) and discount info. */
public class CommuApi {

	static void register() {
		Server.on("UnusedAPI/unused_get_all_list_comid", r -> {
			List<JSONObject> all = newest("unused", "com_id", r.p("com_id"));
			int i = all.indexOf(Server.find("unused", "pid", r.p("unid")));
			if ("more".equals(r.p("flag")))
				r.ok(i < 0 ? new ArrayList<JSONObject>() : all.subList(i + 1, Math.min(i + 11, all.size())));
			else if ("refresh".equals(r.p("flag")))
				r.ok(all.subList(0, Math.max(i, 0)));
			else
				r.ok(all.subList(0, Math.min(10, all.size())));
		});
		Server.on("UnusedAPI/unused_get_my_list_uid", r -> r.ok(newest("unused", "uid", r.p("uid"))));
		Server.on("UnusedAPI/unused_info_get", r -> r.ok(Server.where("unused_comments", "unid", r.p("unid"))));
		Server.on("UnusedAPI/unused_exchange_insert", r -> {
			JSONObject c = reply(r, Server.find("unused", "pid", r.p("unid")), "闲置不存在");
			if (c != null) {
				c.put("unid", r.p("unid"));
				Server.table("unused_comments").add(c);
				r.ok("");
			}
		});
		Server.on("UnusedAPI/unused_publish", r -> {
			JSONObject u = user(r);
			if (u == null || !fillUnused(r, u))
				return;
			u.put("pid", Server.newId());
			u.put("com_id", r.p("com_id"));
			u.put("state", "1");
			Server.table("unused").add(u);
			r.ok(u);
		});
		Server.on("UnusedAPI/unused_edit", r -> {
			JSONObject u = own(r, "pid");
			if (u != null && fillUnused(r, u))
				r.ok(u);
		});
		Server.on("UnusedAPI/unused_close", r -> {
			JSONObject u = own(r, "unid");
			if (u != null) {
				u.put("state", "3");
				r.ok("");
			}
		});
		Server.on("UnusedAPI/unused_pay", r -> buy(r, false));
		Server.on("UnusedAPI/unused_pay_BindJJK", r -> buy(r, true));
		Server.on("UnusedAPI/unused_pay_list_uid", r -> r.ok(newest("unused_orders", "uid", r.p("uid"))));

		Server.on("EasyCartAPI/get_easycar_list", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject f : newest("rides", "com_pid", r.p("com_pid"))) {
				JSONObject o = new JSONObject(new HashMap<String, Object>(f));
				o.put("recount", String.valueOf(Server.where("ride_replies", "ride", f.getString("pid")).size()));
				list.add(o);
			}
			r.ok(list);
		});
		Server.on("EasyCartAPI/easy_car_insert", r -> {
			String time;
			if (r.p("content").isEmpty() || r.p("start").isEmpty() || r.p("end").isEmpty()) {
				r.fail(r.p("content").isEmpty() ? "请输入留言" : r.p("start").isEmpty() ? "请输入起点" : "请输入终点");
				return;
			}
			try {
				time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d H:m").parse(r.p("departure_time")));
			} catch (ParseException e) {
				r.fail("请选择出发时间");
				return;
			}
			JSONObject f = user(r);
			if (f == null)
				return;
			f.put("pid", Server.newId());
			for (String k : new String[] { "com_pid", "type", "start", "end", "car", "content", "car_tel", "car_type" })
				f.put(k, r.p(k));
			f.put("departure_time", time);
			Server.table("rides").add(f);
			r.ok(f);
		});
		Server.on("EasyCartAPI/get_easy_chat_content", r -> r.ok(Server.where("ride_replies", "ride", r.p("pid"))));
		Server.on("EasyCartAPI/easy_car_chat_insert", r -> {
			JSONObject c = reply(r, Server.find("rides", "pid", r.p("pid")), "顺风车信息不存在");
			if (c != null) {
				c.put("ride", r.p("pid"));
				c.put("chattype", r.p("chattype"));
				Server.table("ride_replies").add(c);
				r.ok("");
			}
		});

		Server.on("YZQ_API/YZQ_get", r -> {
			JSONObject info = Server.userInfo(r.p("uid"));
			if (info == null) {
				r.fail("用户不存在");
				return;
			}
			List<JSONObject> all = newest("circle", "com_id", info.getString("com_id"));
			int page = r.p("page").matches("\\d+") ? Math.max(Integer.parseInt(r.p("page")), 1) : 1;
			r.ok("Date", all.subList(Math.min((page - 1) * 10, all.size()), Math.min(page * 10, all.size())));
		});
		Server.on("YZQ_API/YZQ_add", r -> {
			if (r.p("content").isEmpty()) {
				r.fail("内容不能为空");
				return;
			}
			JSONObject o = user(r);
			if (o == null)
				return;
			o.put("pid", Server.newId());
			o.put("com_id", Server.userInfo(r.p("uid")).getString("com_id"));
			o.put("content", r.p("content"));
			o.put("img_path", Server.images(r, "img", 0));
			o.put("list", new JSONArray());
			Server.table("circle").add(o);
			r.ok(o);
		});
		Server.on("YZQ_API/YZQ_del", r -> {
			JSONObject o = Server.find("circle", "pid", r.p("pid"));
			if (o == null || !r.p("uid").equals(o.getString("uid")))
				r.fail("只能删除自己的心情");
			else {
				Server.table("circle").remove(o);
				r.ok("");
			}
		});
		Server.on("YZQ_API/YZQ_PL_add", r -> {
			JSONObject o = Server.find("circle", "pid", r.p("pid")), c = reply(r, o, "心情不存在");
			if (c != null) {
				o.getJSONArray("list").add(c);
				r.ok("");
			}
		});

		Server.on("DisInfo/get_DisInfo_list", r -> r.ok(Server.table("disinfos")));
		Server.on("DisInfo/DisInfoItem", r -> {
			JSONObject d = Server.find("disinfos", "id", r.p("id"));
			if (d == null)
				r.html("优惠信息不存在", "");
			else
				r.html(d.getString("title"), d.getString("content"));
		});
	}

	/** The rows of a table with key = value, newest first. */
	static List<JSONObject> newest(String table, String key, String value) {
		List<JSONObject> list = Server.where(table, key, value);
		Collections.reverse(list);
		return list;
	}

	/** The user's shown name: name, else tel; null for an unknown user. */
	static String name(String uid) {
		JSONObject u = Server.find("users", "id", uid);
		if (u == null)
			return null;
		return u.getString("name") == null || u.getString("name").isEmpty() ? u.getString("tel") : u.getString("name");
	}

	/** A new row naming the requesting user (name, head_img, create_time), or null after r.fail. */
	static JSONObject user(Server.Req r) {
		if (name(r.p("uid")) == null) {
			r.fail("用户不存在");
			return null;
		}
		JSONObject o = new JSONObject();
		o.put("uid", r.p("uid"));
		o.put("name", name(r.p("uid")));
		o.put("head_img", Server.find("users", "id", r.p("uid")).getString("head_img"));
		o.put("create_time", Server.now());
		return o;
	}

	/** A reply with content to an existing row, or null after r.fail. */
	static JSONObject reply(Server.Req r, JSONObject to, String missing) {
		if (r.p("content").isEmpty()) {
			r.fail("内容不能为空");
			return null;
		}
		if (to == null) {
			r.fail(missing);
			return null;
		}
		JSONObject c = user(r);
		if (c != null)
			c.put("content", r.p("content"));
		return c;
	}

	/** The requester's own item whose pid is in the field given, or null after r.fail. */
	static JSONObject own(Server.Req r, String field) {
		JSONObject u = Server.find("unused", "pid", r.p(field));
		if (u == null || !r.p("uid").equals(u.getString("uid"))) {
			r.fail("只能修改自己的闲置");
			return null;
		}
		return u;
	}

	/** Sets an item's fields and images (img1..img5) from the request; false after r.fail. */
	static boolean fillUnused(Server.Req r, JSONObject u) {
		String imgs = Server.images(r, "img", 1);
		for (String k : new String[] { "title", "price_y", "price", "tel" })
			if (r.p(k).isEmpty()) {
				r.fail("请填写标题、原价、转让价和联系方式");
				return false;
			}
		if (imgs.isEmpty()) {
			r.fail("请上传宝贝照片");
			return false;
		}
		for (String k : new String[] { "title", "content", "price", "price_y", "tel", "newold", "is_change" })
			u.put(k, r.p(k));
		u.put("img_path", imgs);
		return true;
	}

	/** Buys an open item of someone else, with the chosen card or a savings card bound now. */
	static void buy(Server.Req r, boolean bind) {
		JSONObject u = Server.find("unused", "pid", r.p("unid"));
		if (u == null || !"1".equals(u.getString("state"))) {
			r.fail("该闲置已下架或已售出");
			return;
		}
		if (r.p("uid").equals(u.getString("uid"))) {
			r.fail("不能购买自己的闲置");
			return;
		}
		String msg = bind ? null : Server.checkPay(r.p("uid"), r.p("pay_pass"), r.p("card_id"));
		if (msg != null) {
			r.fail(msg);
			return;
		}
		if (bind && PayApi.bindSaveCard(r) == null)
			return;
		u.put("state", "2");
		JSONObject o = new JSONObject();
		o.put("id", Server.newId());
		o.put("uid", r.p("uid"));
		o.put("unid", u.getString("pid"));
		o.put("img_path", u.getString("img_path").split(",")[0]);
		for (String k : new String[] { "title", "price", "tel" })
			o.put(k, u.getString(k));
		o.put("pay_time", Server.now());
		o.put("state", "2");
		Server.table("unused_orders").add(o);
		r.ok(o.getString("id"));
	}
}
