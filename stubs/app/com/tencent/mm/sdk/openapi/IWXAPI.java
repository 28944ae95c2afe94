package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK's API object. */
public interface IWXAPI {

	/**
	 * The SDK's IWXAPI also declares registering and sending requests.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
