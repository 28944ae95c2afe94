package com.uzmap.pkg.uzmodules.uzWeixin;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/** Stand-in for the engine's WeChat module, set by whoever asks WeChat to pay. */
public class UzWeixin {

	public static int PAY_TYPE;
	public static UZModuleContext mPayModuleContext;
}
