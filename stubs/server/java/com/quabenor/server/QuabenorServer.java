/*
 * Stands in for the app's backend: a small HTTP server (JDK HttpServer) answering the calls of
 * QuabenorApi from an in-memory store seeded from seed.json on the class path. It also serves
 * generated avatars (/img/<n>.png) and resume attachments (/file/<name>) at its own address.
 */
package com.quabenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Serves a JSON API over HTTP from an in-memory table store loaded from seed.json, plus generated
 * PNG avatars and plain-text resume attachments. Every request passes through handle, which, under
 * the server's lock, picks the reply kind by path prefix. For API calls it merges query and form
 * parameters and asks answer. answer first serves the public paths, then finds the caller by token
 * and serves the signed-in paths. Replies are maps tagged by className as success or fail, and a
 * null reply becomes a 404. Tables are lists of maps changed in place, and resumes and received
 * sends are addressed by MD5 keys derived from their uid or id.
 */
public class QuabenorServer {
	/**
	 * Rows per page used by pageOf, so page 1 covers rows 0 to 19.
	 */
	private static final int PAGE = 20;
	/**
	 * Paths that need a token, each wrapped in commas so answer can match a whole path with
	 * contains; any other unknown path without a token gives 404 instead of a fail reply.
	 */
	private static final String SIGNED_IN = ",job/collect,job/collected,job/mine,job/republish,resume/mine,resume/send,"
			+ "messages,notifications,letters,letter/send,received,suggest,resume,resume/collect,resume/fee,"
			+ "resume/contact,received/see,received/rate,";
	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpServer http;
	/**
	 * Tables by name, each a list of row maps as parsed from seed.json; handle reads and writes
	 * them only inside its synchronized block.
	 */
	private Map<String, Object> db;
	/**
	 * Root URL built from the latest request's Host header, used in avatar, icon and attachment
	 * links.
	 */
	private String base;

