package stubserver;

import static stubserver.StubServer.HOST;
import static stubserver.StubServer.el;
import static stubserver.StubServer.img;
import static stubserver.StubServer.now;
import static stubserver.StubServer.o;
import static stubserver.StubServer.s;
import static stubserver.StubServer.uptime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.State;
import stubserver.StubServer.X;

/** The requests of the app and their replies. */
final class Routes {

	private Routes() {}

	// ---- names and URL formats fixed by the app's classes EBookData, EBookDataViewer, EBookTask ---------
	/** Book list elements at BookListElement ordinals 1, 6, 32, 36 (EBookData). */
	static final String EL_CATEGORY_FLAG = "iscategory", EL_BOOK = "book", EL_SECRET = "secret", EL_SECRET_USER = "secretuser";
	/** EBookCommonData.getUrlImg() + "/" + code: pages "<page>.jpg" (streamed as bands "<page>/1.jpg".."/5.jpg"), "thumb/<page>.jpg". */
	static String bookBase(String uid, String code) { return HOST + "/users/" + uid + "/books/" + code; }
	/** Cover (EBookData.processCache) and movie thumbnail (processMovie): any absolute URL; these are drawn by files(). */
	static String coverUrl(String uid, String code) { return bookBase(uid, code) + "/cover.jpg"; }
	static String movieThumbUrl(String uid, String idx) { return HOST + "/users/" + uid + "/movies/" + idx + ".jpg"; }
	/** Entry names of the image zip: EBookTask reads getCurrentImgDir()/<page>.jpg after the unzip. */
	static Object[] imgZipEntries(JsonObject b) {
		List<Object> l = new ArrayList<>();
		for (int i = 1; i <= Media.pages(b); i++) {
			l.add(i + ".jpg");
			l.add(Media.encode(Media.page(b, i), false));
		}
		return l.toArray();
	}
	/** Viewer info inside the book element of the single-book reply (EBookDataViewer.processViewer); page ids are page numbers. */
	static void viewerInfo(X x, JsonObject b, String uid) {
		StringBuilder contents = new StringBuilder();
		for (JsonObject c : State.list(b.get("contents"))) contents.append(contents.length() > 0 ? ";" : "").append(s(c, "page")).append(',').append(s(c, "title"));
		x.t("pagecount", Media.pages(b)).t("reverse", s(b, "reverse").isEmpty() ? "N" : s(b, "reverse")).t("contents", contents)
				.t("bgm", s(b, "bgm").isEmpty() ? "" : audioUrl(uid, s(b, "bgm"))).t("bgm_repeat", "Y");
		JsonObject audio = b.has("audio") ? b.getAsJsonObject("audio") : new JsonObject();
		for (int i = 1; i <= Media.pages(b); i++) {
			x.o("page").t("idx", i).t("id", i).t("width", Media.width(b)).t("height", Media.height(b) / 5 * 5);
			if (audio.has(String.valueOf(i))) x.t("audio", audioUrl(uid, audio.get(String.valueOf(i)).getAsString()));
			for (JsonObject l : State.list(b.get("links")))
				if (s(l, "page").equals(String.valueOf(i)))
					x.o("link").t("type", s(l, "type")).t("x", s(l, "x")).t("y", s(l, "y")).t("w", s(l, "w")).t("h", s(l, "h")).t("url", s(l, "url")).c("link");
			x.c("page");
		}
	}
	// ---------------------------------------------------------------------------------------------------

	static String audioUrl(String uid, String name) { return HOST + "/users/" + uid + "/audio/" + name; }

	static final String[] BOOK_FIELDS = {"code", "title", "publisher", "author", "summary", "costType", "bookType", "downloadWay", "islandhold",
			"landpagecount", "per", "upfiletime", "isnew", "category", "registed_date", "download_count"};

	static Reply route(Req q) throws Exception {
		String top = q.seg(0);
		switch (top) {
			case "forapp": return api(q, q.seg(1));
			case "forapp_stamp2": case "forapp_tp": case "forapp_point": case "forapp_reservation": case "forapp_store2":
				return api(q, top.substring(7) + "/" + q.seg(1));
			case "regis_member": return Json.member(q, q.seg(1));
			case "users": return files(q);
			case "images": return new Reply(200, "image/png", Media.card(64, 64, q.path.substring(q.path.lastIndexOf('/') + 1), true));
			case "intro": return html("Sample Co.", "Catalogues, coupons and news of Sample Co. in one app.");
			case "route": return html("Shared page", "Book " + q.get("code") + ", page " + q.get("page"));
			default: return null;
		}
	}

