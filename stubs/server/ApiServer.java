/*
 * Stand-in for the app's HTTP API server (paths: network/HttpType, requests:
 * network/HttpFactory). JDK only. Start from the repo root:
 *     java stubs/server/ApiServer.java [port [catalog]]
 * port 0 or absent = a free port; catalog defaults to stubs/server/catalog.txt (relative to the
 * current directory). It binds 127.0.0.1 only. The first stdout line is
 *     ApiServer listening on http://127.0.0.1:<port>/
 * every SMS code it makes is printed as "SMS code for <mobile>: <code>", and every feedback entry
 * as a "Feedback from uid <uid>: ..." line.
 *
 * It keeps, in memory only: users (mobile, password, uid, nickname, avatar URL), tokens (token ->
 * uid, "Authorization: JWT <token>"), third-party accounts (third_type + usid), SMS codes per
 * mobile, favourites per user (newest first), comments (newest first), the favourite / share /
 * comment counts per product and uploaded avatars. Every reply is computed from
 * that state and the catalog.
 *
 * Catalog (UTF-8, one record a line, fields separated by a TAB; blank lines and lines starting
 * with '#' are skipped; "-" stands for an empty field):
 *     release <version> <update_ver> <description>           the current app release (one line)
 *     topic   <id> <name>                                     a topic (category)
 *     product <id> <topic id> <mode> <total_time> <created_time> <title> <description>
 * mode is 1 (picture) or 2 (video). Product lists are ordered newest created_time first.
 *
 * Some of its codes: 232 register with a mobile already taken; 233 register with a bad mobile
 * (not 11 digits starting with 1) or password (not 6-16 letters/digits); 115 login or third-party
 * sign-in with an empty field, and reset with a bad new password; 101 an empty required field
 * (comment content, the avatar's img part); 104 an unknown product or topic id. Adding a favourite
 * that is already there, or deleting one that is not, answers 100 and changes no count. Any other
 * path or method answers HTTP 404 {"code":"404"}.
 *
 * Files it serves (made on first request, kept in memory; URLs absolute from the Host header):
 *     files/thumb/product/<id>.png   files/thumb/topic/<id>.png    solid colour by id
 *     files/product/<id>.jpg (mode 1 picture)  files/product/<id>.mp4 (mode 2, placeholder bytes)
 *     share/<id>.html                the share page (title, description, picture)
 *     files/avatar/<uid>-<n>.jpg     an uploaded avatar, served back as image/jpeg
 *     files/app/update-<version>.apk the release's update package (placeholder bytes)
 * download_url of a product is its product_url.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class ApiServer {
	static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final Pattern CATEGORY_LIST = Pattern.compile("api/product/category/(\\d+)/list");
	static final Pattern COMMENT = Pattern.compile("api/comment/product/(\\d+)");
	static final Pattern FAVORITE = Pattern.compile("api/favorite/product/(\\d+)");
	static final Pattern FILE = Pattern.compile("/files/(thumb/product|thumb/topic|product|avatar|app)/([^/]+)");
	static final Pattern SHARE = Pattern.compile("/share/(\\d+)\\.html");
	static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	record Topic(String id, String name) {}
	record Comment(String uid, String productId, String text, LocalDateTime time) {}
	static final class Product {
		String id, topic, mode, totalTime, created, title, description;
		int favorites, shares, comments;
	}
	static final class User {
		String uid, username, mobile, password, nickname, avatar;
	}

	final Map<String, Topic> topics = new LinkedHashMap<>();
	final Map<String, Product> products = new LinkedHashMap<>();
	final List<Product> newestFirst = new ArrayList<>();
	String[] release; // version, update_ver, description
	final Map<String, User> byMobile = new HashMap<>(), byUid = new HashMap<>(), byThird = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>(), smsCodes = new HashMap<>();
	final Map<String, LinkedList<String>> favorites = new HashMap<>();
	final LinkedList<Comment> comments = new LinkedList<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final SecureRandom random = new SecureRandom();
	int nextUid = 1001, avatarSeq;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path catalog = Paths.get(args.length > 1 ? args[1] : "stubs/server/catalog.txt");
		ApiServer api = new ApiServer();
		api.load(catalog);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", api::handle);
		server.setExecutor(Executors.newFixedThreadPool(16));
		server.start();
		OUT.println("ApiServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	void load(Path catalog) throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
			n++;
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].equals("-") ? "" : f[i].trim();
			if (f[0].equals("release") && f.length == 4) {
				release = new String[] {f[1], f[2], f[3]};
			} else if (f[0].equals("topic") && f.length == 3) {
				topics.put(f[1], new Topic(f[1], f[2]));
			} else if (f[0].equals("product") && f.length == 8 && topics.containsKey(f[2])) {
				Product p = new Product();
				p.id = f[1]; p.topic = f[2]; p.mode = f[3]; p.totalTime = f[4]; p.created = f[5];
				p.title = f[6]; p.description = f[7];
				products.put(p.id, p);
			} else {
				throw new IllegalArgumentException(catalog + ":" + n + ": bad catalog line: " + line);
			}
		}
		if (release == null) throw new IllegalArgumentException(catalog + ": no release line");
		newestFirst.addAll(products.values());
		newestFirst.sort(Comparator.comparing((Product p) -> p.created)
				.thenComparing(p -> Long.parseLong(p.id)).reversed());
	}

	// ------------------------------------------------------------------ HTTP plumbing

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") || path.startsWith("/share/")) {
				serveFile(ex, path);
				return;
			}
			String route = path.replaceAll("^/+|/+$", "");
			String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> form = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			Map<String, byte[]> parts = new HashMap<>();
			if (contentType.startsWith("multipart/form-data")) {
				parts = multipart(body, contentType);
				for (Map.Entry<String, byte[]> e : parts.entrySet())
					form.putIfAbsent(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), form);
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String token = auth != null && auth.startsWith("JWT ") ? auth.substring(4).trim() : null;
			Object reply;
			synchronized (this) {
				reply = api(ex.getRequestMethod(), route, form, parts, byUid.get(tokens.get(token)), token, base);
			}
			send(ex, reply == null ? 404 : 200, "application/json; charset=UTF-8", json(reply == null ? code("404") : reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", json(obj("code", "500")));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length); // sets Content-Length
		if (data.length > 0) ex.getResponseBody().write(data);
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The parts of a multipart/form-data body by field name (the raw bytes of each). */
	static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!b.find()) return parts;
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
		int i = s.indexOf(delim);
		while (i >= 0) {
			int start = i + delim.length();
			if (s.startsWith("--", start)) break;
			int next = s.indexOf("\r\n" + delim, start);
			if (next < 0) break;
			String part = s.substring(start, next);
			int sep = part.indexOf("\r\n\r\n");
			if (sep >= 0) {
				Matcher m = PART_NAME.matcher(part.substring(0, sep));
				if (m.find()) parts.put(m.group(1), part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
			i = next + 2;
		}
		return parts;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		json(sb, o);
		return sb.toString();
	}

	static void json(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map<?, ?> || o instanceof Collection<?>) {
			boolean map = o instanceof Map<?, ?>;
			sb.append(map ? '{' : '[');
			String sep = "";
			for (Object item : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
				sb.append(sep);
				sep = ",";
				if (!map) { json(sb, item); continue; }
				json(sb, String.valueOf(((Map.Entry<?, ?>) item).getKey()));
				sb.append(':');
				json(sb, ((Map.Entry<?, ?>) item).getValue());
			}
			sb.append(map ? '}' : ']');
		} else {
			sb.append('"');
			for (char ch : o.toString().toCharArray()) {
				switch (ch) {
					case '"' -> sb.append("\\\"");
					case '\\' -> sb.append("\\\\");
					case '\n' -> sb.append("\\n");
					case '\r' -> sb.append("\\r");
					case '\t' -> sb.append("\\t");
					default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
				}
			}
			sb.append('"');
		}
	}

	// ------------------------------------------------------------------ the API

	Object api(String method, String route, Map<String, String> f, Map<String, byte[]> parts, User user,
			String token, String base) {
		Matcher m;
		if (method.equals("GET") && (m = CATEGORY_LIST.matcher(route)).matches()) {
			String topic = m.group(1);
			if (!topics.containsKey(topic)) return code("104");
			return page(products(null, topic, base), f, "contents");
		}
		if (method.equals("POST") && (m = COMMENT.matcher(route)).matches()) return addComment(user, m.group(1), f.get("content"));
		if ((m = FAVORITE.matcher(route)).matches()) {
			Product p = products.get(m.group(1));
			if (!method.equals("POST") && !method.equals("DELETE")) return null;
			if (user == null) return code("115");
			if (p == null) return code("104");
			if (method.equals("POST")) addFavorite(user, p);
			else if (favorites.getOrDefault(user.uid, new LinkedList<>()).remove(p.id)) p.favorites--;
			return code("100");
		}
		switch (method + " " + route) {
			case "POST api/login": return login(f.getOrDefault("username", ""), f.getOrDefault("password", ""));
			case "POST api/register": return register(f.getOrDefault("username", ""), f.getOrDefault("password", ""));
			case "POST api/thridlogin": return thirdLogin(f);
			case "POST api/logout": return code(token != null && tokens.remove(token) != null ? "226" : "227");
			case "POST api/verification/code/reset_login_password": {
				String mobile = f.getOrDefault("mobile", "");
				if (!byMobile.containsKey(mobile)) return code("113");
				String sms = String.format("%06d", random.nextInt(1_000_000));
				smsCodes.put(mobile, sms);
				OUT.println("SMS code for " + mobile + ": " + sms);
				return code("100");
			}
			case "POST api/verification/code/reset_login_password/validity": {
				String mobile = f.getOrDefault("mobile", "");
				if (!byMobile.containsKey(mobile)) return code("114");
				return code(f.getOrDefault("code", "").equals(smsCodes.get(mobile)) ? "100" : "252");
			}
			case "POST api/account/password/login/reset": {
				String mobile = f.getOrDefault("mobile", ""), password = f.getOrDefault("password", "");
				if (!byMobile.containsKey(mobile)) return code("114");
				if (!f.getOrDefault("code", "").equals(smsCodes.get(mobile))) return code("252");
				if (!password.matches("[A-Za-z0-9]{6,16}")) return code("115");
				byMobile.get(mobile).password = password;
				smsCodes.remove(mobile);
				return code("100");
			}
			case "POST api/updateuserinfo": {
				if (user == null) return code("115");
				String nickname = f.getOrDefault("nickname", "").trim();
				if (nickname.isEmpty()) return code("246");
				user.nickname = nickname;
				return code("245");
			}
			case "POST api/updateavatar": {
				if (user == null) return code("115");
				byte[] img = parts.get("img");
				if (img == null || img.length == 0) return code("101");
				String name = user.uid + "-" + (++avatarSeq) + ".jpg";
				files.put("/files/avatar/" + name, img);
				user.avatar = base + "files/avatar/" + name;
				return obj("code", "100", "imgurl", user.avatar);
			}
			case "GET api/product/list":
				return page(products(f.get("mode"), f.get("category_id"), base), f, "contents");
			case "GET api/category/list": {
				List<Object> list = new ArrayList<>();
				for (Topic t : topics.values())
					list.add(obj("id", t.id(), "name", t.name(), "image_thumb_url", base + "files/thumb/topic/" + t.id() + ".png"));
				return page(list, f, "contents");
			}
			case "GET api/comment/list": {
				Product p = products.get(f.getOrDefault("product_id", ""));
				if (p == null) return code("104");
				List<Object> list = new ArrayList<>();
				for (Comment c : comments) {
					if (!c.productId().equals(p.id)) continue;
					User author = byUid.get(c.uid());
					list.add(obj("nickname", author.nickname, "comment_text", c.text(),
							"created_time", ISO.format(c.time()), "user_avatar", author.avatar));
				}
				return page(list, f, "contents");
			}
			case "GET api/comment/list/mine": {
				if (user == null) return code("115");
				List<Object> list = new ArrayList<>();
				for (Comment c : comments)
					if (c.uid().equals(user.uid))
						list.add(obj("text", c.text(), "created_time", SHORT.format(c.time()),
								"product", product(products.get(c.productId()), base)));
				return page(list, f, "comments");
			}
			case "GET api/favorite/list": {
				if (user == null) return code("115");
				List<Object> list = new ArrayList<>();
				for (String id : favorites.getOrDefault(user.uid, new LinkedList<>())) list.add(product(products.get(id), base));
				return page(list, f, "contents");
			}
			case "POST api/favorite/product": {
				if (user == null) return code("115");
				for (String id : f.getOrDefault("ids", "").split(",")) {
					Product p = products.get(id.trim());
					if (p != null) addFavorite(user, p);
				}
				return code("100");
			}
			case "POST api/share/add": {
				Product p = products.get(f.getOrDefault("product_id", ""));
				if (p == null) return code("104");
				p.shares++;
				return code("100");
			}
			case "POST api/feedback": {
				if (user == null) return code("115");
				String entry = "uid " + user.uid + ": content_level=" + f.getOrDefault("content_level", "")
						+ " app_level=" + f.getOrDefault("app_level", "") + " email=" + f.getOrDefault("email", "")
						+ " content=" + f.getOrDefault("content", "").replaceAll("\\s+", " ");
				OUT.println("Feedback from " + entry);
				return code("100");
			}
			case "GET api/getappversion": {
				if (compareVersions(release[0], f.getOrDefault("version", "")) <= 0) return obj("version_info", null);
				return obj("version_info", obj("update_ver", release[1], "version", release[0], "description", release[2],
						"download_url", base + "files/app/update-" + release[0] + ".apk"));
			}
			default:
				return null;
		}
	}

	void addFavorite(User user, Product p) {
		LinkedList<String> mine = favorites.computeIfAbsent(user.uid, k -> new LinkedList<>());
		if (!mine.contains(p.id)) {
			mine.addFirst(p.id);
			p.favorites++;
		}
	}

	static Map<String, Object> code(String code) {
		return obj("code", code);
	}

	Object login(String username, String password) {
		if (username.isEmpty() || password.isEmpty()) return code("115");
		User u = byMobile.get(username);
		if (u == null) return code("222");
		if (!u.password.equals(password)) return code("223");
		return signedIn(u);
	}

	Object register(String mobile, String password) {
		if (!mobile.matches("1\\d{10}") || !password.matches("[A-Za-z0-9]{6,16}")) return code("233");
		if (byMobile.containsKey(mobile)) return code("232");
		User u = newUser(mobile, "用户" + mobile.substring(7), "");
		u.mobile = mobile;
		u.password = password;
		byMobile.put(mobile, u);
		return code("231");
	}

	Object thirdLogin(Map<String, String> f) {
		String type = f.getOrDefault("third_type", ""), usid = f.getOrDefault("usid", "");
		if (type.isEmpty() || usid.isEmpty()) return code("115");
		User u = byThird.get(type + "\t" + usid);
		if (u == null) {
			String nickname = f.getOrDefault("nickname", "").trim();
			u = newUser(usid, nickname.isEmpty() ? "用户" + usid : nickname, f.getOrDefault("avatar", ""));
			byThird.put(type + "\t" + usid, u);
		}
		return signedIn(u);
	}

	User newUser(String username, String nickname, String avatar) {
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.username = username;
		u.mobile = "";
		u.nickname = nickname;
		u.avatar = avatar;
		byUid.put(u.uid, u);
		return u;
	}

	/** A new token for the user and the 221 reply. */
	Object signedIn(User u) {
		byte[] b = new byte[20];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) token.append(String.format("%02x", x));
		tokens.put(token.toString(), u.uid);
		return obj("code", "221", "userinfo", obj("token", token.toString(), "username", u.username, "uid", u.uid,
				"avatar", u.avatar, "nickname", u.nickname), "mobile", u.mobile);
	}

	Object addComment(User user, String productId, String content) {
		if (user == null) return code("115");
		Product p = products.get(productId);
		if (p == null) return code("104");
		if (content == null || content.trim().isEmpty()) return code("101");
		comments.addFirst(new Comment(user.uid, p.id, content.trim(), LocalDateTime.now().withNano(0)));
		p.comments++;
		return code("100");
	}

	/** Products of a mode and topic (null or empty = any), newest first, as reply objects. */
	List<Object> products(String mode, String topic, String base) {
		List<Object> list = new ArrayList<>();
		for (Product p : newestFirst)
			if ((mode == null || mode.isEmpty() || mode.equals(p.mode)) && (topic == null || topic.isEmpty() || topic.equals(p.topic)))
				list.add(product(p, base));
		return list;
	}

	Map<String, Object> product(Product p, String base) {
		String file = base + "files/product/" + p.id + (p.mode.equals("2") ? ".mp4" : ".jpg");
		return obj("id", p.id, "category_name", topics.get(p.topic).name(), "title", p.title,
				"description", p.description, "mode", p.mode, "product_url", file,
				"image_thumb_url", base + "files/thumb/product/" + p.id + ".png", "download_url", file,
				"total_time", p.totalTime, "created_time", p.created, "favorite_count", String.valueOf(p.favorites),
				"shared_count", String.valueOf(p.shares), "comments_count", String.valueOf(p.comments),
				"share_url", base + "share/" + p.id + ".html");
	}

	/** One page of items: page and num from the request (defaults 1 and 10). */
	static Map<String, Object> page(List<Object> items, Map<String, String> f, String key) {
		long page = Math.max(1, number(f.get("page"), 1)), num = number(f.get("num"), 10);
		if (num < 1) num = 10;
		int total = items.size();
		long pages = (total + num - 1) / num;
		int from = (int) Math.min(total, (page - 1) * num), to = (int) Math.min(total, from + num);
		return obj("code", "100", key, new ArrayList<>(items.subList(from, to)), "page",
				obj("total_page", String.valueOf(pages), "total", String.valueOf(total), "cur_page", String.valueOf(page)));
	}

	static long number(String s, long fallback) {
		try {
			return Math.min(Integer.MAX_VALUE, Long.parseLong(s == null ? "" : s.trim()));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Compares dot-separated version numbers ("1.10" > "1.9"; missing parts count as 0). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i], 0) : 0, q = i < y.length ? number(y[i], 0) : 0;
			if (p != q) return Long.compare(p, q);
		}
		return 0;
	}

	// ------------------------------------------------------------------ served files

	void serveFile(HttpExchange ex, String path) throws IOException {
		if (!ex.getRequestMethod().equals("GET")) {
			send(ex, 404, "application/json; charset=UTF-8", json(code("404")));
			return;
		}
		Matcher m = SHARE.matcher(path);
		if (m.matches() && products.containsKey(m.group(1))) {
			Product p = products.get(m.group(1));
			String picture = "/files/" + (p.mode.equals("1") ? "product/" + p.id + ".jpg" : "thumb/product/" + p.id + ".png");
			send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(p.title) + "</title></head>\n"
					+ "<body><h1>" + html(p.title) + "</h1><p>" + html(p.description) + "</p>\n<img src=\"" + picture
					+ "\" alt=\"" + html(p.title) + "\" style=\"max-width:100%\"></body></html>\n");
			return;
		}
		byte[] data = null;
		String type = null;
		m = FILE.matcher(path);
		if (m.matches()) {
			String kind = m.group(1), name = m.group(2);
			String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			Product p = products.get(id);
			if (kind.equals("thumb/product") && name.equals(id + ".png") && p != null) {
				data = files.computeIfAbsent(path, k -> image(320, 180, hue(p.id), 0.55f, "png"));
				type = "image/png";
			} else if (kind.equals("thumb/topic") && name.equals(id + ".png") && topics.containsKey(id)) {
				data = files.computeIfAbsent(path, k -> image(240, 240, hue(id) + 0.5f, 0.35f, "png"));
				type = "image/png";
			} else if (kind.equals("product") && p != null && name.equals(id + ".jpg") && p.mode.equals("1")) {
				data = files.computeIfAbsent(path, k -> image(1024, 512, hue(p.id), 0.0f, "jpg"));
				type = "image/jpeg";
			} else if (kind.equals("product") && p != null && name.equals(id + ".mp4") && p.mode.equals("2")) {
				data = files.computeIfAbsent(path, k -> bytes(300 * 1024, Long.parseLong(p.id)));
				type = "video/mp4";
			} else if (kind.equals("avatar")) {
				data = files.get(path);
				type = "image/jpeg";
			} else if (kind.equals("app") && name.equals("update-" + release[0] + ".apk")) {
				data = files.computeIfAbsent(path, k -> bytes(4 * 1024, release[0].hashCode()));
				type = "application/vnd.android.package-archive";
			}
		}
		if (data == null) send(ex, 404, "application/json; charset=UTF-8", json(code("404")));
		else send(ex, 200, type, data);
	}

	static float hue(String id) {
		return (float) ((number(id, 0) * 0.618034) % 1.0);
	}

	/**
	 * A picture without text: solid colour when shade is not 0 (a darker lower band of that
	 * depth), else a panorama-like sky-to-ground gradient.
	 */
	static byte[] image(int w, int h, float hue, float shade, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color main = Color.getHSBColor(hue, 0.55f, 0.85f);
		if (shade > 0) {
			g.setColor(main);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f * (1 - shade)));
			g.fillRect(0, h * 3 / 4, w, h - h * 3 / 4);
		} else {
			g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.35f, 0.95f), 0, h / 2f, main));
			g.fillRect(0, 0, w, h / 2);
			g.setPaint(new GradientPaint(0, h / 2f, Color.getHSBColor(hue + 0.3f, 0.6f, 0.6f), w, h,
					Color.getHSBColor(hue + 0.4f, 0.7f, 0.35f)));
			g.fillRect(0, h / 2, w, h - h / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(img, format, out)) throw new IOException("no ImageIO writer for " + format);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** Deterministic placeholder bytes (the same for the same seed). */
	static byte[] bytes(int size, long seed) {
		byte[] b = new byte[size];
		new Random(seed).nextBytes(b);
		return b;
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
