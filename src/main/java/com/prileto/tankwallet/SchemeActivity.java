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

        Intent i_getValue = getIntent();
        String action = i_getValue.getAction();

        if(Intent.ACTION_VIEW.equals(action)){
            Uri uri = i_getValue.getData();
            if(uri != null){
                String token = uri.getQueryParameter("accessToken");
                String openId = uri.getQueryParameter("openId");
                UnityPlayer.UnitySendMessage("UChain", "SetToken", token);
                UnityPlayer.UnitySendMessage("UChain", "SetOpenId", openId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent i_getValue = getIntent();
        String action = i_getValue.getAction();

        if(Intent.ACTION_VIEW.equals(action)){
            Uri uri = i_getValue.getData();
            if(uri != null){
                String token = uri.getQueryParameter("accessToken");
                String openId = uri.getQueryParameter("openId");
                UnityPlayer.UnitySendMessage("UChain", "SetToken", token);
                UnityPlayer.UnitySendMessage("UChain", "SetOpenId", openId);
            }
        }
    }
}
