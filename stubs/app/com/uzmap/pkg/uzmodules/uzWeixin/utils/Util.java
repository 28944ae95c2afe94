package com.uzmap.pkg.uzmodules.uzWeixin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the engine's WeChat module helpers. */
public class Util {

	/** The app's WeChat app id, from the manifest's meta-data "weixin_app_id". */
	public static String getAppId(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("weixin_app_id");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
