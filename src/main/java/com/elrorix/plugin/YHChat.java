/*
 * Keeps one socket.io connection to a chat room and exposes it to JavaScript as a UZModule.
 * jsmethod_init stores the room parameters, replaces any earlier SocketIO, connects, and keeps the
 * init call's context in mJsCallback, and that same context is reused for every later reply and
 * event. A server "clientId" event stores the id and triggers a "roomNotice"; each other event is
 * tagged with its name, cached in news and pushed to JavaScript. sendMsg and quitServer emit
 * "news" and "roomQuit" with the shared room, client and userId fields, and onClean quits before
 * dropping the socket.
 */
package com.elrorix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptProperty;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import org.json.JSONException;
import org.json.JSONObject;

public class YHChat extends UZModule implements IOCallback {

	// 首先定义一些常量，方便操作
	private static final String CALLBACK_Html = "YHChatDemo";// 调用的是哪一个html文件的标识参数
	private static final String CALLBACK_ON_MSG = "cbOnMsg";// 调用的是哪一个Module事件的标识参数
	

	public static final String TAG = "YHChat";

	// socket.io client
	private SocketIO socket = null;
	private String url = "";
	private String sign = "";
	/**
	 * Stays empty until the server sends a clientId event, so messages emitted before that carry
	 * an empty client field.
	 */
	public String clientId = "";
	private String roomId = "";
	private String userId = "";
	/**
	 * Kept as text; it defaults to "10" here and again when init omits it, and it is sent only in
	 * the roomNotice payload.
	 */
	private String count = "10";
	/**
	 * Holds the last forwarded event as JSON text with an added "event" key, and JavaScript reads
	 * it through jsget_news.
	 */
	public String news = "";
	
	// use start activity
	private UZModuleContext mJsCallback;
	
	public YHChat(UZWebView webView) {
		super(webView);
		Log.d(TAG, "YHChat初始化完毕");
	}

	@Override
	public String getFeatureValue(String key, String ext) {
		return super.getFeatureValue(key, ext);
	}

	@Override
	public String getSecureValue(String key) {
		return super.getSecureValue(key);
	}

