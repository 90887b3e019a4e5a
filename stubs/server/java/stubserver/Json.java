package stubserver;

import static stubserver.StubServer.img;
import static stubserver.StubServer.json;
import static stubserver.StubServer.now;
import static stubserver.StubServer.o;
import static stubserver.StubServer.result;
import static stubserver.StubServer.s;
import static stubserver.StubServer.today;
import static stubserver.StubServer.uptime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.State;

/** The JSON requests, answered as JsonEnterpriseTask and CommentActivity read them. */
final class Json {

	private Json() {}

	static Reply api(Req q, String name, String uid) {
		JsonObject D = State.D;
		String user = q.get("user_id"), uuid = q.get("uuid");
		synchronized (State.class) {
			switch (name) {
				case "check_login_stamp_user_name": {
					String n = State.stampUsers.get(user);
					return n == null ? result("N") : json(o("result", "Y", "name", n.isEmpty() ? null : n));
				}
				case "generate_stamp_userid_name": {
					String id = State.stampIdOfDevice.get(uuid);
					if (id == null) {
						id = Routes.newStampId();
						State.stampUsers.put(id, "");
						if (!uuid.isEmpty()) State.stampIdOfDevice.put(uuid, id);
					}
					return json(o("user_id", id));
				}
				case "insert_user_name":
					if (!State.stampUsers.containsKey(user)) return result("fail");
					State.stampUsers.put(user, q.get("user_name"));
					return result("success");
				case "hb_stamp_list_date": return json(o("stamps", D.get("stamps")));
				case "stamp_on": {
					JsonObject card = State.find("stamps", "stamp_code", q.get("stamp_code"));
					if (card == null || !State.stampUsers.containsKey(user)) return result("N");
					List<String> on = State.stampsOn.computeIfAbsent(user + "|" + s(card, "stamp_code"), k -> new ArrayList<>());
					List<JsonObject> cps = State.stampCoupons.computeIfAbsent(user, k -> new ArrayList<>());
					int need = Integer.parseInt(s(card, "stamp_on_count")), limit = Integer.parseInt(s(card, "stamp_numofuse")), issued = 0;
					for (JsonObject c : cps) if (s(c, "stamp_code").equals(s(card, "stamp_code"))) issued++;
					if (on.size() >= need || (limit > 0 && issued >= limit)) return result("LIMIT");
					on.add(now());
					if (on.size() < need) return result("Y");
					cps.add(o("stamp_code", s(card, "stamp_code"), "isseud_date", now(), "is_use", "0", "used_date", null));
					return result("coupon");
				}
				case "check_activation_stamp": {
					JsonObject card = State.find("stamps", "stamp_code", q.get("stamp_code"));
					List<String> on = State.stampsOn.getOrDefault(user + "|" + q.get("stamp_code"), new ArrayList<>());
					boolean full = card != null && on.size() >= Integer.parseInt(s(card, "stamp_on_count"));
					return json(o("stamp_on_count", on.size(), "stamp_on_date", on, "is_enable", full ? "1" : "0"));
				}
				case "use_stamp_coupon":
					for (JsonObject c : State.stampCoupons.getOrDefault(user, new ArrayList<>()))
						if (s(c, "stamp_code").equals(q.get("stamp_code")) && s(c, "is_use").equals("0")) {
							c.addProperty("is_use", "1");
							c.addProperty("used_date", now());
							State.stampsOn.remove(user + "|" + q.get("stamp_code"));
							return result("Use");
						}
					return result("nonExistent");
				case "hb_stamp_coupon": return json(o("coupons", State.list(el(State.stampCoupons.get(user)))));
				case "stamp2/stamp2_list": {
					JsonArray a = new JsonArray();
					for (JsonObject c : State.list(D.get("stamps2"))) {
						c.addProperty("stamp_on_count", String.valueOf(c.getAsJsonArray("spots").size()));
						c.remove("spots");
						c.remove("mark");
						a.add(c);
					}
					return json(o("stamps", a));
				}
				case "stamp2/check_activation_stamp2": {
					JsonObject card = State.find("stamps2", "idx", q.get("idx"));
					JsonArray marks = new JsonArray();
					if (card != null)
						for (int spot : State.stamp2On.getOrDefault(user + "|" + s(card, "idx"), new ArrayList<>())) {
							JsonArray xy = card.getAsJsonArray("spots").get(spot).getAsJsonArray();
							int[] wh = Media.size(s(card, "mark"), 80, 80);
							marks.add(o("dt_idx", spot + 1, "user_id", user, "st_idx", s(card, "idx"), "x", xy.get(0).getAsString(), "y", xy.get(1).getAsString(), "width", wh[0], "height", wh[1],
									"enable", "1", "img", s(card, "mark"), "stamp_code", s(card, "stamp_code"), "reg_date", today(), "idx", spot + 1, "agent", uid));
						}
					return json(o("result", card == null ? "fail" : "success", "list", marks.toString()));
				}
				case "stamp2/stamp2_on": {   // QR text B_stamp2/stamp2_on/<card idx>[/<spot>], then /{cuid}
					JsonObject card = State.find("stamps2", "idx", q.seg(2));
					if (card == null || !q.get("idx").equals(s(card, "idx")) || !State.stampUsers.containsKey(user)) return result("fail");
					List<Integer> on = State.stamp2On.computeIfAbsent(user + "|" + s(card, "idx"), k -> new ArrayList<>());
					int spots = card.getAsJsonArray("spots").size(), spot = q.seg.length > 4 ? parseInt(q.seg(3), 0) - 1 : 0;
					while (q.seg.length <= 4 && on.contains(spot)) spot++;
					if (spot < 0 || spot >= spots || on.contains(spot)) return result("already");
					on.add(spot);
					return result("success");
				}
				case "stamp2/use_stamp_coupon": {
					JsonObject card = State.find("stamps2", "idx", q.get("idx"));
					List<Integer> on = State.stamp2On.get(user + "|" + q.get("idx"));
					if (card == null || on == null || on.size() < card.getAsJsonArray("spots").size()) return result("fail");
					State.stamp2On.remove(user + "|" + q.get("idx"));
					return result("success");
				}
				case "get_new_coupon": {
					JsonArray a = new JsonArray();
					for (JsonObject c : State.list(D.get("coupons"))) {
						if (c.has("push_only") && !State.couponUse.containsKey("push|" + uuid + "|" + s(c, "idx"))) continue;
						c.remove("push_only");
						c.addProperty("use_count", String.valueOf(State.couponUse.getOrDefault(uuid + "|" + s(c, "idx"), 0)));
						a.add(c);
					}
					return a.size() == 0 ? result("fail") : json(o("result", "success", "list", a));
				}
				case "update_coupon": return useCoupon(State.find("coupons", "idx", q.get("idx")), uuid, uuid + "|" + q.get("idx"));
				case "store2/update_coupon": return useCoupon(storeCoupon(q.get("idx")), uuid, "store|" + q.get("idx"));   // numofuse counts all devices, as get_store2_info shows it
				case "add_new_coupon_push":
					if (State.find("coupons", "idx", q.get("idx")) == null) return result("fail");
					State.couponUse.put("push|" + uuid + "|" + q.get("idx"), 1);
					return result("success");
				case "new_ceo_ios_json": return json(o("result", "success", "list", D.get("ceo1")));
				case "store2/get_store2": {
					JsonArray a = new JsonArray();
					for (JsonObject st : State.list(D.get("stores")))
						a.add(o("store_name", s(st, "store_name"), "store_address", s(st, "store_address"), "img", img(uid, s(st, "img")), "idx", s(st, "idx"),
								"latitude", s(st, "latitude"), "longitude", s(st, "longitude")));
					return a.size() == 0 ? result("zero") : json(o("result", "success", "lists", a));
				}
				case "store2/get_store2_info": {
					JsonObject st = State.find("stores", "idx", q.get("idx"));
					if (st == null) return result("fail");
					JsonObject info = st.deepCopy(), cp = info.has("coupon") ? info.remove("coupon").getAsJsonObject() : null;
					JsonArray imgs = new JsonArray();
					for (JsonElement i : st.getAsJsonArray("imgs")) imgs.add("users/" + uid + "/images/" + i.getAsString());
					info.add("imgs", imgs);
					info.addProperty("img", img(uid, s(st, "img")));
					info.addProperty("coupon", cp == null ? "0" : "1");
					if (cp != null) {
						int used = State.couponUse.getOrDefault("store|" + s(cp, "idx"), 0);
						for (Map.Entry<String, JsonElement> e : cp.entrySet()) info.add(e.getKey(), e.getValue());
						info.addProperty("cp_img", s(cp, "cp_img").isEmpty() ? "" : s(cp, "cp_img"));
						info.addProperty("use_count", String.valueOf(used));
						info.addProperty("isUsing", s(cp, "numofuse").equals("0") || used < Integer.parseInt(s(cp, "numofuse")) ? "1" : "0");
					}
					return json(o("result", "success", "info", info));
				}
				case "point/get_user": {
					if (!State.stampUsers.containsKey(user)) return result("fail");
					return json(o("result", "success", "list", o("back_color", s(D.getAsJsonObject("points"), "back_color"), "point", State.points.getOrDefault(user, 0L), "user_id", user)));
				}
				case "point/saving_point": {
					String pts = s(D.getAsJsonObject("points").getAsJsonObject("kinds"), q.get("kind"));
					if (!State.stampUsers.containsKey(user) || pts.isEmpty()) return result("fail");
					List<JsonObject> log = State.pointLog.computeIfAbsent(user, k -> new ArrayList<>());
					for (JsonObject l : log) if (s(l, "s_type").equals(q.get("kind")) && s(l, "save_date").startsWith(today())) return result("limit");
					log.add(0, o("s_type", q.get("kind"), "save_date", now(), "s_point", pts));
					State.points.merge(user, Long.parseLong(pts), Long::sum);
					return result("success");
				}
				case "point/get_tickets": {
					JsonArray a = new JsonArray();
					for (JsonObject t : State.list(D.getAsJsonObject("points").get("tickets"))) a.add(o("idx", s(t, "idx"), "title", s(t, "title"), "end_date", t.get("end_date")));
					return json(o("result", "success", "list", a));
				}
				case "point/get_point_log": return json(o("result", "success", "list", State.list(el(State.pointLog.get(user)))));
				case "point/get_detail_ticket": {
					for (JsonObject t : State.list(D.getAsJsonObject("points").get("tickets")))
						if (s(t, "idx").equals(q.get("idx"))) return json(o("result", "success", "user_point", State.points.getOrDefault(user, 0L), "list", t));
					return result("fail");
				}
				case "insert_fcm_user": State.log.add(now() + " fcm " + q.p); return result("success");
				case "get_content": return content(q, uid);
				case "get_new_survey": return survey(q.seg(3));
				case "update_survey":
					try {
						State.surveys.put(uuid, JsonParser.parseString(q.json).getAsJsonArray());
						return result("success");
					} catch (Exception e) {
						return result("fail");
					}
				case "reservation/get_reservation": {
					JsonObject r = D.getAsJsonObject("reservation");
					JsonArray closed = r.getAsJsonArray("closed").deepCopy(), mine = new JsonArray();
					for (JsonObject v : State.list(el(State.reservations.get(uuid)))) mine.add(o("start", s(v, "start"), "state", s(v, "state")));
					return json(o("result", "success", "islist", closed.size() > 0 ? "yes" : "no", "list", closed, "ismylist", mine.size() > 0 ? "yes" : "no", "mylist", mine));
				}
				case "reservation/get_reservationinfo": {
					JsonObject r = D.getAsJsonObject("reservation");
					JsonArray persons = new JsonArray();
					for (JsonObject p : State.list(r.get("persons"))) persons.add(s(p, "name"));
					return json(o("result", "success", "time", o("use", "yes", "list", r.get("week")), "person", o("use", persons.size() > 0 ? "yes" : "no", "list", persons)));
				}
				case "reservation/get_reservation_time": {
					String date = q.get("date"), person = q.get("person");
					if (StubServer.parse("yyyy-MM-dd", date) == null) return result("fail");
					JsonObject p = person(person);
					JsonArray taken = new JsonArray();
					for (String t : reserved(date, person)) taken.add(t);
					JsonObject own = p != null && p.has("week") ? o("use", "yes", "list", p.get("week")) : o("use", "no");
					return json(o("result", "success", "list", taken, "time", o("time", own.toString()).toString()));
				}
				case "reservation/add_reservation": {
					Date d = StubServer.parse("yyyy-MM-dd HH:mm:ss", q.get("date"));
					String date = q.get("date"), person = q.get("person");
					if (d == null || q.get("name").isEmpty() || q.get("tel").isEmpty() || !openTimes(date.substring(0, 10), person).contains(date.substring(11, 16))
							|| reserved(date.substring(0, 10), person).contains(date.substring(11, 16))) return result("fail");
					State.reservations.computeIfAbsent(uuid, k -> new ArrayList<>()).add(o("start", date, "state", "1", "person", person, "name", q.get("name"),
							"tel", q.get("tel"), "content", q.get("content")));
					return result("success");
				}
				case "imgMenu2_json": {
					JsonArray a = new JsonArray();
					for (JsonObject m : State.list(D.get("image_menu2"))) { m.addProperty("single_img", img(uid, s(m, "single_img"))); a.add(m); }
					return json(o("result", "success", "list", a));
				}
				case "get_comment": case "get_comment1": case "get_comment2":
					return json(o("result", "success", "list", State.list(el(State.blogComments.get(blog(name) + ":" + q.get("b_idx"))))));
				case "add_comment": case "add_comment1": case "add_comment2": {
					String board = blog(name) + ":" + q.get("b_idx");
					boolean known = false;
					for (JsonObject b : State.list(D.getAsJsonObject("boards").get(String.valueOf(blog(name))))) known |= s(b, "idx").equals(q.get("b_idx"));
					if (!known || q.get("content").trim().isEmpty()) return result("fail");
					State.blogComments.computeIfAbsent(board, k -> new ArrayList<>()).add(o("name", q.get("name"), "content", q.get("content"), "status", "N", "reg_date", today()));
					return result("success");
				}
				case "get_qna": {
					JsonArray a = new JsonArray();
					for (JsonObject x : State.qna)
						if (s(x, "uuid").isEmpty() || s(x, "uuid").equals(uuid))
							a.add(o("is_open", s(x, "is_open"), "b_title", s(x, "b_title"), "b_content", s(x, "b_content"), "date", s(x, "date"), "answer", x.get("answer"), "idx", s(x, "idx")));
					return a.size() == 0 ? result("fail") : json(o("result", "success", "list", a));
				}
				case "insert_question": {
					JsonObject j;
					try { j = JsonParser.parseString(q.json).getAsJsonObject(); } catch (Exception e) { return result("fail"); }
					if (s(j, "b_title").trim().isEmpty() || uuid.isEmpty()) return result("fail");
					State.qna.add(o("idx", ++State.seq, "uuid", uuid, "is_open", "1", "b_title", s(j, "b_title"), "b_content", s(j, "b_content"), "date", today(), "answer", null));
					return result("success");
				}
				case "delete_question":
					return result(State.qna.removeIf(x -> !uuid.isEmpty() && s(x, "uuid").equals(uuid) && s(x, "idx").equals(q.get("idx"))) ? "success" : "fail");
				case "get_hb_sns": return result(s(D, "sns").isEmpty() ? "fail" : s(D, "sns"));
				default:
					if (name.startsWith("tp/template")) {
						JsonElement t = D.getAsJsonObject("templates").get(name.substring(11));
						if (t == null) return result("fail");
						JsonObject r = t.getAsJsonObject().deepCopy();
						r.addProperty("result", "success");
						return json(r);
					}
					return null;
			}
		}
	}

