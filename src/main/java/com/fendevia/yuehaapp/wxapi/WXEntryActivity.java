/*
 * Receives the SDK's reply after a share or login, passes it on inside the app and closes.
 * onCreate builds an IWXAPI with the app id from Util and hands the launching intent to
 * handleIntent, which calls onResp. onResp puts errCode, type and errStr into a broadcast with
 * action "<package>.weixinshare" that is limited to this package, logs the outcome and finishes.
 */
package com.fendevia.yuehaapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWeixin.utils.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	
	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
        api.handleIntent(getIntent(), this); 
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.putExtra("errCode",resp.errCode);
		intent.putExtra("type",resp.getType());
		intent.putExtra("msg",resp.errStr);
		
		// Only type 1 is cast to SendAuth.Resp to add its "code" extra; other types skip the cast.
		if(resp.getType() == 1){
			intent.putExtra("code", ((SendAuth.Resp)resp).code);
		}
		intent.setAction(this.getPackageName() +".weixinshare");
		intent.setPackage(this.getPackageName());
		this.sendBroadcast(intent);
		
		switch (resp.errCode) {
        	case BaseResp.ErrCode.ERR_OK:
        		Log.v(TAG,"发送成功");
        		break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            	Log.v(TAG,"发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            	Log.v(TAG,"发送被拒绝");
                break;
            default:
            	Log.v(TAG,"发送返回");
                break;
        }
        // Runs for every response, after the broadcast, so the activity never stays open.
        finish();
	}

}