	@SuppressWarnings("unchecked")
	private QuabenorServer(int port) throws IOException {
		InputStream in = QuabenorServer.class.getResourceAsStream("/seed.json");
		db = mapper.readValue(in, Map.class);
		in.close();
		// Gives each resume owner without a user row a user with zero coins and token token-<uid>,
		// so views that look up a poster's name or avatar find a row.
		for (Map<String, Object> r : rowsOf("resumes")) {
			if (user(intOf(r, "uid")) == null) {
				rowsOf("users").add(row("uid", r.get("uid"), "name", r.get("name"), "coins", 0, "token",
						"token-" + r.get("uid")));
			}
		}
		// Backlog 0 leaves the system default; port 0 binds a free port, which port() then
		// reports.
		http = HttpServer.create(new InetSocketAddress(port), 0);
		// Each exchange is closed in finally, even when handle throws.
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public static QuabenorServer start(int port) throws IOException {
		return new QuabenorServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		// The first argument is the port, otherwise 8080.
		QuabenorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Quabenor server on http://localhost:" + server.port() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		// Drops the leading slash, so /job/collect becomes job/collect, the key answer switches
		// on.
		String path = ex.getRequestURI().getPath().substring(1);
		String type = "application/json; charset=UTF-8";
		byte[] body;
		// One lock guards every table and base, so requests are served one at a time against the
		// store.
		synchronized (this) {
			base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if (path.startsWith("img/")) {
				type = "image/png";
				// The colour comes from the path's hash, so the same image path always gives the
				// same picture.
				body = png(path.hashCode());
			} else if (path.startsWith("file/")) {
				type = "application/octet-stream";
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + path.substring(5));
				// The name after file/ is matched against the attach field of resumes; no match
				// leaves body null and answers 404.
				Map<String, Object> r = find("resumes", "attach", path.substring(5));
				body = r == null ? null : ("简历：" + r.get("name") + "\n" + experience(r)).getBytes("UTF-8");
			} else {
				ByteArrayOutputStream form = new ByteArrayOutputStream();
				ex.getRequestBody().transferTo(form);
				// Query and body are joined with & and parsed as one form, so a body field put
				// later wins over a query field of the same name. With no query, getRawQuery gives
				// null and the text starts with null&, a pair without = that params drops.
				Object reply = answer(path, params(ex.getRequestURI().getRawQuery() + "&" + form.toString("UTF-8")));
				body = reply == null ? null : mapper.writeValueAsBytes(reply);
			}
		}
		// A null body answers 404 with no content, the -1 length meaning no body.
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String path, Map<String, String> p) {
		// Any logintype other than sina counts as qq; the value also names the users column that
		// holds the openid.
		String platform = "sina".equals(p.get("logintype")) ? "sina" : "qq";
		switch (path) {
		case "login":
			Map<String, Object> known = find("users", platform, p.get("openid"));
			// An unknown account answers className nouser rather than fail, so the client can tell
			// it apart from an error.
			return known == null ? row("className", "nouser", "message", "用户不存在")
					: ok("token", known.get("token"), "uid", known.get("uid"));
		case "register":
			if (find("users", platform, p.get("openid")) != null) {
				return fail("该帐号已注册");
			}
			// The new uid is one above the largest, e.g. 7 after uids 3 and 6; the openid is
			// stored under the platform column so login finds it.
			Map<String, Object> added = row("uid", max("users", "uid") + 1, "name", p.get("name"), "email",
					p.get("email"), "intro", p.get("intro"), "sex", p.get("sex"), "avatar", p.get("head"), "coins", 0,
					"token", UUID.randomUUID().toString(), platform, p.get("openid"));
			rowsOf("users").add(added);
			return ok("token", added.get("token"), "uid", added.get("uid"));
		case "keywords":
			return ok("keywords", db.get("keywords"));
		case "jobs":
			List<Map<String, Object>> jobs = new ArrayList<>();
			for (Map<String, Object> j : rowsOf("jobs")) {
				if (matches(j, p.get("city"), p.get("keyword"), "position", "department")) {
					jobs.add(j);
				}
			}
			return jobList(jobs, p);
		case "job":
			Map<String, Object> job = find("jobs", "id", p.get("id"));
			return job == null ? fail("职位不存在") : ok("job", jobView(job));
		case "resumes":
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> r : rowsOf("resumes")) {
				if (matches(r, p.get("city"), p.get("keyword"), "job", "want", "company", "name")) {
					found.add(r);
				}
			}
			// orderby is field:direction; the appended colon ensures two entries, so workage gives
			// [workage, ""] and sorts descending, workage:asc ascending. Only workage and
			// updatetime sort; a missing or other value keeps store order.
			String[] order = (p.get("orderby") + ":").split(":", -1);
			Comparator<Map<String, Object>> by = order[0].equals("workage")
					? Comparator.comparing(r -> intOf(r, "workage"))
					: Comparator.comparing(r -> (String) r.get("updated"));
			if (order[0].equals("workage") || order[0].equals("updatetime")) {
				found.sort(order[1].equals("asc") ? by : by.reversed());
			}
			// A signed-in viewer sets each row's iscollect; without a token it stays 0.
			return resumeList(found, p, find("users", "token", p.get("token")));
		case "resume/collected":
			List<Map<String, Object>> collected = new ArrayList<>();
			for (Map<String, Object> c : rowsOf("talentcolls")) {
				if (String.valueOf(c.get("uid")).equals(p.get("uid"))) {
					// Inserting at the front lists the latest collection first, since talentcolls
					// rows are appended in order.
					collected.add(0, find("resumes", "uid", c.get("resume")));
				}
			}
			return resumeList(collected, p, user(Integer.parseInt(p.get("uid"))));
		}
		// Every path below needs a caller, chosen by the token parameter.
		Map<String, Object> me = find("users", "token", p.get("token"));
		if (me == null) {
			return SIGNED_IN.contains("," + path + ",") ? fail("请先登录") : null;
		}
		int uid = intOf(me, "uid");
		// md5key is resolved both ways up front: to a resume uid when it equals md5 of
		// resume-<uid>, and to a send when it equals md5 of send-<id>; each is null when nothing
		// matches.
		Map<String, Object> resume = find("resumes", "uid", resumeUid(p.get("md5key")));
		Map<String, Object> send = sendByKey(p.get("md5key"));
		switch (path) {
		case "job/collect":
			Map<String, Object> job = find("jobs", "id", p.get("id"));
			if (job == null) {
				return fail("职位不存在");
			}
			// A user collects a job at most once.
			if (has("jobcolls", uid, "job", job.get("id"))) {
				return fail("已经收藏过该职位");
			}
			rowsOf("jobcolls").add(row("uid", uid, "job", job.get("id")));
			return ok();
		case "job/collected":
			List<Object> colls = new ArrayList<>();
			for (Map<String, Object> c : rowsOf("jobcolls")) {
				Map<String, Object> j = find("jobs", "id", c.get("job"));
				// Front insertion puts the most recently collected job first.
				if (intOf(c, "uid") == uid && j != null) {
					colls.add(0, row("jobId", j.get("id"), "position", j.get("position"), "department",
							j.get("department"), "city", j.get("city")));
				}
			}
			return ok("jobcolls", pageOf(colls, p));
		case "job/mine":
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> j : rowsOf("jobs")) {
				if (intOf(j, "uid") == uid) {
					mine.add(j);
				}
			}
			return jobList(mine, p);
		case "job/republish":
			Map<String, Object> own = find("jobs", "id", p.get("id"));
			if (own == null || intOf(own, "uid") != uid) {
				return fail("只能重新发布自己的职位");
			}
			// Republishing only sets the date to now, which moves the job to the top of
			// newestFirst lists.
			own.put("date", now());
			return ok("message", "发布成功");
		case "resume/mine":
			Map<String, Object> mineResume = find("resumes", "uid", uid);
			String attach = mineResume == null ? null : (String) mineResume.get("attach");
			// attach is a full download URL under base, or the text no when the resume has no
			// attachment.
			return ok("online", mineResume == null ? null : resumeView(mineResume, me), "attach",
					attach == null ? "no" : base + "file/" + attach);
		case "resume/send":
			Map<String, Object> target = find("jobs", "id", p.get("id"));
			Map<String, Object> sender = find("resumes", "uid", uid);
			if (target == null) {
				return fail("职位不存在");
			}
			// By precedence this reads: no resume, or an attachment send from a resume with no
			// attach file.
			if (sender == null || "attach".equals(p.get("type")) && sender.get("attach") == null) {
				return fail("请先完善简历");
			}
			// A new send starts at rate 0, meaning not yet seen by the job's poster.
			rowsOf("sends").add(row("id", max("sends", "id") + 1, "from", uid, "job", target.get("id"), "type",
					p.get("type"), "rate", 0, "date", now()));
			return ok("message", "简历发送成功");
		case "messages":
			return ok("objList", pageOf(messages(uid), p));
		case "notifications":
			List<Map<String, Object>> notes = new ArrayList<>();
			for (Map<String, Object> n : rowsOf("notifications")) {
				if (intOf(n, "uid") == uid && String.valueOf(n.get("type")).equals(p.get("type"))) {
					notes.add(n);
				}
			}
			List<Object> noteRows = new ArrayList<>();
			// Only notifications on the page served are marked read; later pages keep their unread
			// state.
			for (Map<String, Object> n : pageOf(newestFirst(notes), p)) {
				n.put("read", true);
				noteRows.add(row("message", n.get("message"), "createtime", n.get("date")));
			}
			return ok("objList", noteRows);
		case "letters":
			int other = Integer.parseInt(p.get("uid"));
			List<Map<String, Object>> pair = new ArrayList<>();
			for (Map<String, Object> l : rowsOf("letters")) {
				// Letters in either direction between the caller and the peer uid.
				if (intOf(l, "from") == uid && intOf(l, "to") == other
						|| intOf(l, "from") == other && intOf(l, "to") == uid) {
					pair.add(l);
				}
			}
			List<Object> letterRows = new ArrayList<>();
			for (Map<String, Object> l : pageOf(newestFirst(pair), p)) {
				// Only letters addressed to the caller become read.
				if (intOf(l, "to") == uid) {
					l.put("read", true);
				}
				letterRows.add(row("fromuid", l.get("from"), "touid", l.get("to"), "content", l.get("content"),
						"createdate", l.get("date"), "fuavatar", avatar(intOf(l, "from")), "tuavatar",
						avatar(intOf(l, "to"))));
			}
			return ok("objList", letterRows);
		case "letter/send":
			// The peer must exist and the content must be non-empty.
			if (user(Integer.parseInt(p.get("uid"))) == null || p.getOrDefault("content", "").isEmpty()) {
				return fail("发送失败");
			}
			rowsOf("letters").add(row("from", uid, "to", Integer.parseInt(p.get("uid")), "content", p.get("content"),
					"date", now(), "read", false));
			return ok();
		case "received":
			List<Object> received = new ArrayList<>();
			for (Map<String, Object> s : pageOf(newestFirst(sendsTo(uid)), p)) {
				received.add(sendView(s));
			}
			return ok("objList", received);
		case "suggest":
			rowsOf("feedback").add(row("uid", uid, "content", p.get("content"), "date", now()));
			return ok();
		case "resume":
			return resume == null ? fail("简历不存在") : ok("resume", resumeView(resume, me));
		case "resume/collect":
			if (resume == null) {
				return fail("简历不存在");
			}
			Object key = resume.get("uid");
			if (has("talentcolls", uid, "resume", key)) {
				// A toggle: an existing collection is removed and answers collect 0, otherwise one
				// is added and answers collect 1.
				rowsOf("talentcolls").removeIf(c -> intOf(c, "uid") == uid && key.equals(c.get("resume")));
				return ok("collect", 0, "message", "已取消收藏");
			}
			rowsOf("talentcolls").add(row("uid", uid, "resume", key));
			return ok("collect", 1, "message", "收藏成功");
		case "resume/fee":
		case "resume/contact":
			if (resume == null) {
				return fail("简历不存在");
			}
			String mode = p.get("mode");
			// Contact by message costs 5 coins, any other mode 10.
			int price = "msg".equals(mode) ? 5 : 10;
			// Free when the resume is the caller's own, the caller already paid for this resume in
			// this mode, or, for msg, the resume's owner has written to the caller.
			boolean free = intOf(resume, "uid") == uid || has("contacts", uid, "resume", resume.get("uid"), mode)
					|| "msg".equals(mode) && wrote(intOf(resume, "uid"), uid);
			if (path.equals("resume/fee")) {
				// resume/fee only quotes: when free, the mobile number except for msg; otherwise
				// the price and the caller's coins.
				return free ? ok("isfree", 1, "mobile", "msg".equals(mode) ? null : mobile(resume))
						: ok("isfree", 0, "price", price, "total", me.get("coins"));
			}
			if (!free) {
				// Paying needs more coins than the price, so 10 coins do not buy a 10-coin
				// contact.
				if (intOf(me, "coins") <= price) {
					return fail("推币不足，请去网页版充值");
				}
				me.put("coins", intOf(me, "coins") - price);
				// This contacts row makes later requests for the same resume and mode free.
				rowsOf("contacts").add(row("uid", uid, "resume", resume.get("uid"), "mode", mode));
			}
			return ok("message", "支付成功");
		case "received/see":
			// A send can only be opened by the user who posted its job.
			if (send == null || !sendsTo(uid).contains(send)) {
				return fail("简历不存在");
			}
			// Opening moves an unseen send from rate 0 to 1 and leaves any other rate as it is.
			if (intOf(send, "rate") == 0) {
				send.put("rate", 1);
			}
			Map<String, Object> from = find("resumes", "uid", send.get("from"));
			return ok("resumesend", sendView(send), "audition",
					send.get("audition") == null ? new ArrayList<>() : send.get("audition"), "resume",
					from == null ? null : resumeView(from, me));
		case "received/rate":
			if (send == null || !sendsTo(uid).contains(send)) {
				return fail("简历不存在");
			}
			int rate = Integer.parseInt(p.get("rate"));
			send.put("rate", rate);
			// Rates 3 and -1 have their own wording; any other rate, 4 included, reads as an
			// interview notice.
			String result = rate == 3 ? "已内推" : rate == -1 ? "未通过" : "面试通知";
			// Rate 4 also stores the interview details on the send and appends time and address to
			// the notice.
			if (rate == 4) {
				send.put("audition", row("company", p.get("company"), "position", p.get("position"), "time",
						p.get("time"), "address", p.get("address"), "contact", p.get("contact"), "mobile",
						p.get("mobile"), "email", p.get("email"), "remark", p.get("remark")));
				result += "：" + p.get("time") + " " + p.get("address");
			}
			// The sender gets a type 9 notification, the type that feeds the system row in
			// messages.
			rowsOf("notifications").add(row("uid", send.get("from"), "type", 9, "message",
					"您投递的职位" + find("jobs", "id", send.get("job")).get("position") + result, "date", now(),
					"read", false));
			return ok("message", "修改成功");
		}
		return null;
	}

	/** The messages list: one row per letter peer (type 99), received resumes (1), notifications (9). */
	private List<Map<String, Object>> messages(int uid) {
		// LinkedHashMap keeps one summary row per peer, in first-seen order until the final sort.
		Map<Integer, Map<String, Object>> peers = new LinkedHashMap<>();
		for (Map<String, Object> l : rowsOf("letters")) {
			boolean in = intOf(l, "to") == uid;
			if (in || intOf(l, "from") == uid) {
				int peer = in ? intOf(l, "from") : intOf(l, "to");
				// createdate starts empty, so the first letter's date always compares greater or
				// equal and fills the preview.
				Map<String, Object> m = peers.computeIfAbsent(peer, k -> row("type", 99, "touid", "" + k, "realname",
						user(k).get("name"), "avatar", avatar(k), "createdate", "", "noreadnum", 0));
				if (in && Boolean.FALSE.equals(l.get("read"))) {
					m.put("noreadnum", intOf(m, "noreadnum") + 1);
				}
				// >= lets a later-stored letter with the same timestamp take over the preview.
				if (((String) l.get("date")).compareTo((String) m.get("createdate")) >= 0) {
					m.put("createdate", l.get("date"));
					m.put("lastcontent", l.get("content"));
				}
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>(peers.values());
		List<Map<String, Object>> sends = newestFirst(sendsTo(uid));
		if (!sends.isEmpty()) {
			int unread = 0;
			for (Map<String, Object> s : sends) {
				unread += intOf(s, "rate") == 0 ? 1 : 0;
			}
			// Received resumes collapse into one row previewing the newest send, counting sends
			// still at rate 0 as unread.
			rows.add(row("type", 1, "touid", "", "realname", "收到的简历", "avatar", base + "img/resume.png",
					"lastcontent", sendView(sends.get(0)).get("titletrans"), "createdate", sends.get(0).get("date"),
					"noreadnum", unread));
		}
		List<Map<String, Object>> notes = new ArrayList<>();
		int unread = 0;
		for (Map<String, Object> n : rowsOf("notifications")) {
			if (intOf(n, "uid") == uid) {
				notes.add(n);
				unread += Boolean.FALSE.equals(n.get("read")) ? 1 : 0;
			}
		}
		if (!notes.isEmpty()) {
			Map<String, Object> last = newestFirst(notes).get(0);
			rows.add(row("type", 9, "touid", "", "realname", "系统消息", "avatar", base + "img/notice.png",
					"lastcontent", last.get("message"), "createdate", last.get("date"), "noreadnum", unread));
		}
		// Newest createdate first across letter, resume and notice rows.
		rows.sort(Comparator.comparing(m -> (String) m.get("createdate"), Comparator.reverseOrder()));
		return rows;
	}

	private Map<String, Object> jobList(List<Map<String, Object>> jobs, Map<String, String> p) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> j : pageOf(newestFirst(jobs), p)) {
			rows.add(jobView(j));
		}
		return ok("objList", rows);
	}

	private Map<String, Object> jobView(Map<String, Object> j) {
		Map<String, Object> poster = user(intOf(j, "uid"));
		return row("id", j.get("id"), "position", j.get("position"), "department", j.get("department"), "city",
				j.get("city"), "beginsalary", j.get("min"), "endsalary", j.get("max"), "createdate",
				((String) j.get("date")).substring(0, 10), "avatar", avatar(intOf(j, "uid")), "realname", poster.get("name"),
				"description", j.get("department") + "招聘" + j.get("position") + "，工作地点：" + j.get("city") + "。");
	}

	private Map<String, Object> resumeList(List<Map<String, Object>> resumes, Map<String, String> p,
			Map<String, Object> viewer) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> r : pageOf(resumes, p)) {
			rows.add(resumeView(r, viewer));
		}
		return ok("objList", rows);
	}

	private Map<String, Object> resumeView(Map<String, Object> r, Map<String, Object> viewer) {
		int uid = intOf(r, "uid");
		// md5key is md5 of resume-<uid>, the key resumeUid reverses; age is 22 plus years of work,
		// e.g. 5 years gives 27.
		return row("md5key", md5("resume-" + uid), "uid", uid, "realname", r.get("name"), "photo", avatar(uid), "age",
				22 + intOf(r, "workage"), "mobile", mobile(r), "email", "user" + uid + "@example.com", "city", r.get("city"),
				"currentcompany", r.get("company"), "currentjob", r.get("job"), "workage", r.get("workage"),
				"updatetime", r.get("updated"), "experience", experience(r), "experiencehtml",
				"<p>" + experience(r) + "</p>", "education", "本科", "interestjobs", r.get("want"), "interestcitys",
				r.get("city"), "iscollect", viewer != null && has("talentcolls", intOf(viewer, "uid"), "resume", uid) ? 1 : 0);
	}

	private Map<String, Object> sendView(Map<String, Object> s) {
		Map<String, Object> r = find("resumes", "uid", s.get("from"));
		boolean online = "online".equals(s.get("type"));
		// md5key here is md5 of send-<id>, the key sendByKey reverses; online sends link
		// onlineResume instead of a file URL.
		return row("md5key", md5("send-" + s.get("id")), "titletrans", r.get("name") + "投递了职位："
				+ find("jobs", "id", s.get("job")).get("position"), "rate", s.get("rate"), "attachurl",
				online ? "onlineResume" : base + "file/" + r.get("attach"), "attachurlname",
				online ? "" : r.get("attach"), "onlinehtml", "<h3>" + r.get("name") + "</h3><p>" + experience(r) + "</p>");
	}

	private String experience(Map<String, Object> r) {
		return r.get("company") + " · " + r.get("job") + "，工作" + r.get("workage") + "年";
	}

	private String mobile(Map<String, Object> r) {
		// 138 followed by the uid zero-padded to eight digits, e.g. uid 42 gives 13800000042.
		return String.format("138%08d", intOf(r, "uid"));
	}

	private String avatar(int uid) {
		Object own = user(uid).get("avatar");
		// A stored avatar URL wins; otherwise a generated image at base/img/<uid>.png.
		return own != null ? own.toString() : base + "img/" + uid + ".png";
	}

	private List<Map<String, Object>> sendsTo(int uid) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> s : rowsOf("sends")) {
			// A send belongs to the user who posted its job.
			if (intOf(find("jobs", "id", s.get("job")), "uid") == uid) {
				rows.add(s);
			}
		}
		return rows;
	}

	private Map<String, Object> sendByKey(String key) {
		for (Map<String, Object> s : rowsOf("sends")) {
			// Hashes each send's id in turn, so a lookup scans the whole table.
			if (md5("send-" + s.get("id")).equals(key)) {
				return s;
			}
		}
		return null;
	}

	private Object resumeUid(String key) {
		for (Map<String, Object> r : rowsOf("resumes")) {
			if (md5("resume-" + r.get("uid")).equals(key)) {
				return r.get("uid");
			}
		}
		return null;
	}

	private boolean wrote(int from, int to) {
		for (Map<String, Object> l : rowsOf("letters")) {
			if (intOf(l, "from") == from && intOf(l, "to") == to) {
				return true;
			}
		}
		return false;
	}

	private boolean matches(Map<String, Object> r, String city, String keyword, String... fields) {
		// A non-empty city must match exactly; the keyword then matches case-insensitively as a
		// substring of any listed field, a missing field reading as null.
		if (city != null && !city.isEmpty() && !city.equals(r.get("city"))) {
			return false;
		}
		if (keyword == null || keyword.isEmpty()) {
			return true;
		}
		for (String f : fields) {
			if (String.valueOf(r.get(f)).toLowerCase().contains(keyword.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private boolean has(String table, int uid, String field, Object value, String... mode) {
		for (Map<String, Object> c : rowsOf(table)) {
			// A mode, if given, must also match the row's mode; without one any row with this uid
			// and value counts.
			if (intOf(c, "uid") == uid && value.equals(c.get(field))
					&& (mode.length == 0 || mode[0].equals(c.get("mode")))) {
				return true;
			}
		}
		return false;
	}

	private List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		// Dates are yyyy-MM-dd HH:mm:ss text, so string order is time order; sorting a copy leaves
		// the table's order unchanged.
		sorted.sort(Comparator.comparing(r -> (String) r.get("date"), Comparator.reverseOrder()));
		return sorted;
	}

	private <T> List<T> pageOf(List<T> rows, Map<String, String> p) {
		// Pages start at 1 and a missing page means the first: page 2 gives rows 20 to 39, and a
		// page past the end gives an empty list.
		int from = (p.get("page") == null ? 0 : Integer.parseInt(p.get("page")) - 1) * PAGE;
		return from >= rows.size() ? Collections.emptyList() : rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	private Map<String, Object> find(String table, String field, Object value) {
		for (Map<String, Object> r : rowsOf(table)) {
			// Values compare as strings, so a numeric uid 5 matches the parameter text 5; a null
			// field name or value never matches.
			if (field != null && value != null && String.valueOf(r.get(field)).equals(String.valueOf(value))) {
				return r;
			}
		}
		return null;
	}

	private Map<String, Object> user(int uid) {
		return find("users", "uid", uid);
	}

	private int max(String table, String field) {
		int max = 0;
		for (Map<String, Object> r : rowsOf(table)) {
			// An empty table gives 0, so the first id handed out is 1.
			max = Math.max(max, intOf(r, field));
		}
		return max;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rowsOf(String table) {
		return (List<Map<String, Object>>) db.get(table);
	}

	private static int intOf(Map<String, Object> r, String field) {
		// Throws when the field is missing or not a number.
		return ((Number) r.get(field)).intValue();
	}

	private static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int k = 0; k < pairs.length; k += 2) {
			// Arguments alternate key, value; LinkedHashMap keeps that order in the JSON.
			row.put((String) pairs[k], pairs[k + 1]);
		}
		return row;
	}

	private static Map<String, Object> ok(Object... pairs) {
		Map<String, Object> reply = row(pairs);
		// Put after the pairs, so success overrides any className passed in.
		reply.put("className", "success");
		return reply;
	}

	private static Map<String, Object> fail(String message) {
		return row("className", "fail", "message", message);
	}

	private static Map<String, String> params(String form) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without = or with an empty name are dropped; values are URL-decoded, names are
			// not.
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Timestamps use UTC+8 whatever the host's zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Padded to 32 hex digits, since BigInteger drops leading zeros.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] png(int seed) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// OR with 0x404040 sets a bit in each of red, green and blue, so every channel is at least
		// 0x40; a seed of 0 gives 0x404040.
		g.setColor(new Color(seed & 0xffffff | 0x404040));
		g.fillRect(0, 0, 48, 48);
		g.setColor(Color.WHITE);
		g.fillOval(14, 8, 20, 20);
		// The lower oval runs past the 48-pixel edge and is clipped, leaving a head and shoulders.
		g.fillOval(6, 30, 36, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
