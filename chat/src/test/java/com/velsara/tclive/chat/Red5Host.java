/*
 * Prepares the environment once per JVM for every test class. It starts a separate Java process
 * for the back end on port 8090, with its data under target/backend, then the Red5 launcher, and
 * then waits until the tclive scope exists and the back-end port answers. start is synchronized
 * and caches the scope in app, so later calls return at once; setMaxUsers needs start to have run
 * first. The other helpers read the Proxy servlet over HTTP and read the chats file that the back
 * end writes.
 */
package com.velsara.tclive.chat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.red5.server.Launcher;
import org.red5.server.LoaderBase;
import org.red5.server.api.scope.IGlobalScope;
import org.red5.server.api.scope.IScope;

/**
 * Starts, once per JVM, the back-end stand-in of stubs/ and the Red5 host from the Red5 root that
 * the build lays out (its conf/red5.xml and webapps/tclive), as the README's start does.
 */
public class Red5Host {
	public static final int RTMP_PORT = 1935;
	public static final int BACKEND_PORT = 8090;
	public static final String PROXY_URL = "http://127.0.0.1:" + BACKEND_PORT + "/";
	public static final Path BACKEND_DATA = Paths.get("target", "backend");
	private static IScope app;

	public static synchronized IScope start() throws Exception {
		if (app != null) return app;
		Files.createDirectories(BACKEND_DATA);
		// Deleting chats.tsv at start limits savedChats to this run's messages.
		Files.deleteIfExists(BACKEND_DATA.resolve("chats.tsv"));
		Files.copy(Paths.get("../stubs/upload-files.tsv"), BACKEND_DATA.resolve("upload-files.tsv"), StandardCopyOption.REPLACE_EXISTING);
		Process backEnd = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"../stubs/BackEnd.java", String.valueOf(BACKEND_PORT), BACKEND_DATA.toString())
				.redirectErrorStream(true).redirectOutput(BACKEND_DATA.resolve("backend.log").toFile()).start();
		// The hook destroys the back-end process when the JVM exits, so it isn't left running.
		Runtime.getRuntime().addShutdownHook(new Thread(backEnd::destroy));
		new Launcher().launch();
		IGlobalScope global = (IGlobalScope) LoaderBase.getApplicationContext().getBean("global.scope");
		// Polls every 100 ms for up to 300 tries, about 30 seconds; a timeout raises nothing, and
		// getScope runs regardless.
		for (int i = 0; i < 300 && (!global.hasChildScope("tclive") || !listening(BACKEND_PORT)); i++) {
			Thread.sleep(100);
		}
		app = global.getScope("tclive");
		return app;
	}

	private static boolean listening(int port) {
		// A connect that succeeds means the port is listening; the socket is closed at once.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** sets TCLiveChatApp.maxUsers in the web app, as the licence answer would */
	public static void setMaxUsers(int maxUsers) throws Exception {
		// The field is static, so it is set with a null target on the handler's class.
		app.getHandler().getClass().getField("maxUsers").set(null, maxUsers);
	}

	/** GET on the Proxy servlet */
	public static String proxy(String query) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:5080/tclive/proxy?" + query).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String savedChats() throws Exception {
		Path chats = BACKEND_DATA.resolve("chats.tsv");
		// Empty until a chat has been saved.
		return Files.exists(chats) ? Files.readString(chats) : "";
	}
}