	static JsonElement el(Object v) { return StubServer.el(v); }

	static int parseInt(String s, int def) { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return def; } }

	static int blog(String name) { return name.endsWith("1") ? 7 : name.endsWith("2") ? 8 : 6; }

	static JsonObject storeCoupon(String idx) {
		for (JsonObject st : State.list(State.D.get("stores"))) if (st.has("coupon") && s(st.getAsJsonObject("coupon"), "idx").equals(idx)) return st.getAsJsonObject("coupon");
		return null;
	}

	static JsonObject person(String name) {
		for (JsonObject p : State.list(State.D.getAsJsonObject("reservation").get("persons"))) if (s(p, "name").equals(name)) return p;
		return null;
	}

	/** A device's use of a coupon; numofuse "0" is unlimited. */
	static Reply useCoupon(JsonObject c, String uuid, String key) {
		if (c == null || uuid.isEmpty()) return result("fail");
		int used = State.couponUse.getOrDefault(key, 0), max = parseInt(s(c, "numofuse"), 0);
		if (max > 0 && used >= max) return result("fail");
		State.couponUse.put(key, used + 1);
		return result("success");
	}

	/** Start times "HH:mm" of a date: the person's own week when it has one, else the shop's. */
	static Set<String> openTimes(String date, String person) {
		JsonObject r = State.D.getAsJsonObject("reservation");
		Date d = StubServer.parse("yyyy-MM-dd", date);
		Set<String> out = new HashSet<>();
		if (d == null) return out;
		for (JsonElement c : r.getAsJsonArray("closed")) if (c.getAsString().equals(date)) return out;
		JsonObject p = person(person);
		JsonElement day = (p != null && p.has("week") ? p.get("week") : r.get("week")).getAsJsonArray().get(StubServer.cal(d).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
		if (day.isJsonArray()) for (JsonElement t : day.getAsJsonArray()) out.add(t.getAsString());
		return out;
	}

	/** Start times "HH:mm" already reserved on a date, for that person (any person for ALL_PERSON or none). */
	static Set<String> reserved(String date, String person) {
		Set<String> out = new HashSet<>();
		boolean any = person.isEmpty() || person.equals("ALL_PERSON") || person.equals("担当者未設定");
		for (List<JsonObject> l : State.reservations.values())
			for (JsonObject v : l)
				if (s(v, "start").startsWith(date) && (any || s(v, "person").equals(person))) out.add(s(v, "start").substring(11, 16));
		return out;
	}

	/** One section per kind the request names with Y; each lists the idx (or code, uptime) of what is there now. */
	static Reply content(Req q, String uid) {
		JsonObject D = State.D, r = new JsonObject();
		String[][] boards = {{"news", "1"}, {"news2", "2"}, {"news3", "3"}, {"news4", "4"}, {"news5", "5"}, {"blog", "6"}, {"blog1", "7"}, {"blog2", "8"}};
		for (String[] b : boards) r.add(b[0], section(q, b[0], ids(D.getAsJsonObject("boards").get(b[1]), "idx")));
		r.add("stamp", section(q, "stamp", ids(D.get("stamps"), "idx")));
		JsonArray cat = new JsonArray();
		for (JsonObject b : State.books) if (!"Y".equals(s(b, "secret"))) cat.add(o("code", s(b, "code")));
		r.add("catalogue", section(q, "catalogue", cat));
		JsonArray cp = new JsonArray();
		cp.add(o("uptime", uptime(D.getAsJsonObject("pages").get("coupon"))));
		r.add("coupon", section(q, "coupon", cp));
		r.add("new_coupon", section(q, "new_coupon", ids(D.get("coupons"), "idx")));
		JsonArray acc = new JsonArray();
		for (int i = 1; i <= D.getAsJsonObject("pages").getAsJsonArray("hbaccess").size(); i++) acc.add(o("idx", i, "uptime", uptime(D.getAsJsonObject("pages").getAsJsonArray("hbaccess").get(i - 1))));
		r.add("access", section(q, "access", acc));
		r.add("top_logo", section(q, "top_logo", D.get("top_logo")));
		r.add("point", section(q, "point", D.getAsJsonObject("points").get("settings")));
		return json(r);
	}

	static JsonObject section(Req q, String k, JsonElement list) {
		return q.get(k).equals("Y") ? o("result", "Y", "list", list) : o("result", "N");
	}

	static JsonArray ids(JsonElement arr, String k) {
		JsonArray a = new JsonArray();
		for (JsonObject o : State.list(arr)) a.add(o(k, s(o, k)));
		return a;
	}

	static final String[][] SURVEY_TITLES = {{"name", "名前"}, {"gender", "性別"}, {"age", "年齢"}, {"birthday", "お誕生日"}, {"area", "エリア"}, {"marry", "結婚"}};

	/** A default item this device has answered comes back with the answer preset. */
	static Reply survey(String sn) {
		JsonObject s = State.D.getAsJsonObject("survey").deepCopy(), def = s.getAsJsonObject("default");
		for (JsonObject a : State.list(State.surveys.get(sn)))
			for (String[] t : SURVEY_TITLES)
				if (s(a, "idx").equals("default") && s(a, "title").equals(t[1]) && !s(a, "answer").isEmpty() && def.get(t[0]).getAsString().equals("1"))
					def.addProperty(t[0], s(a, "answer"));
		return json(s);
	}

	/** The products of the notice named by the raw body (its idx); all products for another body. */
	static Reply products(Req q) {
		JsonArray a = new JsonArray(), all = new JsonArray();
		for (JsonObject p : State.list(State.D.get("products"))) {
			p.addProperty("img", img(q.seg(2), s(p, "img")));
			all.add(p);
			if (s(p, "notice").equals(q.raw.trim())) a.add(p);
		}
		return json(o("result", "success", "list", a.size() > 0 ? a : all));
	}

	// ---- https://members.example/regis_member/... --------------------------------------------

	static Reply member(Req q, String name) {
		synchronized (State.class) {
			JsonObject m = State.member(q.get("mb_id"));
			boolean expired = m != null && s(m, "mb_valid_date").compareTo(today()) < 0;
			switch (name) {
				case "check_member_login": return json(o("result", "success", "register", State.D.get("member_register")));
				case "insert_member": {
					if (m != null) return result("exist_id");
					if (q.get("mb_id").trim().isEmpty() || q.get("mb_pw").isEmpty() || q.get("mb_name").trim().isEmpty()) return result("fail");
					Calendar c = Calendar.getInstance();
					c.add(Calendar.YEAR, 1);
					String id = Routes.newStampId();
					State.stampUsers.put(id, q.get("mb_name"));
					State.members.add(o("mb_id", q.get("mb_id"), "mb_pw", q.get("mb_pw"), "mb_name", q.get("mb_name"), "mb_email", q.get("mb_email"), "mb_phone", q.get("mb_phone"),
							"mb_addr", q.get("mb_addr"), "mb_comp", q.get("mb_comp"), "mb_note", q.get("mb_note"),
							"mb_valid_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), "user_id", id));
					return result("success");
				}
				case "login":
					if (m == null) return json(o("result", "fail", "user_id", ""));
					if (!s(m, "mb_pw").equals(q.get("mb_pw"))) return json(o("result", "password", "user_id", ""));
					return json(o("result", expired ? "vaild_date" : "ok", "user_id", s(m, "user_id")));
				case "get_member_info":
					if (m == null) return result("fail");
					if (expired) return result("vaild_date");
					return json(o("result", "success", "img_url", img(q.seg(2), "card_" + s(m, "mb_id") + "_600x360.png"),
							"info", o("mb_id", s(m, "mb_id"), "mb_name", s(m, "mb_name"), "mb_valid_date", s(m, "mb_valid_date"))));
				default: return null;
			}
		}
	}
}
