package io.socket;

import org.json.JSONObject;

/** Replacement for the old socket.io client's receiver of connection changes and events. */
public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
