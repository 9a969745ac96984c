/*
 * Forwards the accessToken and openId query parameters of a VIEW deep-link intent to the Unity
 * object UChain, via its SetToken and SetOpenId methods, on creation and on every resume.
 */
package com.prileto.tankwallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class SchemeActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();

        // Other actions, or a VIEW intent without data, send nothing to Unity.
        if(Intent.ACTION_VIEW.equals(action)){
            Uri uri = intent.getData();
            if(uri != null){
                // A missing parameter comes back null and is sent as is.
                String token = uri.getQueryParameter("accessToken");
                String openId = uri.getQueryParameter("openId");
                UnityPlayer.UnitySendMessage("UChain", "SetToken", token);
                UnityPlayer.UnitySendMessage("UChain", "SetOpenId", openId);
            }
        }
    }

    @Override
    protected void onResume() {
        // On first launch this runs after onCreate, so Unity receives both values twice.
        super.onResume();

        Intent intent = getIntent();
        String action = intent.getAction();

        if(Intent.ACTION_VIEW.equals(action)){
            Uri uri = intent.getData();
            if(uri != null){
                String token = uri.getQueryParameter("accessToken");
                String openId = uri.getQueryParameter("openId");
                UnityPlayer.UnitySendMessage("UChain", "SetToken", token);
                UnityPlayer.UnitySendMessage("UChain", "SetOpenId", openId);
            }
        }
    }
}
