package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Stand-in for the engine's context of one JavaScript call: the call's JSON arguments, and the page
 * that gets each answer as (result, error) JSON text, error null on success.
 */
public class UZModuleContext {

	private final JSONObject args;
	private final BiConsumer<String, String> page;

	public UZModuleContext(JSONObject args, BiConsumer<String, String> page) {
		this.args = args;
		this.page = page;
	}

	public String optString(String name) {
		return args.optString(name);
	}

	public String optString(String name, String fallback) {
		return args.optString(name, fallback);
	}

	/**
	 * delete is ignored: every answer reaches the page, though in the engine true ends the
	 * callback.
	 */
	public void success(JSONObject ret, boolean delete) {
		page.accept(ret.toString(), null);
	}

	public void success(String ret, boolean isObject, boolean delete) {
		page.accept(ret, null);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		page.accept(ret.toString(), err.toString());
	}
}