	// Starting Activity for Results
	final static int ACTIVITY_REQUEST_CODE_A = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Only an OK result for request code 100 with a non-null "result" extra is delivered. The
	    // context is then cleared, so a second result is ignored. If the text is not a JSON
	    // object, the JSONException is printed and mJsCallback is kept.
	    if (resultCode == Activity.RESULT_OK) {
	        if (requestCode == ACTIVITY_REQUEST_CODE_A) {
	            String resultData = data.getStringExtra("result");
	            if (resultData != null && mJsCallback != null) {
					try {
						mJsCallback.success(new JSONObject(resultData), true);
						mJsCallback = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	        }
	    }
	}
	
	@Override
	protected void onClean() {
		try {
			if (mJsCallback != null) {
				mJsCallback = null;
			}
			// quitServer runs before the reference is dropped, so the room gets roomQuit while the
			// connection still exists.
			if(socket != null){
				quitServer();
				socket = null;
			}
			super.onClean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 以下是我的自定义方法
	private void quitServer() {
		try {
			// When the socket is not connected, nothing is emitted and the context is kept.
			if (socket != null && socket.isConnected()) {
				JSONObject msg_json = new JSONObject();
				msg_json.put("room", roomId);
				msg_json.put("client", clientId);
				msg_json.put("data", "");
				msg_json.put("userId", userId);
				socket.emit("roomQuit", msg_json);
				if (mJsCallback != null) {
					mJsCallback = null;
				}
				// Disconnect comes after the emit, so roomQuit is sent on the open connection.
				socket.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean valid() {
		return super.valid();
	}

	//
	// Properties （属性）
	//

	@UzJavascriptProperty
	public String jsget_news() {
		return this.news;
	}
	@UzJavascriptProperty
	public String jsget_clientId() {
		return this.clientId;
	}
	
	//init connect socket.io
	@UzJavascriptMethod
	public void jsmethod_init(UZModuleContext moduleContext) {
		try {
			url = moduleContext.optString("url");
			roomId = moduleContext.optString("roomId");
			userId = moduleContext.optString("userId");
			count = moduleContext.optString("count", "10");
			sign = moduleContext.optString("sign");
			// Each init drops the previous SocketIO and builds a new one; "sign" travels as a header
			// when connecting.
			if (socket != null) {
				socket.disconnect();
			}
			socket = new SocketIO();
			socket.addHeader("sign", sign);
			socket.connect(url, this);
			mJsCallback = moduleContext;
			// The reply depends on isConnected right after connect returns: a connected socket
			// gives "initerror" and otherwise "init" is sent.
			if(socket!=null && socket.isConnected()){
				mJsCallback.success("{\"event\":\"initerror\"}", false, false);
			}else{
				mJsCallback.success("{\"event\":\"init\"}", false, false);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_sendMsg(UZModuleContext moduleContext) {
		try {
			String data = moduleContext.optString("data");
			try {
				// Both branches emit the same "news" payload. When the socket is not connected,
				// reconnect is called first and the emit follows at once.
				if(socket!=null && socket.isConnected()){
					JSONObject msg_json = new JSONObject();
					msg_json.put("room", roomId);
					msg_json.put("client", clientId);
					msg_json.put("data", data);
					msg_json.put("userId", userId);
					socket.emit("news", msg_json);
					mJsCallback.success("{\"event\":\"sendMsg\"}", false, false);
					System.out.println("发送消息成功");
				}else{
					socket.reconnect();
					JSONObject msg_json = new JSONObject();
					msg_json.put("room", roomId);
					msg_json.put("client", clientId);
					msg_json.put("data", data);
					msg_json.put("userId", userId);
					socket.emit("news", msg_json);
					mJsCallback.success("{\"event\":\"sendMsg\"}", false, false);
					System.out.println("发送消息成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@UzJavascriptMethod
	public void jsmethod_quitServer(UZModuleContext moduleContext) {
		// socket stays set after quitting, so a later sendMsg takes the reconnect branch.
		quitServer();
	}

	// socket.io functions

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		try {
			System.out.println("Server said:" + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack) {
		System.out.println("Server said: " + data);
	}

	@Override
	public void onError(SocketIOException socketIOException) {
		// JavaScript only gets {"event":"error"}; the exception message goes to the log.
		Log.d("EUExYHChat", "异常(" + socketIOException.getMessage() + ")");
		try {
			mJsCallback.success("{\"event\":\"error\"}", false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnect() {
		System.out.println("连接中断");
	}

	@Override
	public void onConnect() {
		Log.d("EUExYHChat", "成功连接到聊天服务器");
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args) {
		try {
			// The payload is the first argument cast to JSONObject, so an event with no arguments
			// or a non-object argument throws and is only logged.
			JSONObject msg = (JSONObject) args[0];
			if (event.equals("clientId")) {
				clientId = (String) msg.get("id");
				// The announcement needs the id just stored, so the notice is sent only after the
				// assignment.
				noticeServer();
			} else if (event.equals("news")) {
				showMsg((String) msg.get("data"));
			} else if (event.equals("historyMsg")) {
				showMsg((String) msg.get("data"));
			}else if (event.equals("topNMsg")) {
				showMsg((String) msg.get("data"));
			}else {
				Log.d("EUExYHChat", "event:" + event + ";msg:" + msg.toString());
			}

			// Every event except clientId is forwarded, unrecognised ones included; for example a
			// "news" event {"data":"hi"} gains "event":"news" before being stored in news and
			// sent.
			if (!event.equals("clientId")) {
				msg.put("event", event);
				this.news = msg.toString();
				mJsCallback.success(news, false, false);
			}
		} catch (Exception e) {
			Log.d("EUExYHChat", "处理消息异常:" + e.getMessage());
		}
	}

	private void showMsg(String msg) {
		Log.d("EUExYHChat", "接收到的消息：" + msg);
	}

	private void noticeServer() {
		// Runs once per clientId event and is the only payload that carries count.
		JSONObject msg_json = new JSONObject();
		try {
			msg_json.put("room", roomId);
			msg_json.put("client", clientId);
			msg_json.put("data", "大家好，我来了");
			msg_json.put("userId", userId);
			msg_json.put("count", count);
			socket.emit("roomNotice", msg_json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
