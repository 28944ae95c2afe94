package chatserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * Stand-in for the chat server, on 127.0.0.1, rooms on the namespace "/chat". "historyMsg" carries
 * the room's last count messages as JSON text in "data".
 */
public class ChatServer {

	public final SocketIOServer server;
	public final SocketIONamespace chat;
	private final Map<String, List<Map<String, Object>>> history = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	public ChatServer(int port) {
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		server = new SocketIOServer(config);
		chat = server.addNamespace("/chat");
		chat.addConnectListener(client -> client.sendEvent("clientId",
				Map.of("id", client.getSessionId().toString())));
		chat.addEventListener("roomNotice", Map.class, (client, data, ack) -> {
			String room = String.valueOf(data.get("room"));
			client.joinRoom(room);
			List<Map<String, Object>> kept = messages(room);
			String count = String.valueOf(data.get("count"));
			int n = count.matches("\\d+") ? Integer.parseInt(count) : kept.size();
			List<Map<String, Object>> last = kept.subList(Math.max(0, kept.size() - n), kept.size());
			client.sendEvent("historyMsg", Map.of("room", room, "data", new JSONArray(last).toString()));
		});
		chat.addEventListener("news", Map.class, (client, data, ack) -> {
			String room = String.valueOf(data.get("room"));
			messages(room).add(data);
			chat.getRoomOperations(room).sendEvent("news", data);
		});
		chat.addEventListener("roomQuit", Map.class,
				(client, data, ack) -> client.leaveRoom(String.valueOf(data.get("room"))));
		server.start();
	}

	private List<Map<String, Object>> messages(String room) {
		return history.computeIfAbsent(room, r -> new CopyOnWriteArrayList<>());
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
