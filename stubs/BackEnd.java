/*
 * STAND-IN for the web back end behind proxyUrl (the site that keeps the rooms' uploaded files
 * and the chat records), which can't be had here. Not the real back end.
 *
 *   java stubs/BackEnd.java [port] [dataDir]      (defaults: 8090, stubs)
 *
 * Listens on 127.0.0.1 and answers the two actions that the chat server calls:
 *   ?action=listUploadFile&roomID=N  the room's rows of dataDir/upload-files.tsv, as XML
 *   ?action=saveChat&roomID=..&messageType=..&sendUserID=..&sendUserName=..&acceptUserID=..
 *        &acceptUserName=..&content=..   appends the decoded fields, tab-separated, to
 *        dataDir/chats.tsv
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class BackEnd {
	private static final String[] FILE_FIELDS = {"id", "userID", "fileName", "fileType", "url", "count", "download"};
	private static final String[] CHAT_FIELDS = {"roomID", "messageType", "sendUserID", "sendUserName", "acceptUserID", "acceptUserName", "content"};

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, dataDir));
		server.start();
		System.out.println("BackEnd stand-in on 127.0.0.1:" + port + ", data in " + dataDir.toAbsolutePath());
	}

	private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		String action = params.getOrDefault("action", "");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		int status = 200;
		if (action.equals("listUploadFile")) {
			xml.append("<uploadFiles>");
			for (String line : Files.readAllLines(dataDir.resolve("upload-files.tsv"), StandardCharsets.UTF_8)) {
				String[] cols = line.split("\t");
				if (line.startsWith("#") || cols.length < FILE_FIELDS.length + 1 || !cols[0].equals(params.get("roomID"))) continue;
				xml.append("<uploadFile>");
				for (int i = 0; i < FILE_FIELDS.length; i++) {
					xml.append('<').append(FILE_FIELDS[i]).append('>').append(escape(cols[i + 1])).append("</").append(FILE_FIELDS[i]).append('>');
				}
				xml.append("</uploadFile>");
			}
			xml.append("</uploadFiles>");
		} else if (action.equals("saveChat")) {
			StringBuilder row = new StringBuilder();
			for (String field : CHAT_FIELDS) {
				row.append(row.length() == 0 ? "" : "\t").append(params.getOrDefault(field, "").replaceAll("[\t\r\n]", " "));
			}
			synchronized (BackEnd.class) {
				Files.write(dataDir.resolve("chats.tsv"), (row + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			xml.append("<result>1</result>");
		} else {
			status = 404;
		}
		byte[] body = xml.append("</root>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
