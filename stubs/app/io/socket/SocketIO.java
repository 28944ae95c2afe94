package io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the old socket.io client's connection, with the members that are called,
 * handing all the work to io.socket:socket.io-client: headers go with the handshake, every
 * incoming event to the callback.
 */
public class SocketIO {

	private final Map<String, List<String>> headers = new HashMap<>();
	private Socket socket;

	public void addHeader(String key, String value) {
		headers.put(key, Collections.singletonList(value));
	}

	public void connect(String url, IOCallback callback) {
		IO.Options options = IO.Options.builder().setForceNew(true).setExtraHeaders(headers)
				.setTransports(new String[] {WebSocket.NAME}).build();
		socket = IO.socket(URI.create(url), options);
		socket.on(Socket.EVENT_CONNECT, args -> callback.onConnect());
		socket.on(Socket.EVENT_DISCONNECT, args -> callback.onDisconnect());
		socket.on(Socket.EVENT_CONNECT_ERROR,
				args -> callback.onError(new SocketIOException(String.valueOf(args[0]))));
		// Every event goes to on() with a null ack, and onMessage is never called, unlike the old
		// client.
		socket.onAnyIncoming(
				args -> callback.on((String) args[0], null, Arrays.copyOfRange(args, 1, args.length)));
		socket.connect();
	}

	public boolean isConnected() {
		return socket != null && socket.connected();
	}

	/** Sent at once when connected, else buffered until the connection is back. */
	public void emit(String event, Object... args) {
		socket.emit(event, args);
	}

	public void reconnect() {
		socket.connect();
	}

	public void disconnect() {
		if (socket != null) {
			socket.disconnect();
		}
	}
}
