package io.socket;

/** Replacement for the old socket.io client's connection error. */
public class SocketIOException extends Exception {

	public SocketIOException(String message) {
		super(message);
	}
}
