/*
 * Reads the Wi-Fi connection info through the application context's WifiManager and passes its MAC
 * address string to the Unity object "Main Camera" as one PluginCallBack message, then finishes at
 * once.
 */
package com.prileto.tankwallet;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Tells Unity the device's Wi-Fi MAC address and closes.
 */
public class GetMac extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        UnityPlayer.UnitySendMessage("Main Camera", "PluginCallBack", wifi.getConnectionInfo().getMacAddress());
        finish();
    }
}
