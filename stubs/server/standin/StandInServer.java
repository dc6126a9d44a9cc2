/*
 * Stand-in for the Wenyi backend (the *.ashx services on the *.example hosts), which cannot be had:
 * one in-memory store seeded from stubs/server/data.json, changed by what the app's users do.
 * It listens on 127.0.0.1 and answers as an HTTP proxy (the JVM's http.proxyHost/http.proxyPort
 * point the app at it), routing by handler name and action whatever the host or path prefix:
 * ".../noteshandler.ashx?action=list" goes to NotesHandler.handle with that action. Any other
 * path is a picture: an uploaded one where the store holds it, else a small placeholder.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** One handler a service: handler.ashx is served by the class named after it, Handler for handler. */
	public interface Handler {
		/** The answer: a String (JSON) or a byte[] picture. */
		Object handle(Request request) throws Exception;
	}

	/** A request's handler name, action, form and query fields, and uploaded files. */
	public static class Request {
		public final String path;
		public final String handler;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
			String last = path.substring(path.lastIndexOf('/') + 1);
			handler = last.endsWith(".ashx") ? last.substring(0, last.length() - 5) : null;
		}

		public String action() {
			return param("action");
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	private final HttpServer server;

	private StandInServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on 127.0.0.1:port (0 for a free port) with a store fresh from the data file. */
	public static StandInServer start(int port) throws Exception {
		Store.reset();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::serve);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return new StandInServer(server);
	}

	/** Starts the server and points this JVM's HTTP proxy at it. */
	public static StandInServer startAsProxy() throws Exception {
		StandInServer s = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("stand-in server on 127.0.0.1:" + s.port());
	}

	private static void serve(HttpExchange exchange) {
		try {
			Request request = new Request(exchange.getRequestURI().getPath());
			parseForm(request, exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				parseForm(request, new String(body, StandardCharsets.UTF_8));
			}
			Object answer;
			int status = 200;
			if (request.handler == null) {
				answer = Store.image(request.path);
			} else {
				String name = request.handler;
				String className = "standin." + Character.toUpperCase(name.charAt(0))
						+ name.substring(1, name.length() - "handler".length()) + "Handler";
				Handler handler;
				try {
					handler = (Handler) Class.forName(className).getDeclaredConstructor().newInstance();
				} catch (ClassNotFoundException e) {
					handler = null;
				}
				synchronized (Store.class) {
					answer = handler == null ? null : handler.handle(request);
				}
				if (answer == null) {
					status = 404;
					answer = "{\"flag\":\"f\",\"msg\":\"unknown action\"}";
				}
			}
			byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(Request request, String form) throws Exception {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			while (pair.startsWith("?")) {
				pair = pair.substring(1);
			}
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				request.params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(Request request, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				request.files.put(m.group(1), bytes);
			} else {
				request.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	/** A small PNG of one solid colour taken from the name. */
	static byte[] placeholder(String name) {
		int size = 32;
		int rgb = name.hashCode();
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int i = y * (size * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (64 + ((rgb >> 16) & 0x7f));
				raw[i + 1] = (byte) (64 + ((rgb >> 8) & 0x7f));
				raw[i + 2] = (byte) (64 + (rgb & 0x7f));
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int len = deflater.deflate(buf);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", java.util.Arrays.copyOf(buf, len));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
