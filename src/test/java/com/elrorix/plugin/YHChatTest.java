/*
 * Runs YHChat modules under Robolectric against one in-process ChatServer, started once on a free
 * port and shared by every test. Listeners added to its namespace log connects (with the sign
 * header), disconnects and each roomNotice, news and roomQuit payload into serverSaw, and each
 * module's init callback feeds a page queue. Each test uses its own room, and await passes over
 * items that don't match, so entries left in serverSaw by earlier tests do no harm.
 */
package com.elrorix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import chatserver.ChatServer;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.socket.SocketIO;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YHChatTest {

	private static ChatServer server;
	private static String url;
	/** What the server got: "event json", "connect sign id" or "disconnect id". */
	private static final BlockingQueue<String> serverSaw = new LinkedBlockingQueue<>();

	/**
	 * Gets the text of each answer to the first module's init callback; JUnit makes a new instance
	 * per test, so it starts empty.
	 */
	private final BlockingQueue<String> page = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> otherPage = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void startServer() throws Exception {
		int port = ChatServer.freePort();
		url = "http://127.0.0.1:" + port + "/chat";
		server = new ChatServer(port);
		// Logged as "connect <sign> <session id>", so split(" ")[2] is the id as long as the sign
		// has no spaces, e.g. "connect sign-u1 <uuid>".
		server.chat.addConnectListener(c -> serverSaw.add(
				"connect " + c.getHandshakeData().getHttpHeaders().get("sign") + " " + c.getSessionId()));
		server.chat.addDisconnectListener(c -> serverSaw.add("disconnect " + c.getSessionId()));
		for (String event : new String[] {"roomNotice", "news", "roomQuit"}) {
			server.chat.addEventListener(event, Map.class,
					(c, data, ack) -> serverSaw.add(event + " " + new JSONObject(data)));
		}
	}

	@AfterClass
	public static void stopServer() {
		server.server.stop();
	}

	/** A module initialised as the page does. */
	private static YHChat join(String chatUrl, String room, String user, BlockingQueue<String> page)
			throws Exception {
		YHChat chat = new YHChat(new UZWebView());
		// count goes as the text "5", which the server parses as a digit string; the callback
		// keeps ret and drops err.
		chat.jsmethod_init(new UZModuleContext(new JSONObject().put("url", chatUrl).put("roomId", room)
				.put("userId", user).put("count", "5").put("sign", "sign-" + user), (ret, err) -> page.add(ret)));
		return chat;
	}

	/** A module that has joined its room. */
	private static YHChat member(String room, String user, BlockingQueue<String> page) throws Exception {
		YHChat chat = join(url, room, user, page);
		// The server sends historyMsg only after it has put the client in the room, so news sent
		// after this reaches the module.
		await(page, "\"event\":\"historyMsg\"");
		return chat;
	}

	private static void send(YHChat chat, String text) throws Exception {
		// This context has no page of its own; the tests read sendMsg's answer from the init
		// callback's queue.
		chat.jsmethod_sendMsg(new UZModuleContext(new JSONObject().put("data", text), null));
	}

	/** Waits for the first item holding every part. */
	private static String await(BlockingQueue<String> queue, String... parts) throws InterruptedException {
		String item;
		// Items that don't hold every part are dropped and are gone for later awaits; ten seconds
		// with nothing fails the test.
		do {
			item = queue.poll(10, TimeUnit.SECONDS);
			assertTrue("nothing with " + String.join(", ", parts), item != null);
		} while (!Arrays.stream(parts).allMatch(item::contains));
		return item;
	}

	@Test
	public void initConnectsWithSignAndNoticesRoomWithAssignedClient() throws Exception {
		YHChat chat = join(url, "r1", "u1", page);
		assertEquals("{\"event\":\"init\"}", page.poll(10, TimeUnit.SECONDS));
		String id = await(serverSaw, "connect sign-u1").split(" ")[2];
		// The roomNotice must carry the room, user and count from init and, as client, the session
		// id the server logged at connect.
		await(serverSaw, "roomNotice", "\"room\":\"r1\"", "\"userId\":\"u1\"", "\"count\":\"5\"",
				"\"client\":\"" + id + "\"");
		assertEquals(id, chat.jsget_clientId());
	}

	@Test
	public void serverEventsReachInitCallbackWithTheirName() throws Exception {
		YHChat a = member("r2", "a", page);
		YHChat b = member("r2", "b", otherPage);
		send(b, "hello");
		await(page, "\"event\":\"news\"", "\"data\":\"hello\"");
		assertTrue(a.jsget_news(), a.jsget_news().contains("\"data\":\"hello\""));
	}

	@Test
	public void sendMsgReachesRoomAndReconnectsWhenDropped() throws Exception {
		YHChat chat = member("r3", "u3", page);
		send(chat, "one");
		await(page, "\"event\":\"sendMsg\"");
		await(serverSaw, "news", "\"data\":\"one\"", "\"room\":\"r3\"", chat.jsget_clientId(), "u3");

		server.chat.getClient(UUID.fromString(chat.jsget_clientId())).disconnect();
		Field field = YHChat.class.getDeclaredField("socket");
		field.setAccessible(true);
		// Waits up to 100 × 100 ms for the module's socket to see the drop, so "two" is sent after
		// the loss and must arrive by reconnecting.
		for (int i = 0; i < 100 && ((SocketIO) field.get(chat)).isConnected(); i++) {
			Thread.sleep(100);
		}
		send(chat, "two");
		await(page, "\"event\":\"sendMsg\"");
		await(serverSaw, "news", "\"data\":\"two\"", "\"room\":\"r3\"");
	}

	@Test
	public void quitServerLeavesRoomAndStopsAnswers() throws Exception {
		YHChat a = member("r4", "a", page);
		YHChat b = member("r4", "b", otherPage);
		a.jsmethod_quitServer(null);
		await(serverSaw, "roomQuit", "\"data\":\"\"", a.jsget_clientId(), "\"userId\":\"a\"");
		send(b, "after");
		await(otherPage, "\"event\":\"news\"", "after");
		// After quitServer the first module gets no answer, although its room still gets news.
		assertNull(page.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void failedConnectionAnswersError() throws Exception {
		join("http://127.0.0.1:" + ChatServer.freePort() + "/chat", "r5", "u5", page);
		await(page, "{\"event\":\"error\"}");
	}

	@Test
	public void activityResultAnswersResultJsonOnce() throws Exception {
		YHChat chat = member("r6", "u6", page);
		Intent result = new Intent().putExtra("result", "{\"picked\":1}");
		chat.onActivityResult(101, Activity.RESULT_OK, result);
		chat.onActivityResult(100, Activity.RESULT_CANCELED, result);
		// A wrong request code, a cancel and a result that is not JSON give no answer; of the two
		// OK JSON results only one is answered.
		chat.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result", "not json"));
		assertTrue(page.isEmpty());
		chat.onActivityResult(100, Activity.RESULT_OK, result);
		chat.onActivityResult(100, Activity.RESULT_OK, result);
		assertEquals("[{\"picked\":1}]", page.toString());
	}

	@Test
	public void cleanQuitsRoomAndDisconnects() throws Exception {
		YHChat chat = member("r7", "u7", page);
		String id = chat.jsget_clientId();
		chat.onClean();
		// await drops what it skips, so the disconnect must arrive after the roomQuit for both to
		// be found.
		await(serverSaw, "roomQuit", "\"room\":\"r7\"", id);
		await(serverSaw, "disconnect " + id);
	}
}
