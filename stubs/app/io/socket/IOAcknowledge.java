package io.socket;

/** Replacement for the old socket.io client's acknowledge of an event (none is answered). */
public interface IOAcknowledge {
}
