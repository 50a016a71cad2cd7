package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app cannot reach: the search server (.../search.php?c=a&s=TERM, an XML
 * song feed), the suggestion server (/suggestions?q=TERM, JSON) and the hosts of the song files
 * (/songs/NAME). The app keeps its URLs; the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=PORT) send its requests here, and they are answered by path from a folder of songs.
 * Run: java stubs/server/stubserver/StubServer.java PORT SONG_DIR
 */
public class StubServer {

	private static final int[] MPEG1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stub server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + args[1]);
	}

	/** Starts the server on 127.0.0.1 (port 0 takes a free port), serving the songs of songDir. */
	public static HttpServer start(int port, File songDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, songDir);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File songDir) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		Map<String, String> query = query(uri.getRawQuery());
		if (path.endsWith("/search.php")) {
			String host = uri.getAuthority() != null ? uri.getAuthority()
					: exchange.getRequestHeaders().getFirst("Host");
			StringBuilder xml = new StringBuilder("<songs>");
			for (File f : matches(songDir, query.get("s"))) {
				int bitrate = bitrate(f);
				long seconds = bitrate == 0 ? 0 : f.length() * 8 / (bitrate * 1000L);
				xml.append("<song><title>").append(xml(title(f))).append("</title><link>")
						.append(xml("http://" + host + "/songs/"
								+ URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20")))
						.append("</link><bitrate>").append(bitrate).append("</bitrate><length>")
						.append(String.format("%d:%02d", seconds / 60, seconds % 60)).append("</length><size>")
						.append(f.length()).append("</size></song>");
			}
			send(exchange, "text/xml; charset=utf-8", xml.append("</songs>").toString());
		} else if (path.equals("/suggestions")) {
			String term = query.getOrDefault("q", "");
			StringBuilder json = new StringBuilder("[").append(json(term)).append(",[");
			for (File f : matches(songDir, term)) {
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(json(title(f)));
			}
			send(exchange, "application/json; charset=utf-8", json.append("]]").toString());
		} else if (path.startsWith("/songs/") && new File(songDir, path.substring(7)).isFile()) {
			File f = new File(songDir, path.substring(7));
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, f.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
	}

	/** The query's parameters, decoded ('+' and %20 both give a space). */
	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The song files whose titles hold every word of term, case ignored, sorted by name. */
	private static List<File> matches(File songDir, String term) {
		List<File> found = new ArrayList<>();
		File[] files = songDir.listFiles(File::isFile);
		if (files == null) {
			return found;
		}
		Arrays.sort(files);
		String[] words = (term == null ? "" : term).toLowerCase(Locale.ROOT).trim().split("\\s+");
		for (File f : files) {
			String title = title(f).toLowerCase(Locale.ROOT);
			if (Arrays.stream(words).allMatch(title::contains)) {
				found.add(f);
			}
		}
		return found;
	}

	private static String title(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The bitrate in kbps of the first MPEG audio frame (after any ID3v2 tag), or 0 if none is found. */
	private static int bitrate(File f) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			byte[] b = new byte[(int) Math.min(in.length(), 64 * 1024)];
			in.readFully(b);
			int i = 0;
			if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
				i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f))
						+ ((b[5] & 0x10) != 0 ? 10 : 0);
			}
			for (; i + 2 < b.length; i++) {
				int version = (b[i + 1] >> 3) & 3, layer = (b[i + 1] >> 1) & 3, index = (b[i + 2] >> 4) & 15;
				if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0 && version != 1 && layer == 1
						&& index != 0 && index != 15) {
					return (version == 3 ? MPEG1_L3 : MPEG2_L3)[index];
				}
			}
			return 0;
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
		}
		return out.append('"').toString();
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
