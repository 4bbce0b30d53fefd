package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A stand-in for the app's backend server, used by the launcher run and the tests. It answers the
 * calls described in BACKEND.md (form fields posted to SERVER + path, JSON replies) from a JSON data
 * file, computing each reply from the request: paging by Page and Limit, lookup by Id and TitleId,
 * share links made from the Id, and questions kept in memory.
 *
 * To serve other data, give another file's path as dataPath when creating the server, or call
 * load(path) on a running one. The file (see sample-data.json next to this class) is one object:
 * {"LinkBase": "http://share.example/", "BgImageUrl": "...",
 *  "WatchLive": [event, ...],             event = {Id, Title, Description, YoutubeLink, AudioLink,
 *                                          LiveLink, StartDateTime, EndDateTime, Place, LiveFlag,
 *                                          EventTimeZone, EventTz, DateCreated, Transcript (HTML)}
 *  "Highlights": [{Id, Highlights}, ...], the live highlights
 *  "Upcoming": [event, ...],
 *  "Archives": [event + ImageUrl + "Transcripts": [{Id, Transcripts, DateCreated}, ...]
 *                               + "Highlights": [{Id, Highlights, DateCreated}, ...], ...],
 *  "Lyrics": [{Id, Title, "Items": [{Id, Title, Singer, DateCreated, Lyrics}, ...]}, ...]}
 * A missing field is served as "". Dates are "yyyy-MM-dd HH:mm:ss" in the event's zone EventTz.
 * An archive's HighlightsFlag is worked out: "Y" when it has highlights. The app finds the server
 * through the system property elmevan.server, e.g. http://127.0.0.1:PORT/ with PORT from getPort().
 */
public class BackendServer {

	private static final String[] EVENT = { "Id", "Title", "Description", "YoutubeLink",
			"AudioLink", "LiveLink", "StartDateTime", "EndDateTime", "Place", "LiveFlag",
			"EventTimeZone", "EventTz", "DateCreated" };
	private static final String[] ARCHIVE_DETAIL = { "Id", "Title", "Description", "YoutubeLink",
			"LiveLink", "AudioLink", "ImageUrl", "EventTz", "StartDateTime" };

	private final HttpServer server;
	private final ExecutorService executor;
	private volatile JSONObject data;
	private final List<String[]> questions = new ArrayList<String[]>();

