// Stand-in for the game's server, on 127.0.0.1 (JDK com.sun.net.httpserver). It computes every answer from
// what it is sent: user ids, each player's resources, purchases, x-promo calls, pending rewards (resources
// diff), tournament ranks, events; and it serves content files from its content folder.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer {
	static final String BASE = "/slots", ASSETS = "/assets/";

	/** What the server keeps of one player. */
	public static class Player {
		public final String id;
		public final long creationTime;
		public long money, xp;
		public final List<Map<String, String>> purchases = new ArrayList<Map<String, String>>();
		public final List<Map<String, String>> xpromoCalls = new ArrayList<Map<String, String>>();
		/** source -> resource -> amount, handed over (and added to money/xp) by the next resources diff. */
		public final Map<String, Map<String, Integer>> pendingRewards = new LinkedHashMap<String, Map<String, Integer>>();

		Player(String id, long creationTime) {
			this.id = id;
			this.creationTime = creationTime;
		}
	}

	private final HttpServer http;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	/** tournament id -> user id -> win amount */
	private final Map<String, Map<String, Integer>> tournaments = new HashMap<String, Map<String, Integer>>();
	private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, Integer> failures = new HashMap<String, Integer>();
	private int nextUserId = 100001;
	private volatile long clockOffset = 0;
	private final File contentDir;

	private GameServer(int port) throws IOException {
		contentDir = Files.createTempDirectory("gameserver-content").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "GameServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public static GameServer start(int port) {
		try {
			return new GameServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("Game server cannot listen on 127.0.0.1:" + port, e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	// ---- hooks for tests and runs

	/** The server clock: epoch seconds moved by setClockOffset. */
	public long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	public void setClockOffset(long seconds) {
		clockOffset = seconds;
	}

	public File contentDir() {
		return contentDir;
	}

	/** A reward the next resources diff hands to the player, e.g. ("tapjoy", "money", 500) for an offer-wall reward. */
	public synchronized void addPendingReward(String userId, String source, String resource, int amount) {
		Map<String, Integer> m = player(userId, now()).pendingRewards.computeIfAbsent(source, k -> new LinkedHashMap<String, Integer>());
		m.merge(resource, amount, Integer::sum);
	}

	/** The next times requests whose path ends with pathEnd (e.g. "/diff") get HTTP 500. */
	public synchronized void failNext(String pathEnd, int times) {
		failures.put(pathEnd, times);
	}

	public synchronized Player player(String userId) {
		return players.get(userId);
	}

	/** Every event POSTed to /events, as its fields. */
	public synchronized List<Map<String, String>> events() {
		return new ArrayList<Map<String, String>>(events);
	}

	/** "METHOD path?query" of every request, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		URI uri = ex.getRequestURI();
		byte[] out;
		int code = 200;
		try {
			out = answer(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(), body);
		} catch (IllegalArgumentException e) {
			String msg = String.valueOf(e.getMessage());
			code = msg.startsWith("500") ? 500 : 404;
			out = msg.getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private byte[] answer(String method, String path, String rawQuery, String body) throws IOException {
		Map<String, String> q = parse(rawQuery);
		synchronized (this) {
			requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
			for (Map.Entry<String, Integer> f : failures.entrySet()) {
				if (path.endsWith(f.getKey()) && f.getValue() > 0) {
					f.setValue(f.getValue() - 1);
					throw new IllegalArgumentException("500 failing on purpose");
				}
			}
		}
		if (path.startsWith(ASSETS)) {
			return content(path.substring(ASSETS.length()));
		}
		String p = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
		String json;
		synchronized (this) {
			switch (p) {
			case "/users/new":
				Player n = player(String.valueOf(nextUserId++), now());
				json = "{\"user_id\":" + str(n.id) + ",\"creation_time\":" + n.creationTime + "}";
				break;
			case "/diff":
				json = diff(player(q.get("user_id"), num(q.get("creation_time"), now())));
				break;
			case "/resources/diff":
				json = resourcesDiff(player(q.get("user_id"), num(q.get("creation_time"), now())));
				break;
			case "/purchase/plan":
				Player b = player(q.get("user_id"), now());
				b.purchases.add(q);
				b.money += num(q.get("money"), 0) / 100;
				json = response("PURCHASE_PLAN", q.get("plan_name"), "order_id", q.get("order_id"), "plan_id", q.get("plan_id"), "money", "" + b.money);
				break;
			case "/tournament/update":
				json = tournament(q);
				break;
			case "/xpromo/update":
				player(q.get("user_id"), now()).xpromoCalls.add(q);
				json = response("XPROMO_SOURCE_UPDATE", q.get("target_game_id"), "action", q.get("action"), "status", "recorded");
				break;
			case "/events":
				event(parse(body));
				json = "{\"status\":\"ok\"}";
				break;
			default:
				json = null;
			}
		}
		if (json == null && p.equals("/batch")) {
			StringBuilder sb = new StringBuilder("[");
			for (String line : body.split("\n")) {
				if (!line.trim().isEmpty()) {
					URI u = URI.create(line.trim().replace(" ", "%20"));
					String one;
					try {
						one = new String(answer("GET", u.getPath(), u.getRawQuery(), ""), StandardCharsets.UTF_8);
					} catch (IllegalArgumentException e) {
						one = "{\"error\":" + str(e.getMessage()) + "}";
					}
					sb.append(sb.length() > 1 ? "," : "").append(one);
				}
			}
			json = sb.append("]").toString();
		}
		if (json == null) {
			throw new IllegalArgumentException("404 no such path " + path);
		}
		return json.getBytes(StandardCharsets.UTF_8);
	}

	private Player player(String userId, long creationTime) {
		if (userId == null || userId.isEmpty()) {
			throw new IllegalArgumentException("404 no user_id");
		}
		return players.computeIfAbsent(userId, id -> new Player(id, creationTime));
	}

	/** json-io JSON of UserDataWrapper; quotes inside string values are written as @@. */
	private String diff(Player pl) {
		String stat = "{\"@type\":\"com.bradetro.slots.backend.UserStat\",\"id\":%s,\"quantity\":%d}";
		return "{\"@type\":\"com.bradetro.slots.backend.UserDataWrapper\",\"userResources\":[" + String.format(stat, diffStr("money"), pl.money)
				+ "," + String.format(stat, diffStr("xp"), pl.xp) + "],\"serverEpochTimeAtSessionStart\":" + now() + "}";
	}

	private String resourcesDiff(Player pl) {
		StringBuilder src = new StringBuilder();
		for (Map.Entry<String, Map<String, Integer>> s : pl.pendingRewards.entrySet()) {
			StringBuilder res = new StringBuilder();
			for (Map.Entry<String, Integer> r : s.getValue().entrySet()) {
				res.append(res.length() > 0 ? "," : "").append(str(r.getKey())).append(':').append(r.getValue());
				if ("money".equals(r.getKey())) {
					pl.money += r.getValue();
				} else if ("xp".equals(r.getKey())) {
					pl.xp += r.getValue();
				}
			}
			src.append(src.length() > 0 ? "," : "").append(str(s.getKey())).append(":{").append(res).append('}');
		}
		pl.pendingRewards.clear();
		String r = response("RESOURCES_DIFF", pl.id, "money", "" + pl.money, "xp", "" + pl.xp);
		return r.substring(0, r.length() - 1) + ",\"source_resources\":{" + src + "}}";
	}

	/** Records the player's win amount and answers the rank (r_5, r_10, r_25, r_50, r_100) among the tournament's entries. */
	private String tournament(Map<String, String> q) {
		String tid = q.get("tournament_id"), uid = player(q.get("user_id"), now()).id;
		Map<String, Integer> entries = tournaments.computeIfAbsent(tid, k -> new HashMap<String, Integer>());
		int mine = (int) num(q.get("win_amount"), 0);
		entries.put(uid, mine);
		int ahead = 0;
		for (int w : entries.values()) {
			ahead += w > mine ? 1 : 0;
		}
		String rank = "r_100";
		for (int bucket : new int[] { 50, 25, 10, 5 }) {
			rank = mine > 0 && ahead * 100 / entries.size() < bucket ? "r_" + bucket : rank;
		}
		return response("true".equals(q.get("result_request")) ? "ADD_HAPPINESS" : "ADD", q.get("machine_id"), "tournament", tid, "rank", rank,
				"win_amount", "" + mine, "players", "" + entries.size());
	}

	/** Keeps the event; the balance sheet event reports the player's resources (in hundredths). */
	private void event(Map<String, String> e) {
		events.add(e);
		if ("slots_b_sheet_app_start".equals(e.get("event")) && e.get("user_id") != null && !e.get("user_id").isEmpty()) {
			Player pl = player(e.get("user_id"), now());
			pl.money = num(e.get("res1"), pl.money * 100) / 100;
			pl.xp = num(e.get("res2"), pl.xp * 100) / 100;
		}
	}

	/** "list": one "<relative path>,<version epoch seconds>" line per content file; "files/<path>": its bytes. */
	private byte[] content(String what) throws IOException {
		File dir = contentDir;
		if (what.equals("list")) {
			StringBuilder sb = new StringBuilder();
			list(dir, "", sb);
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
		File f = new File(dir, URLDecoder.decode(what.startsWith("files/") ? what.substring(6) : "", "UTF-8"));
		if (!what.startsWith("files/") || !f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IllegalArgumentException("404 no content file " + what);
		}
		return Files.readAllBytes(f.toPath());
	}

	private static void list(File dir, String prefix, StringBuilder sb) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				list(f, prefix + f.getName() + "/", sb);
			} else {
				sb.append(prefix).append(f.getName()).append(',').append(f.lastModified() / 1000).append('\n');
			}
		}
	}

	/** A GameResponse answer: action, item_id and parameters given as name, value pairs. */
	private static String response(String action, String itemId, String... params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(str(params[i])).append(':').append(str(params[i + 1]));
		}
		return "{\"action\":" + str(action) + ",\"item_id\":" + str(itemId) + ",\"parameters\":{" + sb + "}}";
	}

	private static String str(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** A /diff string: quotes become @@, which the game turns back into \". */
	private static String diffStr(String s) {
		return str(s.replace("\"", "@@"));
	}

	private static long num(String s, long def) {
		try {
			return s == null ? def : (long) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static Map<String, String> parse(String raw) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
			}
		}
		return m;
	}

	private static String decode(String s) throws IOException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
