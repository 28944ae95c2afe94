package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's sign-in messages. */
public final class SendAuth {

	public static class Resp extends BaseResp {

		public String code;

		public Resp() {
			super(1);
		}
	}
}
