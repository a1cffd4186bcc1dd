/*
 * Stand-in for the app's music catalogue server, which can't be had here.
 * A small JDK HTTP server that answers from the data files beside it
 * (genres.txt, artists.txt, songs.txt and song.mp3, the bytes of every song).
 * Run it from the project root: java stubs/catalog/catalogserver/CatalogServer.java PORT
 * Tests start it in-process with CatalogServer.start(0).
 */
package catalogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CatalogServer {

	public static final Path DATA = Paths.get("stubs", "catalog", "catalogserver");

	private final HttpServer server;
	private final List<String[]> genres;  // key, title
	private final List<String[]> artists; // genre key, artist number, name
	private final List<String[]> songs;   // artist number, song number, title
	private final byte[] mp3;

	private CatalogServer(int port) throws IOException {
		genres = read("genres.txt");
		artists = read("artists.txt");
		songs = read("songs.txt");
		mp3 = Files.readAllBytes(DATA.resolve("song.mp3"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CatalogServer start(int port) throws IOException {
		return new CatalogServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CatalogServer catalog = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Catalogue on http://localhost:" + catalog.port() + "/genres");
	}

	private static List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|"));
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String[] parts = ex.getRequestURI().getPath().split("/");
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		try {
			if (parts.length == 0) {
				send(ex, 200, "text/html", ("<html><body><h1>Music catalogue</h1><p>" + genres.size() + " genres, "
					+ artists.size() + " artists, " + songs.size() + " songs</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (parts.length == 2 && parts[1].equals("genres")) {
				List<String> data = new ArrayList<>();
				for (String[] g : genres) {
					data.add("{\"title\":" + quote(g[1]) + ",\"artists\":" + quote(base + "/artists/" + g[0])
						+ ",\"songs\":" + quote(base + "/songs/" + g[0]) + ",\"archive\":" + quote(base + "/archive/" + g[0]) + "}");
				}
				json(ex, success(data.size(), data));
			} else if (parts.length == 3 && (parts[1].equals("artists") || parts[1].equals("songs"))) {
				int genre = genre(parts[2]);
				if (genre < 0) {
					json(ex, "{\"result\":\"error\",\"message\":" + quote("Unknown genre " + parts[2]) + "}");
					return;
				}
				String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
				List<String> found = new ArrayList<>();
				for (String[] a : artists) {
					if (!a[0].equals(parts[2])) continue;
					if (parts[1].equals("artists")) {
						if (a[2].toLowerCase(Locale.ROOT).contains(search))
							found.add("{\"artist\":" + a[1] + ",\"title\":" + quote(a[2]) + "}");
					} else {
						for (String[] s : songs) {
							if (s[0].equals(a[1]) && s[2].toLowerCase(Locale.ROOT).contains(search))
								found.add("{\"song\":" + s[1] + ",\"artist\":" + s[0] + ",\"title\":" + quote(s[2]) + ",\"genre\":" + genre + "}");
						}
					}
				}
				int index = Math.min(number(query.get("index"), 0), found.size());
				int size = number(query.get("size"), found.size());
				json(ex, success(found.size(), found.subList(index, Math.min(found.size(), index + size))));
			} else if (parts.length == 5 && parts[1].equals("archive") && artist(parts[2], parts[3])) {
				archive(ex, parts[3], parts[4]);
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void archive(HttpExchange ex, String artist, String file) throws IOException {
		StringBuilder xspf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\">\n<trackList>\n");
		for (String[] s : songs) {
			if (!s[0].equals(artist)) continue;
			String name = String.format("imagen%03d.mp3", Integer.parseInt(s[1]));
			if (file.equals(name)) {
				send(ex, 200, "audio/mpeg", mp3);
				return;
			}
			xspf.append("<track><title>").append(s[2].replace("&", "&amp;").replace("<", "&lt;"))
				.append("</title><location>").append(name).append("</location></track>\n");
		}
		if (file.equals("playlist.xspf")) {
			send(ex, 200, "application/xspf+xml", xspf.append("</trackList>\n</playlist>\n").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private int genre(String key) {
		for (int i = 0; i < genres.size(); i++) {
			if (genres.get(i)[0].equals(key)) return i;
		}
		return -1;
	}

	private boolean artist(String genre, String number) {
		for (String[] a : artists) {
			if (a[0].equals(genre) && a[1].equals(number)) return true;
		}
		return false;
	}

	private static String success(int total, List<String> data) {
		return "{\"result\":\"success\",\"message\":" + total + ",\"data\":[" + String.join(",", data) + "]}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
