package com.fenrozo.hozaifytchrvivox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * In-process server on 127.0.0.1 for the tests: answers the track list with catalogue and
 * serves the bytes in files under /files/NAME. api.base points the app at it.
 */
class TrackServer {
	final HttpServer server;
	final String base;
	String catalogue = "{}";
	final Map<String, byte[]> files = new HashMap<>();
	int catalogueRequests = 0;

	TrackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("api.base", base);
	}

	/** Adds a track file and returns its address. */
	String file(String name, int size) {
		files.put(name, new byte[size]);
		return base + "/files/" + name;
	}

	/**
	 * Serves a track from a socket of its own, which sends half of it, waits until the app has
	 * saved some, then drops the connection.
	 */
	String dropped(String name, int size, File saved) throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread sender = new Thread(() -> {
			try (ServerSocket closing = socket; Socket client = socket.accept()) {
				client.getInputStream().read(new byte[4096]);
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + size + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(new byte[size / 2]);
				out.flush();
				for (int i = 0; i < 500 && saved.length() == 0; i++) {
					Thread.sleep(10);
				}
				client.setSoLinger(true, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		sender.setDaemon(true);
		sender.start();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/files/" + name;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (String.valueOf(exchange.getRequestURI().getQuery()).contains("action=getaudiofiles")) {
			catalogueRequests++;
			body = catalogue.getBytes(StandardCharsets.UTF_8);
		} else {
			body = files.get(path.substring(path.lastIndexOf('/') + 1));
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	void stop() {
		server.stop(0);
		System.clearProperty("api.base");
	}
}
