package com.prileto.tankwallet.Alipay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Pays the "mStr" order string, signed by the game's server, through the Alipay SDK, tells Unity
 * the result's status and closes.
 */
public class PayDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String order = getIntent().getStringExtra("mStr");
        Log.d("Unity", "Alipay: pay " + getIntent().getFloatExtra("mValue", 0));
        // payV2 blocks until the payment ends, so it runs off the UI thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(this).payV2(order, true);
            runOnUiThread(() -> {
                UnityPlayer.UnitySendMessage("Main Camera", "PluginCallBack", result.get("resultStatus"));
                finish();
            });
        }).start();
    }
}
