/*
 * Receives payment replies from the SDK and routes them by the static UzWeixin.PAY_TYPE. When
 * PAY_TYPE is 0, the reply fields go out as a broadcast with action "<package>.weixinpay" that is
 * limited to this package. Otherwise a status and a message are built and sent to the stored
 * UzWeixin.mPayModuleContext through configCallBack. The window draws no background of its own,
 * onNewIntent passes later intents to the same api, and every reply ends with finish.
 */
package com.fendevia.yuehaapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWeixin.UzWeixin;
import com.uzmap.pkg.uzmodules.uzWeixin.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	
    public WXPayEntryActivity(){
    	System.out.println("WXPayEntryActivity");
    }
	
	/**
	 * 回调数据
	 * @param status
	 * @param resultStr
	 * @param moduleContext
	 */
	private void configCallBack(boolean status,String resultStr,UZModuleContext moduleContext){
		JSONObject resultObj = new JSONObject();
		JSONObject errorObj = new JSONObject();
		
		try {
			// Success gives {"status":true,"result":text}; failure gives {"status":false} plus a
			// separate {"msg":text} error object.
			resultObj.put("status", status);
			if(status){
				resultObj.put("result", resultStr);
				moduleContext.success(resultObj, false);
			}else{
				errorObj.put("msg", resultStr);
				moduleContext.error(resultObj, errorObj, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
         
        api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()));
        api.handleIntent(this.getIntent(), this);
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("onNewIntent");
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		System.out.println("onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		if(UzWeixin.PAY_TYPE == 0){
			Intent intent = new Intent();
			intent.putExtra("errCode",resp.errCode);
			intent.putExtra("type",resp.getType());
			intent.putExtra("msg",resp.errStr);
			
			// As in the share handler, only type 1 is treated as an auth reply and adds its code.
			if(resp.getType() == 1){
				intent.putExtra("code", ((SendAuth.Resp)resp).code);
			}
			intent.setAction(this.getPackageName() +".weixinpay");
			intent.setPackage(this.getPackageName());
			this.sendBroadcast(intent);
		}else{
			String resultStr = resp.errStr;
			// Only ERR_OK counts as success. Error code -1 gets a fixed failure text, user cancel
			// gets a fixed cancel text, and any other code keeps errStr; for example ERR_OK yields
			// status true with errStr as the result.
			boolean status = resp.errCode == BaseResp.ErrCode.ERR_OK;
			
			switch (resp.errCode) {
			case -1:
				resultStr = "付款失败";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				resultStr = "付款取消";
				break;
			}
			configCallBack(status, resultStr,UzWeixin.mPayModuleContext);
		}
        finish();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	System.out.println("onResume");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	System.out.println("onStop");
    }
}
