// Stand-in for the app's web gallery server, which can't be had here: takes PhotoPoster's multipart uploads,
// serves the photos and their pages, and answers the few Facebook graph calls the app makes (album listing, wall post).
// Plain JDK only: java -cp target/classes galleryserver.GalleryServer [port] [storageDir]
package galleryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalleryServer {
	private final HttpServer server;
	private final File dir;
	private final String base;
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	private GalleryServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	public static GalleryServer start(int port, File dir) throws IOException {
		return new GalleryServer(port, dir);
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The stored photos, in upload order. */
	public File[] photos() {
		File[] files = dir.listFiles(File::isFile);
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/** The wall posts received, each its decoded form body. */
	public List<String> posts() {
		return new ArrayList<String>(posts);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			boolean post = ex.getRequestMethod().equals("POST");
			if (post && path.equals("/upload")) {
				upload(ex);
			} else if (post && path.equals("/graph/me/feed")) {
				posts.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
				// No access token is checked, and the id is just the running count of posts,
				// unlike the Graph API, which requires a token and returns its own post id.
				send(ex, 200, "application/json", "{\"id\":\"" + posts.size() + "\"}");
			} else if (!post && path.matches("/graph/[^/]+/photos")) {
				StringBuilder json = new StringBuilder("{\"data\":[");
				for (File f : photos()) {
					json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"source\":\"").append(base).append("/photos/").append(f.getName()).append("\"}");
				}
				send(ex, 200, "application/json", json.append("]}").toString());
			} else if (!post && path.matches("/photos/[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
				String name = path.substring("/photos/".length());
				File page = new File(dir, name.replaceFirst("\\.html$", ""));
				if (name.endsWith(".html") && page.isFile()) {
					send(ex, 200, "text/html", "<html><body><img src=\"" + base + "/photos/" + page.getName() + "\"></body></html>");
				} else if (new File(dir, name).isFile()) {
					String type = URLConnection.guessContentTypeFromName(name);
					send(ex, 200, type != null && type.startsWith("image/") ? type : "image/jpeg", Files.readAllBytes(new File(dir, name).toPath()));
				} else {
					send(ex, 404, "text/plain", "not found");
				}
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** Parses a multipart/form-data body on bytes and stores its uploadedfile part. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!m.find()) {
			send(ex, 200, "application/json", "{\"status\":1,\"message\":\"expected multipart/form-data\"}");
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headSep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		byte[] file = null;
		String fileName = null;
		// The first boundary has no CRLF in front of it; each part runs from its header end to the next CRLF--boundary.
		int start = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		start = start < 0 ? -1 : start + delim.length - 2;
		while (start >= 0 && start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
			int headEnd = indexOf(body, headSep, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			Matcher fname = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			boolean named = name.find();
			if (named && name.group(1).equals("uploadedfile")) {
				file = Arrays.copyOfRange(body, headEnd + 4, next);
				fileName = fname.find() ? fname.group(1) : "photo.jpg";
			} else if (named) {
				fields.put(name.group(1), new String(body, headEnd + 4, next - headEnd - 4, StandardCharsets.UTF_8));
			}
			start = next + delim.length;
		}
		if (file == null || file.length == 0) {
			send(ex, 200, "application/json", "{\"status\":1,\"message\":\"no file in field uploadedfile\"}");
			return;
		}
		String safe = fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_").replaceFirst("^\\.+", "");
		File target;
		synchronized (this) {
			int n = photos().length;
			do {
				target = new File(dir, String.format("%05d_%s", ++n, safe.isEmpty() ? "photo.jpg" : safe));
			} while (target.exists());
			Files.write(target.toPath(), file);
		}
		System.out.println("upload " + target.getName() + " " + file.length + " bytes, fields " + fields);
		String url = base + "/photos/" + target.getName();
		send(ex, 200, "application/json", "{\"status\":0,\"imageUrl\":\"" + url + "\",\"imagePageUrl\":\"" + url + ".html\"}");
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("gallery").toFile();
		GalleryServer s = start(port, dir);
		System.out.println("Gallery server on http://localhost:" + s.port() + "/ storing in " + dir);
	}
}
