/*
 * Short-lived activity that turns a JSON payment string from Unity into a payment SDK request.
 * onCreate reads the mContent extra and passes it to WX_Pay, which builds and sends the PayReq.
 * WX_Pay then reports to the Unity object "Main Camera" and finishes the activity.
 */
package com.prileto.tankwallet;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity{
    private IWXAPI api;

    public String content; //the data get from unity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content=getIntent().getStringExtra("mContent");
        WX_Pay(content);
    }
    //called wxpay
    public void WX_Pay(String wxData)
    {
        try {
            JSONObject json = new JSONObject(wxData);
            if(null != json ) {
                PayReq req = new PayReq();
                // Each field is read with getString, so any missing key throws JSONException
                // before sendReq; the appid also creates and registers the API instance.
                req.appId			= json.getString("appid");
                api = WXAPIFactory.createWXAPI(this, json.getString("appid"));
                api.registerApp(json.getString("appid"));
                req.partnerId		= json.getString("mch_id");
                req.sign 			= json.getString("sign");
                req.prepayId		= json.getString("prepay_id");
                req.nonceStr		= json.getString("nonce_str");
                req.timeStamp		= json.getString("timestamp");
                // Fixed package value, not taken from the JSON.
                req.packageValue = "Sign=WXPay";
                api.sendReq(req);
                 UnityPlayer.UnitySendMessage("Main Camera", "PluginCallBack", "WX Pay");
            }else{
                UnityPlayer.UnitySendMessage("Main Camera", "PluginCallBack", "ErroMsg:Null");
            }
        } catch(JSONException e){
            e.printStackTrace();
           // The exception message goes to Unity in place of the success text.
           UnityPlayer.UnitySendMessage("Main Camera", "PluginCallBack", e.getMessage());
        }
        // Reached after both success and JSON failure, so the activity closes without showing any
        // screen of its own.
        finish();
    }

}
