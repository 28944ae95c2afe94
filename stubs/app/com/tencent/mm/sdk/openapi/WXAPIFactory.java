package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK and app, a sign-in and pay service: the response is rebuilt from the
 * intent's extras; a pay response (type 5) is never paid (errCode 0) but failed (-1) unless a test
 * sets paid.
 */
public final class WXAPIFactory {

	private static boolean paid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are ignored, unlike the SDK, which binds the object to the app id.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return (intent, handler) -> {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return false;
			}
			int type = extras.getInt("_wxapi_command_type");
			BaseResp resp;
			if (type == 1) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = extras.getString("_wxapi_sendauth_resp_token");
				resp = auth;
			} else {
				resp = new BaseResp(type);
			}
			resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
			resp.errStr = extras.getString("_wxapi_baseresp_errstr");
			if (type == 5 && resp.errCode == BaseResp.ErrCode.ERR_OK && !paid) {
				resp.errCode = -1;
			}
			handler.onResp(resp);
			return true;
		};
	}
}
