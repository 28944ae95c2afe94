/*
 * Starts WXEntryActivity and WXPayEntryActivity with the extras the WXAPIFactory stub reads as
 * WeChat's response. Sign-in, share and type 0 pay results must come back as broadcasts to the
 * app's own package; other pay types must answer UzWeixin.mPayModuleContext with a status and an
 * error text chosen by the code.
 */
package com.fendevia.yuehaapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWeixin.UzWeixin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** WXEntryActivity and WXPayEntryActivity, started with the intent WeChat sends. */
@RunWith(RobolectricTestRunner.class)
public class WeChatResultTest {

	/**
	 * Each pay answer as "ret err".
	 */
	private final List<String> answers = new ArrayList<>();

	private static Intent response(int type, int errCode, String errStr) {
		return new Intent().putExtra("_wxapi_command_type", type)
				.putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_baseresp_errstr", errStr);
	}

	/**
	 * The latest broadcast, which must be addressed to the app package.
	 */
	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("com.fendevia.yuehaapp", broadcast.getPackage());
		return broadcast;
	}

	private ActivityController<WXPayEntryActivity> pay(int payType, Intent result) {
		// Both statics are set before create, because the activity handles the intent there;
		// setting them on each call keeps tests from seeing each other's values.
		UzWeixin.PAY_TYPE = payType;
		UzWeixin.mPayModuleContext = new UZModuleContext(null, (ret, err) -> answers.add(ret + " " + err));
		return Robolectric.buildActivity(WXPayEntryActivity.class, result).create();
	}

	@Test
	public void signInAndShareResponsesAreBroadcastToOwnPackage() {
		Activity activity = Robolectric.buildActivity(WXEntryActivity.class,
				response(1, 0, null).putExtra("_wxapi_sendauth_resp_token", "code-1")).create().get();
		Intent signIn = lastBroadcast();
		assertEquals("com.fendevia.yuehaapp.weixinshare", signIn.getAction());
		// The default 9 makes a missing extra fail.
		assertEquals(0, signIn.getIntExtra("errCode", 9));
		assertEquals("code-1", signIn.getStringExtra("code"));
		assertTrue(activity.isFinishing());

		Robolectric.buildActivity(WXEntryActivity.class, response(2, -2, "cancelled")).create();
		Intent share = lastBroadcast();
		assertEquals("cancelled", share.getStringExtra("msg"));
		// A share response (type 2) carries no code.
		assertFalse(share.hasExtra("code"));
	}

	@Test
	public void payTypeZeroBroadcastsResult() {
		Activity activity = pay(0, response(5, -2, "")).get();
		Intent broadcast = lastBroadcast();
		assertEquals("com.fendevia.yuehaapp.weixinpay", broadcast.getAction());
		assertEquals(-2, broadcast.getIntExtra("errCode", 9));
		assertEquals(5, broadcast.getIntExtra("type", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherPayTypeAnswersModuleContext() throws Exception {
		// The stub turns a successful pay into -1 unless paid is set, so only the first call here
		// is a success; paid is reset at once for the calls that follow.
		Field paid = WXAPIFactory.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		pay(1, response(5, 0, "ok"));
		paid.set(null, false);
		pay(1, response(5, -1, ""));
		pay(1, response(5, -2, ""));
		pay(1, response(5, -5, "unsupported"));
		// Code 0 gives status true with errStr as result, -1 the failure text, -2 the cancel text,
		// and any other code errStr itself.
		assertEquals(List.of("{\"status\":true,\"result\":\"ok\"} null",
				"{\"status\":false} {\"msg\":\"付款失败\"}", "{\"status\":false} {\"msg\":\"付款取消\"}",
				"{\"status\":false} {\"msg\":\"unsupported\"}"), answers);
	}

	@Test
	public void resultThroughNewIntentIsHandled() {
		// A second response through onNewIntent is handled too, answered after the first.
		pay(1, response(5, -2, "")).newIntent(response(5, -1, ""));
		assertEquals(List.of("{\"status\":false} {\"msg\":\"付款取消\"}", "{\"status\":false} {\"msg\":\"付款失败\"}"),
				answers);
	}
}
