// Part of the replacement of the app's backend (see Server.java): this area's endpoints.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Palm bank (products, applications, questions, personal demands) and the community shop. */
public class BankApi {

	static final String[] FILES = { "id_card_img_name", "id_card_img_name1", "drivinglicense_img_name", "drivinglicense_img_name1",
			"propertycards_img_name", "propertycards_img_name1", "income_img_name", "income_img_name1", "other_img_name",
			"other_img_name2", "other_img_name3", "other_img_name4", "other_img_name5" };

	static void register() {
		Server.on("PalmbankAPI/get_palmbank_list", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject p : Server.where("products", "type", r.p("type"))) {
				JSONObject o = new JSONObject(new HashMap<String, Object>(p));
				o.put("stateInfo", "已有" + Server.where("applies", "pid", p.getString("pid")).size() + "人申请");
				list.add(o);
			}
			r.ok(list);
		});
		Server.on("PalmbankAPI/get_palmbank_is_apply", r -> {
			if (applied(r) != null)
				r.ok("已申请");
			else
				r.fail("未申请");
		});
		Server.on("PalmbankAPI/fin_products_apply", r -> apply(r, "1"));
		Server.on("PalmbankAPI/char_products_apply", r -> apply(r, "4"));
		Server.on("PalmbankAPI/custom_credit_apply", r -> apply(r, "2"));
		Server.on("PalmbankAPI/loan_apply", r -> apply(r, "3"));
		Server.on("PalmbankAPI/bank_my_apply_list", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : Server.where("applies", "uid", r.p("uid"))) {
				JSONObject p = Server.find("products", "pid", a.getString("pid"));
				JSONObject o = new JSONObject();
				for (String k : new String[] { "pid", "title", "content", "img_path", "type" })
					o.put(k, p.getString(k));
				list.add(o);
			}
			r.ok(list);
		});
		Server.on("PalmbankAPI/bank_zx_uid_type", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject q : Server.where("bank_questions", "uid", r.p("uid")))
				if (r.p("type").equals(q.getString("type")))
					list.add(q);
			r.ok(list);
		});
		Server.on("PalmbankAPI/bank_zx_publish", r -> {
			if (!Arrays.asList("fin", "cus", "loan", "char").contains(r.p("type")))
				r.fail("咨询类型不正确");
			else if (r.p("content").trim().isEmpty())
				r.fail("请输入咨询内容");
			else {
				JSONObject q = new JSONObject();
				q.put("id", Server.newId());
				q.put("uid", r.p("uid"));
				q.put("re_uid", r.p("re_uid"));
				q.put("type", r.p("type"));
				q.put("content", r.p("content"));
				q.put("re_content", "");
				q.put("create_time", Server.now());
				Server.table("bank_questions").add(q);
				r.ok(q.getString("id"));
			}
		});
		Server.on("PalmbankAPI/get_fin_demand_multy_chatid", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject d : Server.where("fin_demands", "uid", r.p("uid"))) {
				JSONObject o = new JSONObject(new HashMap<String, Object>(d));
				o.put("huifus", d.getJSONArray("huifus").toJSONString());
				list.add(o);
			}
			JSONObject o = new JSONObject();
			o.put("ret", 1);
			o.put("retdesc", "成功");
			o.put("data", list);
			r.json(o);
		});
		Server.on("PalmbankAPI/fin_demand_apply", r -> {
			if (r.p("content").trim().isEmpty()) {
				r.fail("请输入需求内容");
				return;
			}
			JSONObject d = new JSONObject();
			d.put("chatId", Server.newId());
			d.put("uid", r.p("uid"));
			d.put("content", r.p("content"));
			d.put("create_time", Server.now());
			d.put("img_path", Server.images(r, "img", 0));
			d.put("huifus", new JSONArray());
			Server.table("fin_demands").add(d);
			r.ok(d.getString("chatId"));
		});
		Server.on("PalmbankAPI/fin_demand_re", r -> {
			JSONObject d = Server.find("fin_demands", "chatId", r.p("chatId"));
			String t = r.p("chat_type");
			if (d == null)
				r.fail("需求不存在");
			else if (!"text".equals(t) && !"img".equals(t))
				r.fail("回复类型不正确");
			else if ("text".equals(t) ? r.p("content").trim().isEmpty() : r.files.get("img") == null)
				r.fail("text".equals(t) ? "请输入回复内容" : "请选择图片");
			else {
				JSONObject h = new JSONObject();
				h.put("chat_type", t);
				h.put("uid", r.p("uid"));
				h.put("content", r.p("content"));
				h.put("img_path", "img".equals(t) ? r.files.get("img") : "");
				h.put("user_type", r.p("uid").equals(d.getString("uid")) ? "0" : "1");
				h.put("create_time", Server.now());
				d.getJSONArray("huifus").add(h);
				r.ok("");
			}
		});
		Server.on("Shop/get_goods_list", r -> r.ok(Server.where("goods", "com_id", r.p("com_id"))));
		Server.on("Shop/goods_order", r -> order(r, false));
		Server.on("shop/goods_order_BindJJK", r -> order(r, true));
		Server.on("Shop/get_my_buy_goods", r -> r.ok(Server.where("goods_orders", "uid", r.p("uid"))));
		Server.on("Discount/DiscountShopItem", r -> {
			JSONObject g = Server.find("goods", "good_uid", r.p("good_uid"));
			if (g == null)
				r.html("商品详情", "该商品不存在或已下架。");
			else
				r.html(g.getString("good_name"), "商家：" + g.getString("name") + "<br>价格：￥" + g.getString("good_price") + "<br>优惠："
						+ g.getString("discounts") + "<br>" + g.getString("good_desc"));
		});
	}

	static JSONObject applied(Server.Req r) {
		for (JSONObject a : Server.where("applies", "uid", r.p("uid")))
			if (r.p("pid").equals(a.getString("pid")))
				return a;
		return null;
	}

	/** An application of the user for product pid of the type; credit (2) and loan (3) bring the photos, loan its amount and date. */
	static void apply(Server.Req r, String type) {
		JSONObject p = Server.find("products", "pid", r.p("pid"));
		String msg = p == null || !type.equals(p.getString("type")) ? "产品不存在"
				: Server.find("users", "id", r.p("uid")) == null ? "用户不存在" : applied(r) != null ? "您已申请过该产品" : null;
		if (msg == null && (type.equals("2") || type.equals("3")))
			for (int i = 0; i < 8 && msg == null; i += 2)
				if (r.files.get(FILES[i]) == null && r.files.get(FILES[i + 1]) == null)
					msg = new String[] { "请照身份证", "请照行驶证", "请照房产证", "请照收入证明" }[i / 2];
		if (msg == null && type.equals("3") && (r.p("loan_amount").trim().isEmpty() || r.p("loan_date").trim().isEmpty()))
			msg = "请填写贷款金额和贷款日期";
		if (msg != null) {
			r.fail(msg);
			return;
		}
		JSONObject a = new JSONObject();
		a.put("id", Server.newId());
		a.put("uid", r.p("uid"));
		a.put("pid", r.p("pid"));
		a.put("type", type);
		a.put("invtcode", r.p("invtcode"));
		a.put("loan_amount", r.p("loan_amount"));
		a.put("loan_date", r.p("loan_date"));
		for (String f : FILES)
			a.put(f, r.files.get(f));
		a.put("create_time", Server.now());
		Server.table("applies").add(a);
		r.ok(a.getString("id"));
	}

	/** An order of nums of the good, paid with the chosen card or a savings card bound now. */
	static void order(Server.Req r, boolean bind) {
		JSONObject g = Server.find("goods", "good_uid", r.p("good_uid"));
		int nums;
		try {
			nums = Integer.parseInt(r.p("nums").trim());
		} catch (NumberFormatException e) {
			nums = 0;
		}
		if (g == null || nums <= 0) {
			r.fail(g == null ? "商品不存在" : "请输入购买数量");
			return;
		}
		JSONObject card = PayApi.payCard(r, bind);
		if (card == null)
			return;
		card.put("isfitst", "0");
		JSONObject o = new JSONObject();
		o.put("id", Server.newId());
		o.put("uid", r.p("uid"));
		o.put("shop_uid", g.getString("shop_uid"));
		o.put("good_uid", g.getString("good_uid"));
		o.put("good_name", g.getString("good_name"));
		o.put("good_price", g.getString("good_price"));
		o.put("nums", String.valueOf(nums));
		o.put("price", new BigDecimal(g.getString("good_price")).multiply(new BigDecimal(nums)).toPlainString());
		o.put("card_id", card.getString("id"));
		o.put("state", "1");
		o.put("create_time", Server.now());
		Server.table("goods_orders").add(o);
		r.ok(o.getString("id"));
	}
}