	static Reply html(String title, String body) {
		return Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + Media.esc(title) + "</title></head><body><h1>"
				+ Media.esc(title) + "</h1><p>" + Media.esc(body) + "</p></body></html>");
	}

	// ---- XML API -----------------------------------------------------------------------------

	static Reply api(Req q, String name) throws Exception {
		JsonObject D = State.D;
		String uid = q.seg(2);
		switch (name) {
			case "route": return html("Shared page", "Book " + q.get("code") + ", page " + q.get("page"));            // the viewer's mail link (V11)
			case "hb_template": return new X().t("template_key", s(D, "template_key")).done();
			case "hb_footerMenu_1": return menuList(new X(), D.get("footer"), true).done();
			case "booklist": return bookList(q);
			case "get_book": {   // the book's detail and the viewer info
				X x = new X();
				JsonObject b = State.book(q.get("code"));
				if (b != null) book(x, b, "sampleUser", true);
				return x.done();
			}
			case "category_list": return categories();
			case "get_list_movie": return movies(q);
			case "get_list_board": return board(q, 1);
			case "get_list_news2": case "get_list_news3": case "get_list_news4": case "get_list_news5":
				return board(q, name.charAt(name.length() - 1) - '0');
			case "get_list_blog": return board(q, 6);
			case "get_list_blog1": return board(q, 7);
			case "get_list_blog2": return board(q, 8);
			case "get_list_product_notifi": return board(q, 9);
			case "get_cus_product_list": return uid.isEmpty() ? board(q, 10) : Json.products(q);
			case "check_login": {
				JsonObject a = State.find("accounts", "id", q.seg(2));
				boolean ok = a != null && s(a, "pw").equals(q.seg(3));
				return new X().t("result", ok ? "true" : "false").t("agent_code", ok ? s(a, "agent_code") : "").done();
			}
			case "check_login_agent_new": case "check_login_agent": {
				JsonObject a = State.find("accounts", "id", q.get("agent"));
				if (a == null || !s(a, "pw").equals(q.get("agent_code"))) return new X().t("result", "N").done();
				if (!s(a, "login_key").isEmpty() && !s(a, "login_key").equals(q.get("login_key"))) return new X().t("result", "key_false").done();
				return new X().t("result", "Y").t("agent_code", s(a, "agent_code")).done();
			}
			case "check_secret": return new X().raw(q.get("p").equals(s(D, "secret_key")) ? "Y" : "N").done();
			case "search": return search(q);
			case "get_comment_list": return comments(q);
			case "insert_book_comment": case "update_book_comment": case "delete_book_comment":
				return new X().raw(comment(q, name) ? "Y" : "N").done();
			case "zip_download_img": case "zip_download_audio": {
				JsonObject b = State.book(q.get("code"));
				String u = q.get("uid");
				boolean img = name.endsWith("img");
				String url = "";
				if (img && b != null && "HTML".equals(s(b, "bookType")) && !"S".equals(s(b, "downloadWay"))) url = HOST + "/users/" + u + "/zip/" + s(b, "code") + ".zip";
				if (!img) url = b != null && (b.has("audio") || b.has("bgm")) ? HOST + "/users/" + u + "/zip/" + s(b, "code") + "_audio.zip" : "N";
				return new X().t("zip_url", url).done();
			}
			case "count": {
				JsonObject b = State.book(q.get("code"));
				synchronized (State.class) { if (b != null) b.addProperty("download_count", String.valueOf(Integer.parseInt(s(b, "download_count")) + 1)); }
				return logged(q, name);
			}
			case "user_log": case "insert_key": case "delete_key": return logged(q, name);
			case "imgMenu": {
				X x = new X();
				for (JsonObject m : State.list(D.get("image_menu"))) x.t("single_img", img(uid, s(m, "img"))).t("single_title", s(m, "title")).t("single_data", s(m, "data"));
				return x.done();
			}
			case "hb_tel": return new X().t("tel", s(D, "tel")).done();
			case "hb_tel1": return new X().t("tel", s(D, "tel1")).done();
			case "hb_email": return new X().t("email", s(D, "email")).done();
			case "company": case "hb_store": case "ceo": case "philo": case "Intro": case "fee": case "hb_menu1": case "hb_menu2": case "hb_menu3":
			case "pedi": case "business": case "employee_an": case "coupon": case "photogallery":
				return page(D.getAsJsonObject("pages").get(name), uid);
			case "hbaccess": {
				JsonArray a = D.getAsJsonObject("pages").getAsJsonArray("hbaccess");
				int i = q.num("index", 1);
				return i >= 1 && i <= a.size() ? page(a.get(i - 1), uid) : new X().done();
			}
			case "business_an": return page(D.getAsJsonObject("pages").get(q.seg(3).isEmpty() ? name : name + "/" + q.seg(3)), uid);
			case "photogallerylist": return page(D.getAsJsonObject("pages").getAsJsonObject("photogallerylist").get(q.get("idx")), q.get("agent"));
			case "hb_menu_survey": return menuList(new X().t("uptime", uptime(D.get("side_menu"))), D.get("side_menu"), false).done();
			case "top_screen": return page(o("single_img", "top_" + q.seg(4) + ".jpg"), uid);
			case "homepage": case "reser": case "registration": case "hb_facebook": case "hb_twitter": case "hb_instagram": case "hb_shopping_mall": case "hb_shop":
				return link(D.getAsJsonObject("links").getAsJsonObject(name), "");
			case "hb_webView1": case "hb_webView2": case "hb_webView3": case "hb_webView4": case "hb_webView5": case "hb_webView6":
				return link(D.getAsJsonObject("links").getAsJsonObject("hb_webView"), name.substring(10));
			case "hb_url": return link(D.getAsJsonObject("links").getAsJsonObject("hb_url"), "_" + q.seg(3));
			case "htmlviewlist_json": return link(D.getAsJsonObject("links").getAsJsonObject("htmlviewlist_json"), q.seg(3));
			default: return Json.api(q, name, uid);
		}
	}

	static Reply logged(Req q, String name) {
		synchronized (State.class) { State.log.add(StubServer.now() + " " + name + " " + q.p); }
		return new X().raw("Y").done();
	}

	static X menuList(X x, JsonElement entries, boolean wrap) {
		for (JsonObject m : State.list(entries)) {
			if (wrap) x.o("list");
			x.t("key_name", s(m, "key_name")).t("name", s(m, "name")).t("icon", s(m, "icon"));
			if (wrap) x.c("list");
		}
		return x;
	}

	/** An enterprise page: its uptime, then its content in data order; image names become full URLs. */
	static Reply page(JsonElement content, String uid) {
		if (content == null) return new X().done();
		JsonElement c = content.deepCopy();
		fullImages(c, uid.isEmpty() ? "sampleUser" : uid, "");
		return new X().t("uptime", uptime(content)).tree("_", c).done();
	}

	/** single_img, img2 and the img of an img_set_first are sent as full URLs; other images (gallery covers) as names. */
	private static void fullImages(JsonElement e, String uid, String parent) {
		if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) fullImages(i, uid, parent);
		if (!e.isJsonObject()) return;
		for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
			String k = en.getKey();
			if (en.getValue().isJsonPrimitive() && (k.equals("single_img") || k.equals("img2") || (k.equals("img") && parent.equals("img_set_first"))))
				en.setValue(el(img(uid, en.getValue().getAsString())));
			else fullImages(en.getValue(), uid, k);
		}
	}

	static Reply link(JsonObject l, String suffix) {
		X x = new X();
		for (Map.Entry<String, JsonElement> e : l.entrySet()) {
			String v = e.getValue().getAsString();
			x.t(e.getKey(), e.getKey().equals("web_type") || suffix.isEmpty() ? v : v.replaceFirst("\\.html$", suffix + ".html"));
		}
		return x.done();
	}

	// ---- books --------------------------------------------------------------------------------------------

	static void book(X x, JsonObject b, String uid, boolean viewer) {
		String code = s(b, "code"), type = s(b, "bookType");
		x.o(EL_BOOK);
		for (String k : BOOK_FIELDS) x.t(k, s(b, k));
		x.t("pdfLink", type.equals("PDF") ? bookBase(uid, code) + "/book.pdf" : "")
				.t("mainData", type.equals("MS") ? bookBase(uid, code) + "/book.docx" : type.equals("EPUB") ? bookBase(uid, code) + "/book.epub" : "")
				.t("cover", coverUrl(uid, code)).t("agent", uid).t(EL_SECRET, s(b, "secret").isEmpty() ? "N" : s(b, "secret"));
		if (viewer) viewerInfo(x, b, uid);
		x.c(EL_BOOK);
	}

	static Reply bookList(Req q) {
		String uid = q.get("uid"), mode = q.get("bookmode"), word = q.get("search").toLowerCase(), sort = q.get("sort");
		List<JsonObject> l = new ArrayList<>();
		synchronized (State.class) {
			for (JsonObject b : State.books) {
				boolean secret = "Y".equals(s(b, "secret"));
				if (!(mode.equals("3") || mode.equals("2") == secret)) continue;
				if (!word.isEmpty() && !(s(b, "title") + " " + s(b, "author") + " " + s(b, "publisher") + " " + s(b, "summary")).toLowerCase().contains(word)) continue;
				if (q.p.containsKey("category") && !inCategory(s(b, "category"), q.get("category"))) continue;
				l.add(b.deepCopy());
			}
		}
		if (!sort.isEmpty()) {
			Comparator<JsonObject> c = sort.equals("download_count") ? Comparator.comparingInt(b -> Integer.parseInt(s(b, "download_count"))) : StubServer.by(sort);
			l.sort(q.get("order").equals("desc") ? c.reversed() : c);
		}
		JsonObject a = State.find("accounts", "id", uid);
		X x = new X().t(EL_CATEGORY_FLAG, State.D.getAsJsonArray("categories").size() > 0 ? "Y" : "N").t(EL_SECRET_USER, a != null && "Y".equals(s(a, "secret_user")) ? "Y" : "N");
		for (JsonObject b : l) book(x, b, uid.isEmpty() ? "sampleUser" : uid, false);
		return x.done();
	}

	static JsonObject category(String idx) { return State.find("categories", "idx", idx); }

	static boolean inCategory(String cat, String idx) {
		for (int n = 0; n < 20 && !cat.isEmpty() && !cat.equals("0"); n++) {
			if (cat.equals(idx)) return true;
			JsonObject c = category(cat);
			cat = c == null ? "" : s(c, "parent_idx");
		}
		return false;
	}

	static Reply categories() {
		X x = new X();
		for (JsonObject c : State.list(State.D.get("categories"))) {
			int depth = 0;
			for (String p = s(c, "idx"); !p.isEmpty() && !p.equals("0") && depth < 20; depth++) { JsonObject pc = category(p); p = pc == null ? "" : s(pc, "parent_idx"); }
			x.o("category").t("idx", s(c, "idx")).t("name", s(c, "name")).t("parent_idx", s(c, "parent_idx")).t("depth", depth).c("category");
		}
		return x.done();
	}

	static Reply movies(Req q) {
		JsonElement m = State.D.get("movies");
		X x = new X().t("uptime", uptime(m));
		if (q.get("onlyuptime").equals("Y")) return x.done();
		String uid = q.get("agent").isEmpty() ? "sampleUser" : q.get("agent");
		for (JsonObject v : State.list(m))
			x.o("movie").t("idx", s(v, "idx")).t("thumb", movieThumbUrl(uid, s(v, "idx"))).t("title", s(v, "title")).t("url", s(v, "url")).t("date", s(v, "date")).c("movie");
		return x.done();
	}

	/** Boards 1 and news 2-5, blogs 6-8, product notices 9, products 10; newest first, page by page. */
	static Reply board(Req q, int n) {
		List<JsonObject> l = State.list(n == 10 ? State.D.get("products") : State.D.getAsJsonObject("boards").get(String.valueOf(n)));
		l.sort(StubServer.by("date").reversed());
		synchronized (State.class) {
			for (JsonObject b : l) b.addProperty("comment_cnt", String.valueOf(State.blogComments.getOrDefault(n + ":" + s(b, "idx"), new ArrayList<>()).size()));
		}
		X x = new X();
		int rp = Math.max(1, q.num("rp", 13)), page = Math.max(1, q.num("page", 1));
		if (!q.get("onlyuptime").equals("Y")) x.t("total_page", Math.max(1, (l.size() + rp - 1) / rp));
		x.t("uptime", uptime(l));
		if (q.get("onlyuptime").equals("Y")) return x.done();
		String uid = q.get("agent").isEmpty() ? "sampleUser" : q.get("agent");
		for (JsonObject b : l.subList(Math.min(l.size(), (page - 1) * rp), Math.min(l.size(), page * rp))) {
			x.o("board").t("idx", s(b, "idx")).t("title", s(b, "title")).t("date", s(b, "date"));
			if (!q.get("contents").equals("no")) x.t("content", s(b, "content"));
			x.t("comment_cnt", s(b, "comment_cnt"));
			if (!s(b, "img").isEmpty()) x.t("img_src", img(uid, s(b, "img"))).t("img_url", img(uid, s(b, "img")));
			x.t("view_type", "0").c("board");
		}
		return x.done();
	}

	/** One Glyph per character of each hit, in page coordinates with the origin at the bottom left. */
	static Reply search(Req q) {
		JsonObject b = State.book(q.get("code"));
		String kw = q.get("keyword").toLowerCase();
		X x = new X();
		if (b == null || kw.isEmpty()) return x.done();
		int[] lay = Media.layout(b);
		int h = Media.height(b);
		StringBuilder lines = new StringBuilder();
		for (int p = 1; p <= Media.pages(b); p++) {
			StringBuilder glyphs = new StringBuilder(), texts = new StringBuilder();
			List<String> ls = Media.lines(b, p);
			for (int li = 0; li < ls.size(); li++)
				for (int ci = ls.get(li).toLowerCase().indexOf(kw); ci >= 0; ci = ls.get(li).toLowerCase().indexOf(kw, ci + 1)) {
					for (int k = 0; k < kw.length(); k++)
						glyphs.append("<Glyph c=\"").append(Media.esc(ls.get(li).charAt(ci + k)).replace("\"", "&quot;")).append("\" h=\"").append(lay[3]).append("\" x=\"")
								.append(lay[0] + (ci + k) * lay[2]).append("\" y=\"").append(h - lay[1] - (li + 1) * lay[3]).append("\" w=\"").append(lay[2]).append("\"/>");
					texts.append("<Text>").append(Media.esc(ls.get(li))).append("</Text>");
				}
			if (glyphs.length() == 0) continue;
			x.b.append("<Page id=\"").append(p).append("\" w=\"").append(Media.width(b)).append("\" h=\"").append(h).append("\">").append(glyphs).append("</Page>");
			lines.append("<Page id=\"").append(p).append("\">").append(texts).append("</Page>");
		}
		x.b.append("<response_line>").append(lines).append("</response_line>");
		return x.done();
	}

	/** The comments of a book, newest first; comment_page and rp page them. */
	static Reply comments(Req q) {
		List<JsonObject> l;
		synchronized (State.class) { l = new ArrayList<>(State.bookComments.getOrDefault(q.get("code"), new ArrayList<>())); }
		java.util.Collections.reverse(l);
		int rp = q.num("rp", l.size() == 0 ? 1 : l.size()), page = Math.max(1, q.num("comment_page", 1));
		X x = new X();
		for (JsonObject c : l.subList(Math.min(l.size(), (page - 1) * rp), Math.min(l.size(), page * rp)))
			x.o("comment").t("idx", s(c, "idx")).t("user_id", s(c, "user_id")).t("user_name", s(c, "user_name")).t("date", s(c, "date")).t("content", s(c, "content")).c("comment");
		return x.done();
	}

	/** param is CommentUtil's JSON; only the writer (user_id) may change or delete a comment. */
	static boolean comment(Req q, String name) {
		JsonObject j;
		try { j = JsonParser.parseString(q.get("param").isEmpty() ? q.json : q.get("param")).getAsJsonObject(); } catch (Exception e) { return false; }
		synchronized (State.class) {
			if (name.startsWith("insert")) {
				if (State.book(s(j, "code")) == null || s(j, "content").trim().isEmpty()) return false;
				State.bookComments.computeIfAbsent(s(j, "code"), k -> new ArrayList<>()).add(o("idx", ++State.seq, "user_id", s(j, "user_id"),
						"user_name", s(j, "user_name"), "date", now().substring(0, 16), "content", s(j, "content")));
				return true;
			}
			for (List<JsonObject> l : State.bookComments.values())
				for (JsonObject c : l)
					if (s(c, "idx").equals(s(j, "idx")) && s(c, "user_id").equals(s(j, "user_id"))) {
						if (name.startsWith("delete")) l.remove(c);
						else c.addProperty("content", s(j, "content"));
						return true;
					}
			return false;
		}
	}

	// ---- files under /users/<uid>/... --------------------------------------------------------------------

	static Reply files(Req q) throws Exception {
		String kind = q.seg(2), name = q.seg(q.seg.length - 1);
		boolean png = name.toLowerCase().endsWith(".png");
		switch (kind) {
			case "images": {
				int[] wh = Media.size(name, 320, 240);
				return new Reply(200, png ? "image/png" : "image/jpeg", Media.card(wh[0], wh[1], name.replaceFirst("\\.\\w+$", ""), png));
			}
			case "movies": {
				JsonObject m = State.find("movies", "idx", name.replaceFirst("\\.\\w+$", ""));
				return m == null || !name.endsWith(".jpg") ? null : new Reply(200, "image/jpeg", Media.card(320, 180, s(m, "title"), false));
			}
			case "audio": return new Reply(200, "audio/wav", Media.wav(name));
			case "html": return html(name, "A page of Sample Co.");
			case "zip": {
				JsonObject b = State.book(name.replaceFirst("(_audio)?\\.zip$", ""));
				if (b == null) return null;
				if (!name.endsWith("_audio.zip")) return new Reply(200, "application/zip", Media.zip(imgZipEntries(b)));
				List<Object> l = new ArrayList<>();
				List<String> names = new ArrayList<>();
				if (b.has("audio")) for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("audio").entrySet()) names.add(e.getValue().getAsString());
				if (b.has("bgm")) names.add(s(b, "bgm"));
				for (String n : names) { l.add(n); l.add(Media.wav(n)); }
				return new Reply(200, "application/zip", Media.zip(l.toArray()));
			}
			case "books": return bookFile(q);
			default: return null;
		}
	}

	/** Anything under a book: cover, thumb/<n>, <n> (whole page), <n>/<band 1-5>, book.pdf, book.docx, book.epub. */
	static Reply bookFile(Req q) {
		JsonObject b = State.book(q.seg(3));
		if (b == null) return null;
		String rest = String.join("/", java.util.Arrays.copyOfRange(q.seg, 4, q.seg.length));
		if (rest.endsWith(".pdf")) return new Reply(200, "application/pdf", Media.pdf(b));
		if (rest.endsWith(".docx")) return new Reply(200, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", Media.docx(b));
		if (rest.endsWith(".epub")) return new Reply(200, "application/epub+zip", Media.epub(b));
		List<Integer> n = new ArrayList<>();
		for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(rest); m.find(); ) n.add(Integer.parseInt(m.group()));
		if (rest.contains("cover")) return new Reply(200, "image/jpeg", Media.thumb(b, 1, 300));
		if (n.isEmpty() || n.get(0) < 1 || n.get(0) > Media.pages(b)) return null;
		if (rest.contains("thumb")) return new Reply(200, "image/jpeg", Media.thumb(b, n.get(0), 150));
		if (n.size() > 1) return new Reply(200, "image/jpeg", Media.band(b, n.get(0), n.get(1)));
		return new Reply(200, "image/jpeg", Media.encode(Media.page(b, n.get(0)), false));
	}

	static String newStampId() {
		Random r = new Random();
		String id;
		do { id = String.valueOf(100000 + r.nextInt(900000)); } while (State.stampUsers.containsKey(id));
		return id;
	}
}
