package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

/** Stand-in for the engine's module base class. */
public abstract class UZModule {

	public UZModule(UZWebView webView) {
	}

	/**
	 * Null here; the engine returns the value configured for the app.
	 */
	public String getFeatureValue(String key, String ext) {
		return null;
	}

	public String getSecureValue(String key) {
		return null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onClean() {
	}

	protected boolean valid() {
		return true;
	}
}
