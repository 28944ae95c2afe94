/*
 * Runs the whole flow once, printing as it goes instead of asserting: a ChatServer on a free port,
 * one YHChat taken through init, sendMsg and quitServer, then the two WeChat entry activities
 * started with the extras WeChat would send. Each page answer and each broadcast the activities
 * send is printed.
 */
package com.fendevia.yuehaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import chatserver.ChatServer;

import com.elrorix.plugin.YHChat;
import com.fendevia.yuehaapp.wxapi.WXEntryActivity;
import com.fendevia.yuehaapp.wxapi.WXPayEntryActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWeixin.UzWeixin;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: plays the engine, its page and WeChat. Run: mvn -q test -Dtest=Example [-Dmsg=text] */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private final BlockingQueue<String> page = new LinkedBlockingQueue<>();

	/**
	 * Every answer is printed with its error, if any, and queued for awaitAnswer.
	 */
	private UZModuleContext call(JSONObject args) {
		return new UZModuleContext(args, (ret, err) -> {
			System.out.println("page gets: " + ret + (err == null ? "" : " error " + err));
			page.add(ret);
		});
	}

	/**
	 * Returns at the first answer holding the event, or quietly after ten seconds with no answer;
	 * it never fails the run.
	 */
	private void awaitAnswer(String event) throws InterruptedException {
		String ret;
		do {
			ret = page.poll(10, TimeUnit.SECONDS);
		} while (ret != null && !ret.contains(event));
	}

	/**
	 * Broadcasts are cleared after printing, so each call prints only those its own activity sent.
	 */
	private static void startedByWeChat(Class<? extends Activity> activity, int type, int errCode) {
		Robolectric.buildActivity(activity, new Intent().putExtra("_wxapi_command_type", type)
				.putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_sendauth_resp_token", "demo-code"))
				.create();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast: " + sent.getAction() + " " + sent.getExtras());
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
	}

	@Test
	public void run() throws Exception {
		int port = ChatServer.freePort();
		ChatServer server = new ChatServer(port);
		YHChat chat = new YHChat(new UZWebView());
		chat.jsmethod_init(call(new JSONObject().put("url", "http://127.0.0.1:" + port + "/chat")
				.put("roomId", "room-1").put("userId", "user-1").put("count", "10").put("sign", "demo-sign")));
		awaitAnswer("historyMsg");
		System.out.println("clientId: " + chat.jsget_clientId());
		chat.jsmethod_sendMsg(call(new JSONObject().put("data", System.getProperty("msg", "大家好"))));
		awaitAnswer("news");
		System.out.println("news: " + chat.jsget_news());
		chat.jsmethod_quitServer(call(new JSONObject()));
		// The WeChat part below needs no server.
		server.server.stop();

		startedByWeChat(WXEntryActivity.class, 1, 0);
		// With pay type 0 the pay result is broadcast.
		UzWeixin.PAY_TYPE = 0;
		startedByWeChat(WXPayEntryActivity.class, 5, -2);
		// With pay type 1 the result is answered through mPayModuleContext instead, so the page
		// line prints it.
		UzWeixin.PAY_TYPE = 1;
		UzWeixin.mPayModuleContext = call(new JSONObject());
		startedByWeChat(WXPayEntryActivity.class, 5, -1);
	}
}
