// Part of the replacement of the app's backend (see Server.java): this area's endpoints.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** Fees, prepayments and bank cards; the bank behind them is a plain stand-in keeping the cards ("cards"). */
public class PayApi {

	static void register() {
		Server.on("PropertyAPI/DebtsFeeSearch", r -> r.ok("Date", owed(r.p("uid"))));
		Server.on("PropertyAPI/bind_card_list", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : Server.where("cards", "uid", r.p("uid"))) {
				JSONObject o = new JSONObject();
				for (String k : new String[] { "id", "bank_name", "column1", "name", "isfitst", "act_type", "card_type" })
					o.put(k, c.getString(k));
				list.add(o);
			}
			r.ok(list);
		});
		Server.on("PropertyAPI/DebtsFeePay", r -> payFees(r, false));
		Server.on("PropertyAPI/DebtsFeePay_BindJJK", r -> payFees(r, true));
		Server.on("PropertyAPI/GetYuCunLeftAmount", r -> {
			List<JSONObject> list = Server.where("deposits", "uid", r.p("uid"));
			r.ok(list.isEmpty() ? null : list.subList(list.size() - 1, list.size()));
		});
		Server.on("PropertyAPI/DebtsYC", r -> prepay(r, false));
		Server.on("PropertyAPI/DebtsYCJJK", r -> prepay(r, true));
		Server.on("PropertyAPI/GetYunCunHistry", r -> r.ok(Server.where("pay_history", "uid", r.p("uid"))));
		Server.on("propertyAPI/get_debts_pay_uid", r -> r.ok(Server.where("payments", "uid", r.p("uid"))));
		Server.on("propertyapi/get_debts_pay_detail", r -> r.ok(Server.where("pay_history", "pay_id", r.p("id"))));
		Server.on("PropertyAPI/bind_card", r -> {
			JSONObject c = newCard(r, "1");
			if (c == null)
				return;
			if (r.p("cvv").isEmpty() || r.p("expire_year").isEmpty() || r.p("expire_month").isEmpty()) {
				r.fail("请填写完整的信用卡信息");
				return;
			}
			if (!setPayPass(r))
				return;
			c.put("bank_name", "合作银行");
			c.put("act_type", "普卡");
			Server.table("pending_cards").add(c);
			r.ok(c.getString("id"));
		});
		Server.on("PropertyAPI/is_bind_card", r -> {
			JSONObject c = Server.find("pending_cards", "id", r.p("id"));
			if (c != null && r.p("uid").equals(c.getString("uid"))) {
				Server.table("pending_cards").remove(c);
				Server.table("cards").add(c);
			}
			c = Server.find("cards", "id", r.p("id"));
			if (c == null || !r.p("uid").equals(c.getString("uid")))
				r.fail("绑卡未完成");
			else
				r.ok(c.getString("id"));
		});
		Server.on("PropertyAPI/find_paypass", r -> {
			JSONObject c = Server.find("cards", "id", r.p("card_id"));
			if (c == null || !r.p("uid").equals(c.getString("uid")))
				r.fail("银行卡不存在");
			else if (!r.p("name").equals(c.getString("name")) || !r.p("act_id").replace(" ", "").equals(c.getString("act_id"))
					|| !r.p("card_no").equalsIgnoreCase(c.getString("card_no")))
				r.fail("持卡人信息与银行卡不符");
			else if (r.p("pay_pass").isEmpty())
				r.fail("请输入新的支付密码");
			else if ("2".equals(c.getString("card_type")) && AccountApi.smsError(r) != null)
				r.fail("验证码错误");
			else {
				Server.find("users", "id", r.p("uid")).put("pay_pass", r.p("pay_pass"));
				r.ok(c.getString("id"));
			}
		});
		Server.on("PropertyAPI/GetVifiCode", r -> {
			if (r.p("tel").isEmpty())
				r.fail("请输入电话号码");
			else {
				Server.newSmsCode(r.p("tel"));
				r.ok("");
			}
		});
		Server.on("PropertyAPI/BindJJK", r -> {
			JSONObject c = bindSaveCard(r);
			if (c != null)
				r.ok(c.getString("id"));
		});
		Server.on("PropertyAPI/VifiPayPass", r -> {
			String msg = passError(r.p("uid"), r.p("paypass"));
			if (msg != null)
				r.fail(msg);
			else
				r.ok("");
		});
		Server.on("PropertyAPI/ChangePayPass", r -> {
			String msg = passError(r.p("uid"), r.p("oldpwd"));
			if (msg != null)
				r.fail(msg);
			else if (r.p("newpwd").isEmpty())
				r.fail("请输入新密码");
			else {
				Server.find("users", "id", r.p("uid")).put("pay_pass", r.p("newpwd"));
				r.ok("");
			}
		});
		Server.on("propertyapi/CancledBind", r -> {
			JSONObject c = Server.find("cards", "id", r.p("card_id"));
			if (c == null || !r.p("uid").equals(c.getString("uid")))
				r.fail("银行卡不存在");
			else {
				Server.table("cards").remove(c);
				r.ok("");
			}
		});
	}

	static String passError(String uid, String pass) {
		JSONObject u = Server.find("users", "id", uid);
		if (u == null)
			return "用户不存在";
		return pass.equals(u.getString("pay_pass")) ? null : "支付密码错误";
	}

	/** The user's default community binding, or null. */
	static JSONObject home(String uid) {
		for (JSONObject b : Server.where("bindings", "uid", uid))
			if ("1".equals(b.getString("state")))
				return b;
		return null;
	}

	static String room(JSONObject o) {
		return o.getString("pid") + "/" + o.getString("floor") + "/" + o.getString("unit") + "/" + o.getString("floors") + "/" + o.getString("room");
	}

	/** The fees of the user's default room not paid yet by this user (each account owes the seed's fees of its room). */
	static List<JSONObject> owed(String uid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject b = home(uid);
		List<String> paid = new ArrayList<String>();
		for (JSONObject h : Server.where("pay_history", "uid", uid))
			paid.add(h.getString("fees_id"));
		if (b != null)
			for (JSONObject f : Server.table("fees"))
				if (room(b).equals(room(f)) && !paid.contains(f.getString("FeesID")))
					list.add(f);
		return list;
	}

	/** A card row of the user from the request (uid, name, act_id = card number, card_no = ID number, tel), or null after r.fail. */
	static JSONObject newCard(Server.Req r, String type) {
		String no = r.p("act_id").replace(" ", "");
		if (Server.find("users", "id", r.p("uid")) == null) {
			r.fail("用户不存在");
			return null;
		}
		if (r.p("name").isEmpty() || r.p("card_no").isEmpty() || r.p("tel").isEmpty() || no.length() < 4) {
			r.fail("请填写完整的持卡人信息和卡号");
			return null;
		}
		JSONObject c = new JSONObject();
		c.put("id", Server.newId());
		c.put("uid", r.p("uid"));
		c.put("name", r.p("name"));
		c.put("act_id", no);
		c.put("card_no", r.p("card_no").toUpperCase());
		c.put("tel", r.p("tel"));
		c.put("column1", "**** **** **** " + no.substring(no.length() - 4));
		c.put("card_type", type);
		c.put("isfitst", "1");
		c.put("act_type", "");
		return c;
	}

	/** The first card (or a user without one) must bring the pay password, which is kept; false after r.fail. */
	static boolean setPayPass(Server.Req r) {
		JSONObject u = Server.find("users", "id", r.p("uid"));
		if (!Server.where("cards", "uid", r.p("uid")).isEmpty() && u.getString("pay_pass") != null && !u.getString("pay_pass").isEmpty())
			return true;
		if (r.p("pay_pass").isEmpty()) {
			r.fail("请输入支付密码");
			return false;
		}
		u.put("pay_pass", r.p("pay_pass"));
		return true;
	}

	/** Binds a savings card at once (bank_id = the bank's name) once sms is the code sent to tel; the new card row, or null after r.fail. */
	public static JSONObject bindSaveCard(Server.Req r) {
		JSONObject c = newCard(r, "2");
		if (c == null)
			return null;
		String err = AccountApi.smsError(r);
		if (err != null) {
			r.fail(err);
			return null;
		}
		if (!setPayPass(r))
			return null;
		c.put("bank_name", r.p("bank_id"));
		Server.table("cards").add(c);
		return c;
	}

	/** The card a payment goes on: a savings card bound now, or the chosen card once the pay password is right; null after r.fail. */
	public static JSONObject payCard(Server.Req r, boolean bind) {
		if (bind)
			return bindSaveCard(r);
		JSONObject c = Server.find("cards", "id", r.p("card_id"));
		String first = c == null ? null : c.getString("isfitst");
		String msg = Server.checkPay(r.p("uid"), r.p("pay_pass"), r.p("card_id"));
		if (msg != null) {
			r.fail(msg);
			return null;
		}
		c.put("isfitst", first);
		return c;
	}

	/** What the card is charged for an amount due: 10 off the first payment, then 95 % (白金卡) or 98 % (普卡). */
	static BigDecimal charge(JSONObject card, BigDecimal due) {
		BigDecimal a = "1".equals(card.getString("isfitst")) ? due.subtract(BigDecimal.TEN) : due;
		if ("白金卡".equals(card.getString("act_type")))
			a = a.multiply(new BigDecimal("0.95"));
		else if ("普卡".equals(card.getString("act_type")))
			a = a.multiply(new BigDecimal("0.98"));
		card.put("isfitst", "0");
		return a.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
	}

	/** Pays the fees fees_ids of the user's room, with the chosen card or a savings card bound now. */
	public static void payFees(Server.Req r, boolean bind) {
		List<JSONObject> owed = owed(r.p("uid")), fees = new ArrayList<JSONObject>();
		for (String id : r.p("fees_ids").split(","))
			for (JSONObject f : owed)
				if (id.trim().equals(f.getString("FeesID")) && !fees.contains(f))
					fees.add(f);
		if (fees.isEmpty() || fees.size() < r.p("fees_ids").split(",").length) {
			r.fail("缴费项目不存在或已缴清");
			return;
		}
		JSONObject card = payCard(r, bind);
		if (card == null)
			return;
		JSONObject p = new JSONObject();
		String id = Server.newId(), names = "", ids = "";
		BigDecimal due = BigDecimal.ZERO;
		for (JSONObject f : fees) {
			JSONObject h = new JSONObject();
			h.put("id", Server.newId());
			h.put("pay_id", id);
			h.put("uid", r.p("uid"));
			h.put("is_cun_or_pay", "0");
			h.put("fees_id", f.getString("FeesID"));
			h.put("cost_name", f.getString("CostName"));
			h.put("fees_state_date", f.getString("FeesStateDate"));
			h.put("fees_due_date", f.getString("FeesDueDate"));
			h.put("fees_end_date", f.getString("FeesEndDate"));
			h.put("due_amount", f.getString("DueAmount"));
			h.put("debts_amount", f.getString("DebtsAmount"));
			h.put("room_sign", f.getString("RoomSign"));
			h.put("create_time", Server.now());
			Server.table("pay_history").add(h);
			due = due.add(new BigDecimal(f.getString("DebtsAmount")));
			names += (names.isEmpty() ? "" : ",") + f.getString("CostName");
			ids += (ids.isEmpty() ? "" : ",") + f.getString("FeesID");
		}
		p.put("id", id);
		p.put("uid", r.p("uid"));
		p.put("create_time", Server.now());
		p.put("remark1", Server.now().replaceAll("\\D", "") + id);
		p.put("will_amounts", due.setScale(2, RoundingMode.HALF_UP).toPlainString());
		p.put("amounts", charge(card, due).toPlainString());
		p.put("remark2", card.getString("bank_name") + " 尾号" + card.getString("act_id").substring(card.getString("act_id").length() - 4));
		p.put("fees_ids", ids);
		p.put("cost_names", names);
		Server.table("payments").add(p);
		r.ok(id);
	}

	/** Prepays yc into the user's balance, with the chosen card or a savings card bound now. */
	public static void prepay(Server.Req r, boolean bind) {
		JSONObject b = home(r.p("uid"));
		BigDecimal yc;
		try {
			yc = new BigDecimal(r.p("yc").trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			yc = BigDecimal.ZERO;
		}
		if (yc.signum() <= 0) {
			r.fail("请输入预存金额");
			return;
		}
		if (b == null) {
			r.fail("请先绑定小区房屋");
			return;
		}
		JSONObject card = payCard(r, bind);
		if (card == null)
			return;
		card.put("isfitst", "0");
		List<JSONObject> old = Server.where("deposits", "uid", r.p("uid"));
		BigDecimal last = old.isEmpty() ? BigDecimal.ZERO : new BigDecimal(old.get(old.size() - 1).getString("left_amount"));
		JSONObject d = new JSONObject();
		d.put("id", Server.newId());
		d.put("uid", r.p("uid"));
		d.put("last_amount", last.toPlainString());
		d.put("do_amount", yc.toPlainString());
		d.put("left_amount", last.add(yc).toPlainString());
		d.put("order", Server.now().replaceAll("\\D", "") + d.getString("id"));
		d.put("remark2", "");
		d.put("create_time", Server.now());
		d.put("room_sign", b.getString("com_name") + b.getString("floor") + "栋" + b.getString("unit") + "单元" + b.getString("room"));
		Server.table("deposits").add(d);
		JSONObject h = new JSONObject(new HashMap<String, Object>(d));
		h.put("id", Server.newId());
		h.put("yucun_id", d.getString("id"));
		h.put("is_cun_or_pay", "1");
		h.put("bank_id", card.getString("bank_name"));
		h.put("act_id", card.getString("column1"));
		h.put("card_type", "1".equals(card.getString("card_type")) ? "xyk" : "jjk");
		Server.table("pay_history").add(h);
		r.ok(d.getString("id"));
	}
}
