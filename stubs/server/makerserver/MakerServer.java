/*
 * Stand-in for the maker's two servers, info-service.example and launcher-api.example, which
 * can't be had. Not app code: plain Java on the JDK's HTTP server, answering from the data files
 * in the folder it is given (stubs/server/data by default):
 *   notices-APP.tsv   the notices of app APP, one a line, tab-separated as InfoGetter reads them:
 *                     id, date, title, detail (<br> for line breaks), link URL, button action id,
 *                     image file name (may be empty), app id
 *   img/NAME          the notices' images
 *   latest-version.txt  the app's latest version
 *   ad-setting.txt    "rate,type"
 * Start: java stubs/server/makerserver/MakerServer.java [data folder] [port]   (port 80 by default)
 * stubs/hosts points both host names at 127.0.0.1.
 */
package makerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakerServer {
	private static final byte[] NOT_FOUND = "not found".getBytes(StandardCharsets.UTF_8);

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(data, port);
		System.out.println("maker servers' stand-in on port " + port + ", data in " + data);
	}

	public static HttpServer start(final File data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/info/chkmsg.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = query(exchange);
				reply(exchange, 200, notices(data, query.get("app"), number(query.get("msg"))));
			}
		});
		server.createContext("/info/img/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/info/img/".length());
				File image = new File(new File(data, "img"), name);
				if (name.isEmpty() || name.contains("/") || !image.isFile()) {
					reply(exchange, 404, NOT_FOUND);
				} else {
					reply(exchange, 200, Files.readAllBytes(image.toPath()));
				}
			}
		});
		server.createContext("/appVerCheck.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File latestVersion = new File(data, "latest-version.txt");
				if (!latestVersion.isFile()) {
					reply(exchange, 404, NOT_FOUND);
					return;
				}
				String latest = read(latestVersion);
				String version = query(exchange).get("ver");
				boolean old = version == null || compareVersions(version, latest) < 0;
				reply(exchange, 200, (old ? "2" : "1").getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/api/adSetting.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File adSetting = new File(data, "ad-setting.txt");
				if (!adSetting.isFile()) {
					reply(exchange, 404, NOT_FOUND);
				} else {
					reply(exchange, 200, read(adSetting).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
		return server;
	}

	/** The app's notices with an id above msg, newest first, a line each. */
	static byte[] notices(File data, String app, int msg) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		File file = new File(data, "notices-" + number(app) + ".tsv");
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] columns = line.split("\t", -1);
				if (!line.isEmpty() && number(columns[0]) > msg) {
					found.add(new String[] {columns[0], line});
				}
			}
		}
		found.sort((a, b) -> Integer.compare(number(b[0]), number(a[0])));
		StringBuilder body = new StringBuilder();
		for (String[] notice : found) {
			body.append(body.length() == 0 ? "" : "\n").append(notice[1]);
		}
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Compares dotted version numbers part by part: "1.10" is newer than "1.9". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
