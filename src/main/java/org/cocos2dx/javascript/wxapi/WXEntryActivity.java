/*
 * Receives callbacks from the opensdk. A fresh launch and a reused instance both pass their intent
 * to AppActivity's shared wxapi, which calls back onReq or onResp on this activity. A successful
 * SendAuth response hands its code to AppActivity.sendWXCode, and any other SendAuth result calls
 * authFailed. Every callback then finishes the activity. Each path dereferences
 * AppActivity.getInstance(), so the game activity must already be running.
 */
package org.cocos2dx.javascript.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.AppActivity;

//微信回调
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivity.getInstance().wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent() returns this callback and not the
        // one that first created the activity.
        setIntent(intent);
        AppActivity.getInstance().wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                AppActivity.getInstance().sendWXCode(((SendAuth.Resp) resp).code);
            } else {
                AppActivity.getInstance().authFailed();
            }
        }
        // Runs for every response, auth or not, so the activity never outlives a single callback.
        finish();
    }
}