	/** Binds on 127.0.0.1 (port 0 picks a free port), loads dataPath and starts serving. */
	public BackendServer(int port, String dataPath) throws IOException {
		load(dataPath);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		};
		executor = Executors.newFixedThreadPool(4, daemons);
		server.setExecutor(executor);
		// Started from a daemon thread, so the server's own dispatcher thread is a daemon too and
		// never keeps a JVM alive.
		Thread starter = daemons.newThread(new Runnable() {
			public void run() {
				server.start();
			}
		});
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Serves the data of another file from now on. */
	public void load(String dataPath) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
		try {
			data = new JSONObject(text);
		} catch (JSONException e) {
			throw new IOException(dataPath + ": " + e.getMessage(), e);
		}
	}

	/** The questions accepted so far, each {name, city, question}. */
	public synchronized List<String[]> getQuestions() {
		return new ArrayList<String[]>(questions);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> form = readForm(exchange.getRequestBody());
			JSONObject reply = answer(exchange.getRequestURI().getPath().substring(1), form);
			if (reply == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The reply for one call, or null for an unknown path. */
	private JSONObject answer(String path, Map<String, String> form) throws JSONException {
		JSONObject d = data;
		String id = value(form, "Id");
		JSONObject details = new JSONObject();
		if (path.equals("watchlive")) {
			details.put("BgImageUrl", d.optString("BgImageUrl", ""));
			details.put("Items", pickAll(array(d, "WatchLive"), EVENT));
			details.put("Highlights", page(pickAll(array(d, "Highlights"), "Id", "Highlights"), form));
		} else if (path.equals("getlivetranscript")) {
			details.put("Data", find(array(d, "WatchLive"), id).optString("Transcript", ""));
		} else if (path.equals("upcoming")) {
			details.put("Items", page(pickAll(array(d, "Upcoming"), EVENT), form));
		} else if (path.equals("archives")) {
			JSONArray items = new JSONArray();
			JSONArray archives = array(d, "Archives");
			for (int i = 0; i < archives.length(); i++) {
				JSONObject archive = archives.getJSONObject(i);
				JSONObject item = pick(archive, EVENT);
				item.put("HighlightsFlag", array(archive, "Highlights").length() > 0 ? "Y" : "N");
				items.put(item);
			}
			details.put("Items", page(items, form));
		} else if (path.equals("archivesdetail")) {
			JSONObject archive = find(array(d, "Archives"), id);
			details.put("Details", pick(archive, ARCHIVE_DETAIL));
			details.put("Items", page(pickAll(array(archive, "Transcripts"),
					"Id", "Transcripts", "DateCreated"), form));
		} else if (path.equals("archivesdetailhighlights")) {
			JSONObject archive = find(array(d, "Archives"), id);
			details.put("Items", page(pickAll(array(archive, "Highlights"),
					"Id", "Highlights", "DateCreated"), form));
		} else if (path.equals("lyricsheader")) {
			details.put("Items", page(pickAll(array(d, "Lyrics"), "Id", "Title"), form));
		} else if (path.equals("lyrics")) {
			JSONObject collection = find(array(d, "Lyrics"), value(form, "TitleId"));
			details.put("Items", page(pickAll(array(collection, "Items"),
					"Id", "Title", "Singer", "DateCreated"), form));
		} else if (path.equals("lyricsdetail")) {
			JSONArray items = new JSONArray();
			JSONArray collections = array(d, "Lyrics");
			for (int i = 0; i < collections.length(); i++) {
				JSONObject lyric = find(array(collections.getJSONObject(i), "Items"), id);
				if (lyric.length() > 0) {
					items.put(pick(lyric, "Id", "Title", "Lyrics"));
					break;
				}
			}
			details.put("Items", items);
		} else if (path.equals("sharingurlgen")) {
			String base = d.optString("LinkBase", "");
			String key = encode(id);
			details.put("ShortenUrl", id.isEmpty() ? "" : base + "s/" + key);
			details.put("AndroidAppLink", id.isEmpty() ? "" : base + "app/" + key);
		} else if (path.equals("askquestion")) {
			String name = value(form, "Name");
			String city = value(form, "City");
			String question = value(form, "Question");
			boolean complete = !name.isEmpty() && !city.isEmpty() && !question.isEmpty();
			if (complete) {
				synchronized (this) {
					questions.add(new String[] { name, city, question });
				}
			}
			return new JSONObject().put("SuccessFlag", complete ? "Y" : "N");
		} else {
			return null;
		}
		return new JSONObject().put("Details", details);
	}

	/** Items (Page-1)*Limit .. Page*Limit-1 (Page is 1-based); all of them without Page and Limit. */
	private static JSONArray page(JSONArray all, Map<String, String> form) throws JSONException {
		long page, limit;
		try {
			page = Long.parseLong(value(form, "Page"));
			limit = Long.parseLong(value(form, "Limit"));
		} catch (NumberFormatException e) {
			return all;
		}
		if (page < 1 || limit < 1)
			return all;
		JSONArray out = new JSONArray();
		for (long i = (page - 1) * limit; i < Math.min(all.length(), page * limit); i++)
			out.put(all.get((int) i));
		return out;
	}

	/** A copy of the given fields of item, each as a string ("" when missing). */
	private static JSONObject pick(JSONObject item, String... fields) throws JSONException {
		JSONObject out = new JSONObject();
		for (String field : fields)
			out.put(field, item.optString(field, ""));
		return out;
	}

	private static JSONArray pickAll(JSONArray items, String... fields) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++)
			out.put(pick(items.getJSONObject(i), fields));
		return out;
	}

	/** The item whose Id is id, or an empty object. */
	private static JSONObject find(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++)
			if (!id.isEmpty() && items.getJSONObject(i).optString("Id").equals(id))
				return items.getJSONObject(i);
		return new JSONObject();
	}

	private static JSONArray array(JSONObject object, String key) {
		JSONArray array = object.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value.trim();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Decodes an application/x-www-form-urlencoded UTF-8 body. */
	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}
}
